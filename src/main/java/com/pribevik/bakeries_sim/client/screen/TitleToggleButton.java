/*
 * A 14×14 checkbox-style button that keeps its own checked flag and paints itself from that flag.
 * The press handler comes from the caller, and nothing here flips the flag on press, so callers
 * must call setChecked to change what is drawn.
 */
package com.pribevik.bakeries_sim.client.screen;

import com.pribevik.bakeries_sim.BakeriesSimulation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * 称号展示开关按钮（单选框形式：勾表示展示，空表示隐藏）。
 */
public final class TitleToggleButton extends Button {
    private boolean checked;

    public TitleToggleButton(int x, int y, boolean checked, OnPress onPress) {
        super(x, y, 14, 14, Component.literal("称号显示"), onPress, DEFAULT_NARRATION);
        this.checked = checked;
        BakeriesSimulation.LOGGER.info("[TitleToggleButton] created at x={} y={} checked={}",
                x, y, checked);
    }

    public boolean checked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                   float partialTick) {
        int x = getX();
        int y = getY();
        // Checked uses a green border and fill, unchecked uses grey.
        int border = checked ? 0xFF1F8F3A : 0xFF8A8A8A;
        int fill = checked ? 0xFFBDEFC7 : 0xFFE0E0E0;
        // A zero overlay means neither hovered nor focused, which lets the check below skip the
        // extra fill.
        int hover = isHoveredOrFocused() ? 0x33FFFFFF : 0x00000000;

        // Three rectangles, each inset one more pixel, make a dark frame, a border ring and an
        // inner fill; at 14×14 the fill is 10×10.
        graphics.fill(x, y, x + width, y + height, 0xFF3A2A18);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, border);
        graphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, fill);
        if (hover != 0) {
            graphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, hover);
        }
        if (checked) {
            // The check mark is drawn inside the fill area, offset 3 by 2 pixels from the corner.
            graphics.text(Minecraft.getInstance().font, Component.literal("✓"), x + 3, y + 2,
                    0xFF0B7A28, false);
        }
        handleCursor(graphics);
    }
}
