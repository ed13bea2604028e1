// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.gui.screens;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A yes/no question: title, message (wrapped), two buttons calling back true / false. */
public class ConfirmScreen extends Screen {
    protected final Consumer<Boolean> callback;
    private final Component message;
    protected final Component yesButton;
    protected final Component noButton;
    private List<FormattedCharSequence> lines = List.of();

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message) {
        // The game's ConfirmScreen uses the translatable yes/no labels here, where this stub uses
        // the fixed English literals.
        this(callback, title, message, Component.literal("Yes"), Component.literal("No"));
    }

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message, Component yes, Component no) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yesButton = yes;
        this.noButton = no;
    }

    @Override
    protected void init() {
        lines = font.split(message, width - 50);
        int y = Math.min(90 + lines.size() * font.lineHeight, height - 24);
        // Both buttons work from the first frame. The game's ConfirmScreen can also hold its
        // buttons inactive for a set delay.
        addRenderableWidget(Button.builder(yesButton, b -> callback.accept(true)).bounds(width / 2 - 155, y, 150, 20).build());
        addRenderableWidget(Button.builder(noButton, b -> callback.accept(false)).bounds(width / 2 + 5, y, 150, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(font, title, (width - font.width(title)) / 2, 70, 0xFFFFFFFF, true);
        int y = 90;
        for (FormattedCharSequence line : lines) {
            graphics.text(font, line, (width - font.width(line)) / 2, y, 0xFFFFFFFF, true);
            y += font.lineHeight;
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean shouldCloseOnEsc() { return false; }

    @Override
    public boolean keyPressed(net.minecraft.client.input.KeyEvent event) {
        if (event.key() == 256) { callback.accept(false); return true; }
        return super.keyPressed(event);
    }
}
