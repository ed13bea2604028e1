/*
 * Draws a branch operations report with three scrollable lists read from the menu: regular
 * customers, best-selling items with their share of units, and recently lost customers, followed
 * by a total customer count. Each list is drawn by drawScrollableList from its own scroll offset
 * and visible-row count, and each row is formatted by a lambda that is given the row index and y
 * position. mouseScrolled maps the pointer's y, relative to topPos, into one of the same three y
 * bands used for drawing and moves only that list's offset, which clamp keeps within range. The
 * scroll offsets persist in fields between frames.
 */
package com.pribevik.bakeries_sim.manager.client;

import com.pribevik.bakeries_sim.manager.menu.ManagerReportMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * 店长"运营报表" GUI.
 *
 * <p>布局:
 * <pre>
 *   顶部: 标题条 "店铺运营 · 主店"
 *   ─── 常客榜 (4 行, 滚动) ───
 *   ─── 热销榜 (3 行, 滚动) ───
 *   ─── 流失客 (3 行, 滚动) ───
 *   底部: 顾客总数
 * </pre>
 *
 * <p>全部用 fill / text 绘制. 鼠标滚轮控制各自列表的 scroll 偏移量,
 * 行数超出时在右侧画滚动条.
 */
public final class ManagerReportScreen extends AbstractContainerScreen<ManagerReportMenu> {

    private static final int COLOR_PANEL_BG = 0xFFF5E6C8;
    private static final int COLOR_TITLE_BG = 0xFFD4A843;
    private static final int COLOR_TITLE_BORDER = 0xFF8B6914;
    private static final int COLOR_TITLE_TEXT = 0xFF4A3010;
    private static final int COLOR_HEADER_BG = 0xFFE8D6A4;
    private static final int COLOR_BODY_TEXT = 0xFF3A2410;
    private static final int COLOR_MUTED = 0xFF7A6650;
    private static final int COLOR_HIGHLIGHT = 0xFFB8542A;
    private static final int COLOR_SCROLL_TRACK = 0xFFCFB884;
    private static final int COLOR_SCROLL_THUMB = 0xFF8B6914;

    /**
     * Besides limiting the rows drawn, each visible count is the bound that clamp uses for that
     * list's largest offset.
     */
    private static final int TOP_VISIBLE = 4;     // 常客榜最多显示 4 行
    private static final int HOT_VISIBLE = 3;     // 热销榜 3 行
    private static final int FAIL_VISIBLE = 3;    // 流失榜 3 行

    // 常客榜 y 范围
    private static final int TOP_Y_START = 30;
    private static final int TOP_Y_END = 70;       // 4 行 * 10px = 40px
    // 热销榜 y 范围
    private static final int HOT_Y_START = 82;
    private static final int HOT_Y_END = 112;
    // 流失榜 y 范围
    private static final int FAIL_Y_START = 126;
    private static final int FAIL_Y_END = 156;

    /**
     * Index of the first row shown in each list; clamp keeps each offset between 0 and max(0, size
     * - visible).
     */
    private int scrollTop = 0;
    private int scrollHot = 0;
    private int scrollFail = 0;

    public ManagerReportScreen(ManagerReportMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    @Override
    protected void init() {
        super.init();
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int x0 = leftPos;
        int y0 = topPos;
        // 面板背景
        g.fill(x0, y0, x0 + imageWidth, y0 + imageHeight, COLOR_PANEL_BG);

        // 标题条
        g.fill(x0, y0, x0 + imageWidth, y0 + 18, COLOR_TITLE_BG);
        g.fill(x0, y0 + 18, x0 + imageWidth, y0 + 19, COLOR_TITLE_BORDER);
        g.text(font, Component.literal("店铺运营 · " + menu.branchName()),
                x0 + 6, y0 + 5, COLOR_TITLE_TEXT, false);

        // 常客榜
        drawSectionHeader(g, x0, y0 + 20, "§0常客榜 (滚轮翻页)");
        // The row lambda is called only for indices from the scroll offset onward, each with that
        // row's y.
        drawScrollableList(g, x0, y0 + TOP_Y_START, y0 + TOP_Y_END, menu.topCustomers().size(),
                scrollTop, TOP_VISIBLE,
                (i, y) -> {
                    var r = menu.topCustomers().get(i);
                    // Shows the rank, the name truncated to 6 characters, visits, purchases and
                    // total spent.
                    String line = String.format("§6#%d§0 %s §7到%d买%d §e¥%d",
                            i + 1, truncate(r.name(), 6), r.visits(), r.purchases(), r.totalSpent());
                    g.text(font, Component.literal(line), x0 + 6, y, COLOR_BODY_TEXT, false);
                },
                "§7暂无常客数据");

        // 分隔线
        g.fill(x0 + 4, y0 + 71, x0 + imageWidth - 4, y0 + 72, COLOR_TITLE_BORDER);

        // 热销榜
        drawSectionHeader(g, x0, y0 + 72, "§0热销榜 (滚轮翻页)");
        // Sums the counts over all preference rows, not only the visible ones, so percentages are
        // shares of the whole list. For example, counts 6, 3 and 1 give a total of 10 and 60%, 30%
        // and 10%.
        int totalSold = menu.topPreferences().stream().mapToInt(ManagerReportMenu.PreferenceRow::count).sum();
        drawScrollableList(g, x0, y0 + HOT_Y_START, y0 + HOT_Y_END, menu.topPreferences().size(),
                scrollHot, HOT_VISIBLE,
                (i, y) -> {
                    var r = menu.topPreferences().get(i);
                    // The zero-total guard avoids division by zero, and integer division floors,
                    // so 1 of 3 shows 33%.
                    int pct = totalSold > 0 ? r.count() * 100 / totalSold : 0;
                    String line = String.format("§6#%d§0 %s §7×%d §e%d%%",
                            i + 1, truncate(r.itemName(), 12), r.count(), pct);
                    g.text(font, Component.literal(line), x0 + 6, y, COLOR_BODY_TEXT, false);
                },
                "§7暂无销售数据");

        // 分隔线
        g.fill(x0 + 4, y0 + 114, x0 + imageWidth - 4, y0 + 115, COLOR_TITLE_BORDER);

        // 流失客
        drawSectionHeader(g, x0, y0 + 116, "§c流失客 (滚轮翻页)");
        drawScrollableList(g, x0, y0 + FAIL_Y_START, y0 + FAIL_Y_END, menu.recentFailed().size(),
                scrollFail, FAIL_VISIBLE,
                (i, y) -> {
                    var r = menu.recentFailed().get(i);
                    String line = String.format("§0%s §7想要 §c%s",
                            truncate(r.customerName(), 6), truncate(r.wantedItemName(), 10));
                    g.text(font, Component.literal(line), x0 + 6, y, COLOR_BODY_TEXT, false);
                },
                "§7近期无流失记录");

        // 底部说明: 顾客总数
        g.text(font,
                Component.literal("§7顾客总数 · §6" + menu.totalCustomers()),
                x0 + 6, y0 + 158, COLOR_MUTED, false);
    }

    /**
     * 渲染一段 section 列表: 给 yStart 起, 每行 10px, 显示 visibleRows 行.
     * 标题 (section header) 由调用方单独画.
     *
     * @param rowRenderer (rowIndex, y) → draw one row
     * @param emptyText 列表为空时显示
     */
    private void drawScrollableList(GuiGraphicsExtractor g, int x0, int yStart, int yEnd,
                                    int totalRows, int scroll, int visibleRows,
                                    RowRenderer rowRenderer, String emptyText) {
        // An empty list shows only its placeholder text, with no rows and no scrollbar.
        if (totalRows == 0) {
            g.text(font, Component.literal(emptyText), x0 + 6, yStart, COLOR_MUTED, false);
            return;
        }
        int shown = 0;
        int y = yStart;
        // Draws at most visibleRows rows starting at the scroll offset, 10px apart, and stops
        // early at the end of the list.
        for (int i = scroll; i < totalRows && shown < visibleRows; i++, shown++, y += 10) {
            rowRenderer.render(i, y);
        }
        // 滚动条
        if (totalRows > visibleRows) {
            int sbX = x0 + imageWidth - 6;
            int sbY = yStart;
            int sbH = yEnd - yStart;
            g.fill(sbX, sbY, sbX + 3, sbY + sbH, COLOR_SCROLL_TRACK);
            // The thumb height is the band height scaled by visible/total, with a minimum of 4px,
            // and it moves over the remaining track in proportion to scroll / (total - visible).
            // For example, with a band of 40, 4 visible rows and 10 in total, the thumb is 16px,
            // and at scroll 6 it sits 24px down, flush with the bottom.
            int thumbH = Math.max(4, sbH * visibleRows / totalRows);
            int thumbY = sbY + (sbH - thumbH) * scroll / Math.max(1, totalRows - visibleRows);
            g.fill(sbX, thumbY, sbX + 3, thumbY + thumbH, COLOR_SCROLL_THUMB);
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // Only the vertical position is tested, so scrolling anywhere across the panel's width
        // within a band moves that list.
        int localY = (int) (my - topPos);
        // 判断鼠标滚轮落在哪个列表区, 调整对应 scroll
        int dir = scrollY > 0 ? -1 : (scrollY < 0 ? 1 : 0);
        // An event with no vertical scroll returns false without consulting the superclass.
        if (dir == 0) return false;
        if (localY >= TOP_Y_START && localY < TOP_Y_END) {
            scrollTop = clamp(scrollTop + dir, menu.topCustomers().size(), TOP_VISIBLE);
            return true;
        }
        if (localY >= HOT_Y_START && localY < HOT_Y_END) {
            scrollHot = clamp(scrollHot + dir, menu.topPreferences().size(), HOT_VISIBLE);
            return true;
        }
        if (localY >= FAIL_Y_START && localY < FAIL_Y_END) {
            scrollFail = clamp(scrollFail + dir, menu.recentFailed().size(), FAIL_VISIBLE);
            return true;
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    private static int clamp(int v, int total, int visible) {
        // If the list fits, max is 0; for example, 2 rows with 4 visible clamp every offset to 0,
        // so a list that shrinks also pulls its offset back.
        int max = Math.max(0, total - visible);
        return Math.max(0, Math.min(max, v));
    }

    private interface RowRenderer {
        void render(int idx, int y);
    }

    /**
     * Draws a 10px tinted band with the label 4px in; the list rows are drawn separately by the
     * caller.
     */
    private void drawSectionHeader(GuiGraphicsExtractor g, int x0, int y, String label) {
        g.fill(x0, y, x0 + imageWidth, y + 10, COLOR_HEADER_BG);
        g.text(font, Component.literal(label), x0 + 4, y + 1, COLOR_BODY_TEXT, false);
    }

    /** 标签全不绘制 (标题自画). */
    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // 不调用 super
    }

    /**
     * A null string becomes empty; a longer one keeps max - 1 characters plus an ellipsis, so
     * "Bartholomew" at 6 becomes "Barth…".
     */
    private static String truncate(String s, int max) {
        if (s == null) return "";
        if (s.length() <= max) return s;
        return s.substring(0, max - 1) + "…";
    }
}
