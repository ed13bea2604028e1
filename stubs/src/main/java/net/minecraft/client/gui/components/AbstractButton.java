// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    protected AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) { onPress(); }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isActive() || !isFocused()) return false;
        int k = event.key();
        if (k == 257 || k == 32 || k == 335) { onPress(); return true; }
        return false;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // A flat filled rectangle stands for the button, where the game draws its button sprite in
        // the matching active or inactive state.
        graphics.fill(getX(), getY(), getX() + width, getY() + height, active ? 0xFF6F6F6F : 0xFF2F2F2F);
        extractContents(graphics, mouseX, mouseY, partialTick);
    }

    /** The button's face: by default its label, centred. */
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Font f = Minecraft.getInstance().font;
        Component m = getMessage();
        if (m == null) return;
        graphics.text(f, m, getX() + (width - f.width(m)) / 2, getY() + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }
}
