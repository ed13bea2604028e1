/*
 * Lets the player pick a wager for a spirit duel against one target player. One button is added
 * per value in SpiritPvpService.BET_TIERS, stacked in a centred column with a cancel button below.
 * Choosing a tier sends a RequestSpiritPvpPacket carrying the target's UUID and the bet, then
 * closes the screen; cancel closes without sending anything. The title is drawn above the column,
 * and the screen does not pause the game.
 */
package com.pribevik.bakeries_sim.client.screen;

import com.pribevik.bakeries_sim.network.RequestSpiritPvpPacket;
import com.pribevik.bakeries_sim.pvp.SpiritPvpService;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class SpiritPvpBetSelectScreen extends Screen {
    private final UUID targetUuid;
    /**
     * Used only to build the title text.
     */
    private final String targetName;

    public SpiritPvpBetSelectScreen(UUID targetUuid, String targetName) {
        super(Component.literal("§6发起精灵决斗 → " + targetName));
        this.targetUuid = targetUuid;
        this.targetName = targetName;
    }

    @Override
    protected void init() {
        int cx = width / 2;
        int cy = height / 2;
        int btnW = 200;
        int btnH = 24;
        int gap = 8;
        // Starts the column two rows above the centre; with a height of 240, cy = 120 and startY =
        // 120 - 2 * 32 = 56.
        int startY = cy - (btnH + gap) * 2;
        int idx = 0;

        // Buttons follow the order of BET_TIERS, and idx counts rows so that the cancel button
        // lands on the next free row.
        for (long tier : SpiritPvpService.BET_TIERS) {
            Button b = Button.builder(
                    Component.literal("§e选择赌注 ￥" + tier),
                    btn -> selectBet(tier)
            ).bounds(cx - btnW / 2, startY + idx * (btnH + gap), btnW, btnH).build();
            addRenderableWidget(b);
            idx++;
        }

        // 取消按钮
        Button cancel = Button.builder(Component.literal("§7取消"), btn -> onClose())
                .bounds(cx - btnW / 2, startY + idx * (btnH + gap), btnW, btnH).build();
        addRenderableWidget(cancel);
    }

    private void selectBet(long bet) {
        ClientPacketDistributor.sendToServer(
                new RequestSpiritPvpPacket(targetUuid, bet));
        // Closes right after sending and does not wait for any reply from the server.
        onClose();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.fill(0, 0, width, height, 0x88000000);
        int cx = width / 2;
        int cy = height / 2;
        // The title sits 92 pixels above the centre, above the first bet button.
        drawCenteredText(graphics, this.title, cx, cy - 92, 0xFFFFFF00);
    }

    private void drawCenteredText(GuiGraphicsExtractor graphics, Component text, int cx, int y, int color) {
        // Subtracts half the text width so the text is centred on cx.
        int w = this.font.width(text);
        graphics.text(this.font, text, cx - w / 2, y, color, false);
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    public boolean isPauseScreen() {
        return false;
    }
}
