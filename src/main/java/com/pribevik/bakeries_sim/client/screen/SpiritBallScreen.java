/*
 * Container screen for the spirit ball menu. It shows the spirit's type, combat text, level and
 * current skin id, and adds one button per entry in menu.skinList(). A click sends a
 * ChangeSpiritSkinPacket with that entry's id. The buttons and their current-skin marker are built
 * once in init from the menu state at that moment.
 */
package com.pribevik.bakeries_sim.client.screen;

import com.pribevik.bakeries_sim.menu.SpiritBallMenu;
import com.pribevik.bakeries_sim.network.ChangeSpiritSkinPacket;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkinLibrary;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class SpiritBallScreen extends AbstractContainerScreen<SpiritBallMenu> {
    /**
     * Vertical offset of the first skin button from topPos, placed below the last label, which is
     * at y 76.
     */
    private static final int SKIN_START_Y = 90;
    private static final int SKIN_LINE_HEIGHT = 14;

    public SpiritBallScreen(SpiritBallMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        // leftPos and topPos are set by super.init(), so the button origin must be read after that
        // call.
        int bx = leftPos + 8;
        int by = topPos + SKIN_START_Y;
        List<SpiritSkinLibrary.SkinEntry> skins = menu.skinList();
        for (int i = 0; i < skins.size(); i++) {
            SpiritSkinLibrary.SkinEntry skin = skins.get(i);
            // The current skin is matched by id, and its label gets a current prefix.
            boolean isCurrent = skin.id().equals(menu.currentSkinId());
            int color = isCurrent ? 0xFF00AA00 : (skin.defaultSkin() ? 0xFF404040 : 0xFF888888);
            String label = (isCurrent ? "[当前] " : "") + skin.displayName();
            // Skins that are not default also show their unlock condition in parentheses.
            if (!skin.defaultSkin()) label += " (" + skin.condition().displayName() + ")";
            // Each button's lambda captures its own skin id, so row i sends skin i at y = by + i *
            // 14.
            String skinId = skin.id();
            addRenderableWidget(Button.builder(Component.literal(label), btn ->
                    ClientPacketDistributor.sendToServer(new ChangeSpiritSkinPacket(skinId)))
                    .pos(bx, by + i * SKIN_LINE_HEIGHT)
                    .size(160, 12)
                    .build());
        }
    }

    @Override
    protected void extractLabels(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        super.extractLabels(graphics, mouseX, mouseY);
        // Label coordinates here are relative to the container's top-left corner, not to the
        // screen.
        graphics.text(font, Component.literal(menu.spiritType().displayName()), 8, 20, 0xFF404040, false);
        graphics.text(font, Component.literal("战力：" + menu.combatText()), 8, 34, 0xFFB8860B, false);
        graphics.text(font, Component.literal("Lv" + menu.level() + "  皮肤：" + menu.currentSkinId()), 8, 48, 0xFF404040, false);
        graphics.text(font, Component.literal("点击皮肤名称切换外观（仅视觉，不影响数值）"), 8, 76, 0xFF1F6F3F, false);
    }
}
