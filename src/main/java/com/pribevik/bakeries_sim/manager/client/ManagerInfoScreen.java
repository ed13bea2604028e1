/*
 * Draws a fixed manager panel for one branch from values held by the menu. It shows the branch
 * name in the title, the level and experience as text and a progress bar, three automation
 * toggles, a hint line and two buttons along the bottom. All drawing uses fills and text at
 * offsets from leftPos/topPos, and mouseClicked repeats the same offsets for hit-testing, so any
 * layout change must be made in both methods. A left click on a toggle row sends
 * ToggleManagerAutoPacket with the branch id, the row index and the negated current flag, then
 * closes the screen. The right button sends OpenManagerBagPacket, and the left button sends
 * ToggleManagerRestingPacket with true and then closes the screen.
 */
package com.pribevik.bakeries_sim.manager.client;

import com.pribevik.bakeries_sim.manager.menu.ManagerInfoMenu;
import com.pribevik.bakeries_sim.manager.network.OpenManagerBagPacket;
import com.pribevik.bakeries_sim.manager.network.ToggleManagerAutoPacket;
import com.pribevik.bakeries_sim.manager.network.ToggleManagerRestingPacket;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * 店长信息屏.
 *
 * <p>展示顶部"核心信息":
 * <ul>
 *   <li>名字 / 等级 / 经验条</li>
 *   <li>3 个自动化开关 (上货 / 定价 / 握手)</li>
 * </ul>
 *
 * <p>点背包按钮 → 发送 OpenManagerBagPacket; 点休息按钮 → 发送 ToggleManagerRestingPacket.
 */
public final class ManagerInfoScreen extends AbstractContainerScreen<ManagerInfoMenu> {

    /** 店长皮肤纹理 (当前未绘制). */
    private static final Identifier MANAGER_SKIN =
            Identifier.fromNamespaceAndPath(
                    "bakeries_sim",
                    "textures/entity/manager/store_manager.png");

    /** 米色面板背景. */
    private static final int COLOR_PANEL_BG = 0xFFF5E6C8;
    /** 顶部标题条 + 边线. */
    private static final int COLOR_TITLE_BG = 0xFFD4A843;
    private static final int COLOR_TITLE_BORDER = 0xFF8B6914;
    private static final int COLOR_TITLE_TEXT = 0xFF4A3010;
    private static final int COLOR_BODY_TEXT = 0xFF3A2410;
    private static final int COLOR_MUTED = 0xFF7A6650;
    private static final int COLOR_EXP_BG = 0xFFCFB884;
    private static final int COLOR_EXP_FG = 0xFF3EA25A;
    /** 头像底框 (底色 + 描边). */
    private static final int COLOR_AVATAR_BG = 0xFFE8D6A4;
    private static final int COLOR_AVATAR_BORDER = 0xFF8B6914;
    private static final int COLOR_TOGGLE_ON = 0xFF3EA25A;
    private static final int COLOR_TOGGLE_OFF = 0xFFB8B8B8;

    /** 背包按钮尺寸. */
    private static final int BAG_BTN_W = 40;
    private static final int BAG_BTN_H = 14;

    public ManagerInfoScreen(ManagerInfoMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    @Override
    protected void init() {
        super.init();
        // Centers the panel in the window; every drawing and hit-test offset in this class is
        // measured from leftPos/topPos.
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // 面板背景 + 标题条 + 1px 描边.
        int x0 = leftPos;
        int y0 = topPos;
        // Paints the whole panel, then an 18px title bar, then a 1px border line at row 18 just
        // below it.
        g.fill(x0, y0, x0 + imageWidth, y0 + imageHeight, COLOR_PANEL_BG);
        g.fill(x0, y0, x0 + imageWidth, y0 + 18, COLOR_TITLE_BG);
        g.fill(x0, y0 + 18, x0 + imageWidth, y0 + 19, COLOR_TITLE_BORDER);

        // 标题: "店长 · 主店"
        String title = "店长 · " + menu.branchName();
        g.text(font, Component.literal(title), x0 + 6, y0 + 5, COLOR_TITLE_TEXT, false);

        // 等级 + 经验文本.
        String lvText = "Lv " + menu.managerLevel();
        g.text(font, Component.literal("§0" + lvText), x0 + 8, y0 + 26, COLOR_BODY_TEXT, false);
        // Measures the level text without its formatting prefix so that the experience text can
        // start 8px after it on the same baseline.
        int lvTextW = font.width(lvText);
        long cur = menu.managerExp();
        long next = menu.expForNext();
        g.text(font,
                Component.literal(String.format("§7%d/%d", cur, next)),
                x0 + 8 + lvTextW + 8, y0 + 26, COLOR_MUTED, false);

        // 经验进度条 (面板宽度两侧各留 8px).
        long safeNext = Math.max(1L, next);
        int barX = x0 + 8;
        int barY = y0 + 40;
        int barW = imageWidth - 16;
        int barH = 8;
        g.fill(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, COLOR_TITLE_BORDER);
        g.fill(barX, barY, barX + barW, barY + barH, COLOR_EXP_BG);
        // The filled width is cur * barW / safeNext, where safeNext is next but at least 1, so a
        // zero or negative requirement cannot divide by zero. The result is capped at barW. For
        // example, with barW 160, cur 30 and next 120 the fill is 40px; if cur exceeds next the
        // bar stays full at 160. A negative cur gives a negative width, which the check below
        // skips.
        int fill = (int) Math.min(barW, cur * barW / safeNext);
        if (fill > 0) g.fill(barX, barY, barX + fill, barY + barH, COLOR_EXP_FG);

        // 3 个开关 (描边框 + 状态色填充)
        int togY = y0 + 60;
        // Rows start 60px below the top and are 14px apart; their order (stock, price, wave) must
        // match hit indices 0, 1 and 2 in mouseClicked and the index sent in the packet.
        drawToggle(g, x0 + 8, togY,      "自动上货", menu.autoStock());
        drawToggle(g, x0 + 8, togY + 14, "自动定价", menu.autoPrice());
        drawToggle(g, x0 + 8, togY + 28, "自动握手", menu.autoWave());

        // 分隔线 + 底部说明.
        g.fill(x0 + 4, y0 + 108, x0 + imageWidth - 4, y0 + 109, COLOR_TITLE_BORDER);
        g.text(font, Component.literal("§7潜行+右键=报表"),
                x0 + 8, y0 + 116, COLOR_MUTED, false);
        // "休息" 按钮 (左) — 与 "背包" 按钮 (右) 对称.
        int restBtnX = x0 + 6;
        // Both bottom buttons share the BAG_BTN size and sit 6px above the bottom edge; this one
        // is 6px in from the left, and the bag button mirrors it on the right.
        int restBtnY = y0 + imageHeight - BAG_BTN_H - 6;
        // Uses half-open ranges, the same test that mouseClicked uses, so hover and click agree on
        // the edge pixels.
        boolean hoverRest = mouseX >= restBtnX && mouseX < restBtnX + BAG_BTN_W
                && mouseY >= restBtnY && mouseY < restBtnY + BAG_BTN_H;
        g.fill(restBtnX, restBtnY, restBtnX + BAG_BTN_W, restBtnY + BAG_BTN_H, COLOR_TITLE_BORDER);
        // The inner fill is inset 1px so the darker outer fill shows as a border; only the inner
        // color changes on hover.
        g.fill(restBtnX + 1, restBtnY + 1, restBtnX + BAG_BTN_W - 1, restBtnY + BAG_BTN_H - 1,
                hoverRest ? 0xFFE87A55 : 0xFFC66A44);
        String restLabel = "休息";
        int restLabelW = font.width(restLabel);
        // Centers the label as (40 - width) / 2; for example, a label 18px wide starts 11px into
        // the button.
        g.text(font, Component.literal("§f" + restLabel),
                restBtnX + (BAG_BTN_W - restLabelW) / 2, restBtnY + 3,
                0xFFFFFFFF, false);
        // "背包" 按钮 (右)
        int bagBtnX = x0 + imageWidth - BAG_BTN_W - 6;
        int bagBtnY = y0 + imageHeight - BAG_BTN_H - 6;
        boolean hover = mouseX >= bagBtnX && mouseX < bagBtnX + BAG_BTN_W
                && mouseY >= bagBtnY && mouseY < bagBtnY + BAG_BTN_H;
        g.fill(bagBtnX, bagBtnY, bagBtnX + BAG_BTN_W, bagBtnY + BAG_BTN_H, COLOR_TITLE_BORDER);
        g.fill(bagBtnX + 1, bagBtnY + 1, bagBtnX + BAG_BTN_W - 1, bagBtnY + BAG_BTN_H - 1,
                hover ? 0xFFE8BA55 : COLOR_TITLE_BG);
        String bagLabel = "背包";
        int bagLabelW = font.width(bagLabel);
        g.text(font, Component.literal("§0" + bagLabel),
                bagBtnX + (BAG_BTN_W - bagLabelW) / 2, bagBtnY + 3,
                COLOR_TITLE_TEXT, false);

    }

    /**
     * Draws an 8px square whose 1px border surrounds a 6px status-colored center, with the label
     * and the on/off word 3px to its right.
     */
    private void drawToggle(GuiGraphicsExtractor g, int x, int y, String label, boolean on) {
        int box = 8;
        int c = on ? COLOR_TOGGLE_ON : COLOR_TOGGLE_OFF;
        g.fill(x, y, x + box, y + box, COLOR_TITLE_BORDER);
        g.fill(x + 1, y + 1, x + box - 1, y + box - 1, c);
        String state = on ? "§a开" : "§7关";
        g.text(font, Component.literal("§0" + label + " " + state),
                x + box + 3, y + 0, COLOR_BODY_TEXT, false);
    }

    /** 标签不绘制 (标题自画). */
    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // 不调用 super.
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the primary button is handled here; any other button goes to the superclass.
        if (event.button() == 0) {
            double mx = event.x();
            double my = event.y();
            int x0 = leftPos;
            int y0 = topPos;
            // 切换开关区域
            int rowW = 100;
            int rowH = 12;
            int togY = y0 + 60;
            int togX = x0 + 8;
            int hit = -1;
            if (mx >= togX && mx < togX + rowW) {
                if (my >= togY && my < togY + rowH) hit = 0;
                else if (my >= togY + 14 && my < togY + 14 + rowH) hit = 1;
                else if (my >= togY + 28 && my < togY + 28 + rowH) hit = 2;
            }
            if (hit >= 0) {
                // Reads the current flag for the hit row so that the packet carries the requested
                // new value, !cur, rather than a bare toggle; the screen then closes.
                boolean cur = switch (hit) {
                    case 0 -> menu.autoStock();
                    case 1 -> menu.autoPrice();
                    default -> menu.autoWave();
                };
                ClientPacketDistributor
                        .sendToServer(new ToggleManagerAutoPacket(menu.branchId(), hit, !cur));
                onClose();
                return true;
            }
            // 背包按钮 → 开背包
            int bagBtnX = x0 + imageWidth - BAG_BTN_W - 6;
            int bagBtnY = y0 + imageHeight - BAG_BTN_H - 6;
            if (mx >= bagBtnX && mx < bagBtnX + BAG_BTN_W
                    && my >= bagBtnY && my < bagBtnY + BAG_BTN_H) {
                // Unlike the other two actions, this sends the packet without closing this screen
                // itself.
                ClientPacketDistributor
                        .sendToServer(new OpenManagerBagPacket(menu.branchId()));
                return true;
            }
            // "休息" 按钮 (左): 发送 ToggleManagerRestingPacket(rest=true), 然后关闭界面.
            int restBtnX = x0 + 6;
            int restBtnY = y0 + imageHeight - BAG_BTN_H - 6;
            if (mx >= restBtnX && mx < restBtnX + BAG_BTN_W
                    && my >= restBtnY && my < restBtnY + BAG_BTN_H) {
                ClientPacketDistributor
                        .sendToServer(new ToggleManagerRestingPacket(menu.branchId(), true));
                onClose();
                return true;
            }
        }
        // Clicks that miss every area, and non-primary buttons, fall through to the superclass.
        return super.mouseClicked(event, doubleClick);
    }
}
