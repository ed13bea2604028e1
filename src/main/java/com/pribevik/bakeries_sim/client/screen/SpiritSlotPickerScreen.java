/*
 * Picker for one active or passive slot, opened over SpiritStatsScreen. init builds a cancel
 * button, an unequip button and up to ten equip buttons from the learned list; each action button
 * sends an action packet, then a stats query, then returns to the parent. extractRenderState
 * redraws the panel each frame, labels each row with its parsed display name and level, and
 * records the row under the mouse in the hover fields so drawSkillTooltip can draw a box near the
 * cursor. Both passes walk the same list with the same skip rule and 14-pixel row step, so each
 * label lines up with its button.
 */
package com.pribevik.bakeries_sim.client.screen;

import com.pribevik.bakeries_sim.network.QuerySpiritStatsPacket;
import com.pribevik.bakeries_sim.network.SpiritSkillActionPacket;
import com.pribevik.bakeries_sim.network.SpiritStatsResponsePacket;
import com.pribevik.bakeries_sim.spirit.data.SkillTooltipHelper;
import com.pribevik.bakeries_sim.spirit.data.SpiritPassive;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkill;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * 槽位选择屏幕：列出已学技能，点击即装备到对应槽位。
 */
public class SpiritSlotPickerScreen extends Screen {

    /**
     * Reopened by onClose and read by collectEquippedNames for what the two slots of this kind
     * hold now.
     */
    private final SpiritStatsScreen parent;
    private final boolean isActive;
    private final int slotIndex;
    /**
     * Each entry holds the skill name at index 0 and its level text at index 1; entries whose
     * level does not parse are skipped in both passes.
     */
    private final List<String[]> learnedSkills;
    private final List<String[]> learnedPassives;

    private static final int W = 220;
    private static final int H = 200;
    private int panelX;
    private int panelY;

    public SpiritSlotPickerScreen(SpiritStatsScreen parent, boolean isActive, int slotIndex,
                                  List<String[]> learnedSkills, List<String[]> learnedPassives) {
        super(Component.literal(isActive ? "选择主动技能" : "选择被动技能"));
        this.parent = parent;
        this.isActive = isActive;
        this.slotIndex = slotIndex;
        // Null lists become empty, so the loops and the isEmpty check below need no null guard.
        this.learnedSkills = learnedSkills == null ? new ArrayList<>() : learnedSkills;
        this.learnedPassives = learnedPassives == null ? new ArrayList<>() : learnedPassives;
    }

    @Override
    protected void init() {
        // Centres the fixed 220x200 panel; a 480-wide screen gives panelX = 130.
        this.panelX = (this.width - W) / 2;
        this.panelY = (this.height - H) / 2;

        // 关闭
        this.addRenderableWidget(Button.builder(Component.literal("取消"), b -> onClose())
                .bounds(panelX + W - 60, panelY + H - 22, 50, 16).build());

        // "卸下"按钮：卸下当前槽位的技能
        this.addRenderableWidget(Button.builder(Component.literal("卸下"), b -> {
            // Unequip sends an empty name, so only the slot index identifies what to remove.
            if (isActive) {
                ClientPacketDistributor.sendToServer(
                        new SpiritSkillActionPacket(SpiritSkillActionPacket.ActionType.UNEQUIP_ACTIVE, slotIndex, ""));
            } else {
                ClientPacketDistributor.sendToServer(
                        new SpiritSkillActionPacket(SpiritSkillActionPacket.ActionType.UNEQUIP_PASSIVE, slotIndex, ""));
            }
            // The stats query follows the action, so the reply reflects the change and the parent
            // can show the new slots.
            ClientPacketDistributor.sendToServer(new QuerySpiritStatsPacket());
            onClose();
        }).bounds(panelX + 10, panelY + H - 22, 50, 16).build());

        // 技能选择按钮区：每行一个
        int listX = panelX + 10;
        int listY = panelY + 32;
        int rowH = 14;
        List<String[]> src = isActive ? learnedSkills : learnedPassives;
        int shown = 0;
        Set<String> equippedNames = collectEquippedNames();
        for (String[] entry : src) {
            // At most ten rows fit above the bottom buttons; extractRenderState notes any extra.
            if (shown >= 10) break;
            String name = entry[0];
            // A bad or missing level skips the entry without using up a row, matching the skip in
            // extractRenderState.
            try { Integer.parseInt(entry[1]); } catch (Exception e) { continue; }
            // Row top from the shown count; the third shown entry (shown = 2) sits at panelY + 32
            // + 28.
            int by = listY + shown * rowH;
            // A skill already in either slot of this kind gets a disabled button with the equipped
            // label.
            boolean equipped = equippedNames.contains(name);
            Button.Builder bb = Button.builder(Component.literal(equipped ? "已装备" : "装备"),
                    b -> {
                        if (isActive) {
                            ClientPacketDistributor.sendToServer(
                                    new SpiritSkillActionPacket(SpiritSkillActionPacket.ActionType.EQUIP_ACTIVE, slotIndex, name));
                        } else {
                            ClientPacketDistributor.sendToServer(
                                    new SpiritSkillActionPacket(SpiritSkillActionPacket.ActionType.EQUIP_PASSIVE, slotIndex, name));
                        }
                        ClientPacketDistributor.sendToServer(new QuerySpiritStatsPacket());
                        onClose();
                    })
                    .bounds(panelX + W - 50, by - 1, 40, 12);
            Button btn = bb.build();
            btn.active = !equipped;
            this.addRenderableWidget(btn);
            shown++;
        }
    }

    /**
     * Gathers the non-empty names in both slots of the current kind; returns an empty set when the
     * parent or its data is missing, so every button stays enabled.
     */
    private Set<String> collectEquippedNames() {
        Set<String> out = new HashSet<>();
        if (parent == null || parent.getData() == null) return out;
        SpiritStatsResponsePacket d = parent.getData();
        if (isActive) {
            if (d.activeSlot0() != null && !d.activeSlot0().isEmpty()) out.add(d.activeSlot0());
            if (d.activeSlot1() != null && !d.activeSlot1().isEmpty()) out.add(d.activeSlot1());
        } else {
            if (d.passiveSlot0() != null && !d.passiveSlot0().isEmpty()) out.add(d.passiveSlot0());
            if (d.passiveSlot1() != null && !d.passiveSlot1().isEmpty()) out.add(d.passiveSlot1());
        }
        return out;
    }

    // hover 状态（每次 extractRenderState 重新扫描）
    private SpiritSkill hoverSkill;
    private SpiritPassive hoverPassive;
    private int hoverLevel;
    private int hoverMouseX;
    private int hoverMouseY;

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // hover 状态（每次 extractRenderState 重新扫描）
        hoverSkill = null;
        hoverPassive = null;

        /* 手动画底板和边框 */
        g.fill(panelX, panelY, panelX + W, panelY + H, 0xFF1A1A1A);
        g.fill(panelX + 1, panelY + 1, panelX + W - 1, panelY + H - 1, 0xFF252525);

        // 标题
        String title = (isActive ? "§c选择主动技能（主 " : "§9选择被动技能（被 ")
                + (slotIndex + 1) + "）";
        g.text(this.font, Component.literal(title), panelX + 10, panelY + 8, 0xFFFFFFFF, false);
        g.text(this.font, Component.literal("§7点[装备]切换槽,原槽技能保留在已学池"),
                panelX + 10, panelY + 20, 0xFFFFFFFF, false);

        // 技能列表展示（按钮已渲染，但提供 hover 交互：鼠标悬停展示 tooltip）
        int listX = panelX + 10;
        int listY = panelY + 32;
        int rowH = 14;
        List<String[]> src = isActive ? learnedSkills : learnedPassives;
        // With nothing learned, a hint replaces the list; super still runs so the cancel and
        // unequip buttons are drawn.
        if (src.isEmpty()) {
            g.text(this.font, Component.literal("§7（还没学过任何" + (isActive ? "主动" : "被动") + "技能）"),
                    listX, listY, 0xFFFFFFFF, false);
            super.extractRenderState(g, mouseX, mouseY, partialTick);
            return;
        }
        int shown = 0;
        for (String[] entry : src) {
            if (shown >= 10) break;
            int by = listY + shown * rowH;
            String name = entry[0];
            int lv;
            // Same parse-and-skip as init, keeping labels and buttons on the same rows.
            try { lv = Integer.parseInt(entry[1]); } catch (Exception e) { continue; }
            String displayName;
            String colorPrefix;
            if (isActive) {
                // If parse throws, the raw name is shown in grey and no tooltip is offered for
                // that row.
                try {
                    SpiritSkill sk = SpiritSkill.parse(name);
                    displayName = sk.displayName();
                    colorPrefix = "§f";
                    // Hover box ends at panelX + 165, left of the button at panelX + 170, so
                    // hovering the button shows no tooltip; by - 1 to by + 11 matches the button's
                    // height.
                    if (mouseX >= listX && mouseX <= panelX + W - 55
                            && mouseY >= by - 1 && mouseY <= by + 11) {
                        hoverSkill = sk;
                        hoverLevel = lv;
                        hoverMouseX = mouseX;
                        hoverMouseY = mouseY;
                    }
                } catch (Exception e) { displayName = name; colorPrefix = "§7"; }
            } else {
                try {
                    SpiritPassive p = SpiritPassive.parse(name);
                    displayName = p.displayName();
                    colorPrefix = "§f";
                    if (mouseX >= listX && mouseX <= panelX + W - 55
                            && mouseY >= by - 1 && mouseY <= by + 11) {
                        hoverPassive = p;
                        hoverLevel = lv;
                        hoverMouseX = mouseX;
                        hoverMouseY = mouseY;
                    }
                } catch (Exception e) { displayName = name; colorPrefix = "§7"; }
            }
            g.text(this.font, Component.literal(colorPrefix + displayName + " §eLv." + lv),
                    listX, by, 0xFFFFFFFF, false);
            shown++;
        }
        // Counts from the full list size, skipped entries included; 13 entries print 3 more.
        if (src.size() > 10) {
            g.text(this.font, Component.literal("§7...还有 " + (src.size() - 10) + " 个未列出"),
                    listX, listY + 10 * rowH, 0xFFFFFFFF, false);
        }

        // Widgets are drawn after the panel and text so they sit on top, and the tooltip comes
        // after so it covers them.
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        // hover tooltip：半透明黑底 + 灰边框
        if (hoverSkill != null) {
            drawSkillTooltip(g, SkillTooltipHelper.buildTooltip(hoverSkill, hoverLevel));
        } else if (hoverPassive != null) {
            // Passive tooltip is built here as two lines: name with level, then description.
            List<Component> lines = new ArrayList<>();
            lines.add(net.minecraft.network.chat.Component.literal(
                    "§f" + hoverPassive.displayName() + " §eLv." + hoverLevel));
            lines.add(net.minecraft.network.chat.Component.literal(
                    "§7" + hoverPassive.description()));
            drawSkillTooltip(g, lines);
        }
    }

    /**
     * Box size comes from the widest line plus 4 padding per side and 11 per line; a widest line
     * of 100 with 3 lines gives 108 by 41.
     */
    private void drawSkillTooltip(GuiGraphicsExtractor g, java.util.List<Component> lines) {
        int maxWidth = 0;
        for (Component line : lines) {
            int w = this.font.width(line);
            if (w > maxWidth) maxWidth = w;
        }
        int padding = 4;
        int lh = 11;
        int tw = maxWidth + padding * 2;
        int th = lines.size() * lh + padding * 2;
        // Placed 12 right of and 4 above the cursor, then kept on screen.
        int tx = hoverMouseX + 12;
        int ty = hoverMouseY - 4;
        // Flips to the left of the cursor on overflow: screen 480, mouse x 420, width 108 gives
        // 540 > 480, so tx = 420 - 108 - 8 = 304.
        if (tx + tw > this.width) tx = hoverMouseX - tw - 8;
        // Pulled up to end 2 pixels above the bottom, then clamped to the top edge.
        if (ty + th > this.height) ty = this.height - th - 2;
        if (ty < 0) ty = 0;

        // 半透明黑底 + 灰边框
        g.fill(tx - 1, ty - 1, tx + tw + 1, ty + th + 1, 0xF0000000);
        g.fill(tx, ty, tx + tw, ty + 1, 0xFF373737);
        g.fill(tx, ty + th - 1, tx + tw, ty + th, 0xFF373737);
        g.fill(tx, ty, tx + 1, ty + th, 0xFF373737);
        g.fill(tx + tw - 1, ty, tx + tw, ty + th, 0xFF373737);

        int textY = ty + padding;
        for (Component line : lines) {
            g.text(this.font, line, tx + padding, textY, 0xFFFFFFFF, false);
            textY += lh;
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the picker is open.
        return false;
    }

    @Override
    public void onClose() {
        // Returns to the parent screen rather than closing to the game.
        Minecraft.getInstance().setScreen(parent);
    }
}
