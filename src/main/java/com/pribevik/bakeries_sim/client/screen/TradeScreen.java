/*
 * Draws the screen for TradeMenu as a flat cream-coloured panel behind the parent's slots, with
 * the title and an inventory caption in dark brown.
 */
package com.pribevik.bakeries_sim.client.screen;

import com.pribevik.bakeries_sim.menu.TradeMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * 交易界面（/trade open 调试入口）：只有玩家物品栏，交易本身走货架与收银电脑。
 */
public final class TradeScreen extends AbstractContainerScreen<TradeMenu> {

    /**
     * ARGB values with alpha 0xFF, so both the panel and the text are fully opaque.
     */
    private static final int COLOR_PANEL_BG = 0xFFF5E6C8;
    private static final int COLOR_TITLE_TEXT = 0xFF4A3010;

    public TradeScreen(TradeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The fill is drawn before super.extractContents so that the slots and items drawn by the
        // parent end up on top of the background.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, COLOR_PANEL_BG);
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, 8, 6, COLOR_TITLE_TEXT, false);
        // Label coordinates are relative to the panel's top-left corner, like the title at (8, 6).
        graphics.text(font, Component.literal("物品栏"), 8, 72, COLOR_TITLE_TEXT, false);
    }
}
