/*
 * Client screen that shows a spirit's four equipped slots, its learned skills and its learned
 * passives, with a feed button on each learned entry. On init it registers itself as the response
 * packet's client handler and sends a stats query to the server; onStats stores the reply, and
 * until that reply arrives the render method draws only a loading line. Each frame rebuilds the
 * feed buttons from the stored data, notes which skill line the mouse is over, and draws that
 * skill's tooltip last. onClose clears the handler registration.
 */
package com.pribevik.bakeries_sim.client.screen;

import com.pribevik.bakeries_sim.network.QuerySpiritStatsPacket;
import com.pribevik.bakeries_sim.network.SpiritSkillActionPacket;
import com.pribevik.bakeries_sim.network.SpiritStatsResponsePacket;
import com.pribevik.bakeries_sim.spirit.data.SkillTooltipHelper;
import com.pribevik.bakeries_sim.spirit.data.SpiritPassive;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class SkillLoadoutScreen extends Screen implements SpiritStatsResponsePacket.ClientHandler {
    /**
     * Null until the server's reply arrives through onStats; the render method checks it before
     * reading any field.
     */
    private SpiritStatsResponsePacket data;
    private int panelX;
    private int panelY;

    private static final int W = 280;
    private static final int H = 320;
    // Hover tooltip state: set during render, drawn after super.extractRenderState()
    private SpiritSkill hoverSkill;
    private int hoverSkillLevel;
    private int hoverMouseX;
    private int hoverMouseY;
    // Feed buttons added by the last frame, removed before the next frame adds its own
    private final List<Button> feedButtons = new ArrayList<>();

    public SkillLoadoutScreen() {
        super(Component.literal("技能装配"));
    }

    @Override
    protected void init() {
        super.init();
        // Centers the fixed-size panel, e.g. on a 480x360 screen panelX = (480-280)/2 = 100 and
        // panelY = (360-320)/2 = 20.
        panelX = (width - W) / 2;
        panelY = (height - H) / 2;

        // Register ourself as the client handler for response packets
        SpiritStatsResponsePacket.setClientHandler(this);

        // Query current spirit stats from server
        ClientPacketDistributor.sendToServer(new QuerySpiritStatsPacket());

        // Close button
        addRenderableWidget(Button.builder(Component.literal("关闭"), b -> onClose())
                .bounds(panelX + W / 2 - 30, panelY + H - 28, 60, 20)
                .build());
    }

    @Override
    public void onStats(SpiritStatsResponsePacket stats) {
        this.data = stats;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        hoverSkill = null; // reset each frame; set during section rendering if hovering

        // Background
        g.fill(panelX, panelY, panelX + W, panelY + H, 0xEE1A1A1A);
        // The inner fill is inset by one pixel, so the darker outer fill shows as a one-pixel
        // border.
        g.fill(panelX + 1, panelY + 1, panelX + W - 1, panelY + H - 1, 0xEE2A2A2A);

        // Render super (widgets: button)
        super.extractRenderState(g, mx, my, pt);

        // Returns before any slot or skill rows are drawn, so no feed buttons exist until data
        // arrives.
        if (data == null) {
            int tw = font.width("加载中...");
            g.text(font, Component.literal("加载中..."), panelX + (W - tw) / 2, panelY + 20, 0xFFFFFFFF, false);
            return;
        }

        int x = panelX + 10;
        int y = panelY + 8;
        int lh = 12;

        // ── 4 slot layout ──
        g.text(font, Component.literal("── 4 槽（2 主 + 2 被）──"), x, y, 0xFF55FFFF, false);
        y += lh + 2;

        g.text(font, Component.literal("主动1: " + slotName(data.activeSlot0())), x, y, 0xFFFFFFFF, false);
        y += lh;
        g.text(font, Component.literal("主动2: " + slotName(data.activeSlot1())), x, y, 0xFFFFFFFF, false);
        y += lh;
        g.text(font, Component.literal("被动1: " + slotName(data.passiveSlot0())), x, y, 0xFFFFFFFF, false);
        y += lh;
        g.text(font, Component.literal("被动2: " + slotName(data.passiveSlot1())), x, y, 0xFFFFFFFF, false);
        y += lh + 4;

        // ── Learned skills ──
        g.text(font, Component.literal("── 已学技能（悬停查看详情，点击喂食升级）──"), x, y, 0xFF55FFFF, false);
        y += lh + 2;

        // Without removing last frame's buttons first, the widget list would gain a full new set
        // of buttons every frame instead of holding one per learned entry.
        feedButtons.forEach(this::removeWidget);
        feedButtons.clear();
        for (String[] entry : data.parsedLearnedSkills()) {
            String name = entry[0];
            // Each entry is an id and a level as text; parseInt throws if the level is not a
            // number, and nothing here catches it.
            int lv = Integer.parseInt(entry[1]);
            g.text(font, Component.literal("  " + displaySkill(name) + " Lv." + lv), x, y, 0xFFAAFFAA, false);
            // Hover tooltip: check if mouse is over this line's label area (~175px wide)
            if (mx >= x && mx <= x + 175 && my >= y && my <= y + lh) {
                // Parse failures are swallowed, so an unknown skill id just shows no tooltip and
                // the rest of the frame still renders.
                try {
                    hoverSkill = SpiritSkill.parse(name);
                    hoverSkillLevel = lv;
                    hoverMouseX = mx;
                    hoverMouseY = my;
                } catch (Exception ignored) {}
            }
            // Feed button on the same line
            int btnX = x + 180;
            // The 40x12 button starts 2px above the text row, just right of the 175px hover area.
            int btnY = y - 2;
            // The lambda captures this iteration's name, so each button sends a FEED_SKILL request
            // for its own skill.
            feedButtons.add(addRenderableWidget(Button.builder(Component.literal("喂食"),
                    b -> ClientPacketDistributor.sendToServer(
                            new SpiritSkillActionPacket(SpiritSkillActionPacket.ActionType.FEED_SKILL, 0, name)))
                    .bounds(btnX, btnY, 40, 12)
                    .build()));
            y += lh;
        }

        y += 4;

        // ── Learned passives ──
        g.text(font, Component.literal("── 已学被动 ──"), x, y, 0xFF55FFFF, false);
        y += lh + 2;

        // Passive rows get a feed button sending FEED_PASSIVE, but no hover tooltip is tracked for
        // them.
        for (String[] entry : data.parsedLearnedPassives()) {
            String name = entry[0];
            int lv = Integer.parseInt(entry[1]);
            g.text(font, Component.literal("  " + displayPassive(name) + " Lv." + lv), x, y, 0xFFFFAAAA, false);
            // Feed button
            int btnX = x + 180;
            int btnY = y - 2;
            feedButtons.add(addRenderableWidget(Button.builder(Component.literal("喂食"),
                    b -> ClientPacketDistributor.sendToServer(
                            new SpiritSkillActionPacket(SpiritSkillActionPacket.ActionType.FEED_PASSIVE, 0, name)))
                    .bounds(btnX, btnY, 40, 12)
                    .build()));
            y += lh;
        }

        // ── Draw hover tooltip on top of everything ──
        if (hoverSkill != null) {
            drawSkillTooltip(g, hoverSkill, hoverSkillLevel, hoverMouseX, hoverMouseY);
        }
    }

    /**
     * Sizes the box to the widest line plus 4px padding on each side, with 11px per line; e.g.
     * three lines whose widest is 100px give a 108x41 box.
     */
    private void drawSkillTooltip(GuiGraphicsExtractor g, SpiritSkill skill, int curLv, int mx, int my) {
        List<Component> lines = SkillTooltipHelper.buildTooltip(skill, curLv);
        int maxWidth = 0;
        for (Component line : lines) {
            int w = font.width(line);
            if (w > maxWidth) maxWidth = w;
        }
        int padding = 4;
        int lh = 11;
        int tw = maxWidth + padding * 2;
        int th = lines.size() * lh + padding * 2;

        // Position tooltip near cursor, keep within screen bounds
        int tx = mx + 12;
        int ty = my - 4;
        // If the box would pass the right edge it flips to the left of the cursor; the vertical
        // clamps run bottom first, then top, so a box taller than the screen starts at 0.
        if (tx + tw > width) tx = mx - tw - 8;
        if (ty + th > height) ty = height - th - 2;
        if (ty < 0) ty = 0;

        // Dark semi-transparent background with border
        g.fill(tx, ty, tx + tw, ty + th, 0xF0_00_00_00);
        g.fill(tx + 1, ty + 1, tx + tw - 1, ty + th - 1, 0xF0_1A_1A_1A);

        // Render each line
        int lineY = ty + padding;
        for (Component line : lines) {
            g.text(font, line, tx + padding, lineY, 0xFFFFFFFF, false);
            lineY += lh;
        }
    }

    private String slotName(String s) {
        // A null or blank slot id shows a gray "(空闲)" marker via the §7 formatting code; any other
        // id goes through displaySkill.
        return s == null || s.isBlank() ? "§7(空闲)" : displaySkill(s);
    }

    private String displaySkill(String id) {
        // If the id cannot be parsed, the raw id string is shown instead.
        try { return SpiritSkill.parse(id).displayName(); } catch (Exception e) { return id; }
    }

    private String displayPassive(String id) {
        try { return SpiritPassive.parse(id).displayName(); } catch (Exception e) { return id; }
    }

    @Override
    public void onClose() {
        // The handler is cleared before the screen closes, so later stats replies are no longer
        // routed to this closed screen.
        SpiritStatsResponsePacket.clearClientHandler();
        super.onClose();
    }
}
