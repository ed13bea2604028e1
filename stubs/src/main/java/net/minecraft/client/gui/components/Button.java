// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractButton {
    public static final CreateNarration DEFAULT_NARRATION = Supplier::get;

    protected final OnPress onPress;
    protected final CreateNarration createNarration;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.createNarration = narration;
    }

    protected Button(Builder b) { this(b.x, b.y, b.width, b.height, b.message, b.onPress, b.narration); }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    /** Runs the button's action (as a click on it does). */
    @Override
    public void onPress() { onPress.onPress(this); }

    @FunctionalInterface
    public interface OnPress { void onPress(Button button); }

    @FunctionalInterface
    public interface CreateNarration { MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultNarration); }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y;
        private int width = 150, height = 20;
        /**
         * Stays DEFAULT_NARRATION here, because this stub's builder cannot change it, unlike
         * Minecraft's builder, whose createNarration can.
         */
        private CreateNarration narration = DEFAULT_NARRATION;

        public Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }
        public Builder pos(int x, int y) { this.x = x; this.y = y; return this; }
        public Builder size(int width, int height) { this.width = width; this.height = height; return this; }
        public Builder bounds(int x, int y, int width, int height) { return pos(x, y).size(width, height); }
        public Button build() { return new Button(this); }
    }
}
