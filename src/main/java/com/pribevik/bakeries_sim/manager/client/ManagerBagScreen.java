/*
 * Draws the client-side manager bag as a 176×222 panel whose slot grid shows six of twelve rows
 * and scrolls with the wheel. The offset lives in scrollRow and is passed to each SlidingSlot
 * among the first 108 menu slots through updateVisible. Backplates are painted only for active
 * slots that are not placed far off-screen. Bag slots at index totalSlots() and above are locked:
 * they are drawn grey with a cross and show a price tooltip on hover. A left click on one closes
 * the bag and opens a confirm screen that can send a BuyManagerSlotPacket for the branch.
 */
package com.pribevik.bakeries_sim.manager.client;

import com.pribevik.bakeries_sim.manager.menu.ManagerBagMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * 店长背包屏幕：滚动显示的背包格 + 可购买解锁的格子。
 *
 * <p>布局：
 * <ul>
 *   <li>顶部:标题 + 行范围提示</li>
 *   <li>背包格区(共 12 行, 一次显示 6 行, 用滚轮翻)</li>
 *   <li>分隔线</li>
 *   <li>点灰色锁定格:确认后花金币解锁下一格</li>
 * </ul>
 */
public final class ManagerBagScreen extends AbstractContainerScreen<ManagerBagMenu> {

    /**
     * Vanilla slot sprite, used as the backplate of unlocked slots.
     */
    private static final Identifier DEFAULT_SLOT_SPRITE = Identifier.withDefaultNamespace("container/slot");

    private static final int COLOR_PANEL_BG          = 0xFFF5E6C8;
    private static final int COLOR_TITLE_BG          = 0xFFD4A843;
    private static final int COLOR_TITLE_BORDER      = 0xFF8B6914;
    private static final int COLOR_TITLE_TEXT        = 0xFF4A3010;
    private static final int COLOR_MUTED             = 0xFF7A6650;
    private static final int COLOR_SLOT_LOCKED       = 0xFF6E5A38;
    private static final int COLOR_SLOT_LOCKED_BORDER = 0xFF8B6914;

    /** 当前滚动到第几行(显示从该行起的 6 行) */
    private int scrollRow = 0;

    public ManagerBagScreen(ManagerBagMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 222);
    }

    @Override
    protected void init() {
        super.init();
        // Recentres the panel on every init, including a resize, and keeps the current scrollRow
        // when it refreshes visibility.
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
        // 按当前滚动行刷新槽位可见性
        updateSlotVisibility();
    }

    /**
     * With 12 rows and 6 visible, scrollRow ranges from 0 to 6.
     */
    private int maxScrollRow() {
        int total = 12;
        return Math.max(0, total - 6);
    }

    private void updateSlotVisibility() {
        // Only the first 108 menu slots, 12 rows of 9, are bag slots. The size check guards a menu
        // with fewer slots.
        for (int i = 0; i < 108
                && i < menu.slots.size(); i++) {
            var s = menu.slots.get(i);
            if (s instanceof ManagerBagMenu.SlidingSlot ss) {
                ss.updateVisible(scrollRow);
            }
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        int left = leftPos;
        int top = topPos;
        // 仅在背包格区滚动
        boolean inBagArea = mouseX >= left + 8 &&
                mouseX < left + 8 + 162 &&
                mouseY >= top + 18 &&
                mouseY < top + 18 + 108;
        if (inBagArea) {
            // Each event moves one row whatever its magnitude, and a positive deltaY (scrolling
            // up) lowers the row. Example: scrollRow 6 with deltaY -1 gives 7, which is clamped
            // back to 6, so nothing changes.
            int newScroll = scrollRow - (int) Math.signum(deltaY);
            newScroll = Math.max(0, Math.min(maxScrollRow(), newScroll));
            if (newScroll != scrollRow) {
                scrollRow = newScroll;
                updateSlotVisibility();
            }
            // The event is consumed inside the grid even when the row is already at a limit.
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int left = leftPos;
        int top = topPos;
        int W = imageWidth;
        int H = imageHeight;

        // 底板
        graphics.fill(left, top, left + W, top + H, COLOR_PANEL_BG);
        // 标题
        graphics.fill(left, top, left + W, top + 18, COLOR_TITLE_BG);
        graphics.fill(left, top + 18, left + W, top + 19, COLOR_TITLE_BORDER);
        graphics.text(font,
                Component.literal("店长背包 · " + menu.branchName()),
                left + 6, top + 5, COLOR_TITLE_TEXT, false);

        // 分隔线
        int sepY = top + 130;
        graphics.fill(left + 4, sepY, left + W - 4, sepY + 1, COLOR_TITLE_BORDER);

        // 行范围提示(右上角)
        menu.totalSlots();
        int visibleFirstRow = scrollRow;
        int visibleLastRow = scrollRow + 5;
        int maxRow = maxScrollRow();
        // Shows the 1-based visible row range over 12 rows. Example: scrollRow 3 shows "4-9/12".
        graphics.text(font,
                Component.literal("§7" + (visibleFirstRow + 1) + "-" + (visibleLastRow + 1) + "/" + (maxRow + 6) + " 行"),
                left + W - 60, top + 5, COLOR_TITLE_TEXT, false);

        // 背景格 — 所有可见 slot 渲染 backplate(锁定格显示灰底)
        graphics.pose().pushMatrix();
        graphics.pose().translate(left, top);
        drawSlotBackplates(graphics);
        graphics.pose().popMatrix();

        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    private void drawSlotBackplates(GuiGraphicsExtractor g) {
        int total = menu.totalSlots();
        for (int i = 0; i < menu.slots.size(); i++) {
            var slot = menu.slots.get(i);
            if (!slot.isActive()) continue;
            // Slots with a coordinate below -100 are treated as scrolled out and get no backplate.
            if (slot.x < -100 || slot.y < -100) continue; // 移出屏幕的槽不显示
            int frameX = slot.x - 1;
            int frameY = slot.y - 1;
            // A bag slot is locked when its index is at or beyond the unlocked count. Example:
            // with totalSlots 20, indices 20 to 107 are grey.
            boolean isLocked = i < 108
                    && i >= total;
            if (isLocked) {
                // An 18-pixel border square with a 16-pixel inner fill, starting one pixel up and
                // left of the slot's item position.
                g.fill(frameX, frameY, frameX + 18, frameY + 18, COLOR_SLOT_LOCKED_BORDER);
                g.fill(frameX + 1, frameY + 1, frameX + 17, frameY + 17, COLOR_SLOT_LOCKED);
                g.text(font, Component.literal("§8×"), frameX + 7, frameY + 5, COLOR_MUTED, false);
            } else {
                g.blitSprite(RenderPipelines.GUI_TEXTURED, DEFAULT_SLOT_SPRITE, frameX, frameY, 18, 18);
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 0) {
            long price = menu.nextSlotPrice();
            // Locked-slot clicks are intercepted only when the next price is non-negative;
            // otherwise every click goes to the base class.
            if (price >= 0) {
                int total = menu.totalSlots();
                double mx = event.x();
                double my = event.y();
                for (int i = total; i < 108
                        && i < menu.slots.size(); i++) {
                    var slot = menu.slots.get(i);
                    if (!slot.isActive()) continue;
                    if (slot.x < -100 || slot.y < -100) continue;
                    int sx = leftPos + slot.x;
                    int sy = topPos + slot.y;
                    // The hit test uses the slot's 16×16 item area in screen coordinates. The
                    // dialog shows the clicked slot's 1-based number (i + 1) together with the
                    // menu's next-slot price.
                    if (mx >= sx && mx < sx + 16 && my >= sy && my < sy + 16) {
                        openBuyConfirm(i + 1, price);
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /** 打开购买确认弹窗; 当前背包先关闭, 玩家需重开查看新格。 */
    private void openBuyConfirm(int nthSlot, long price) {
        // The branch id is read before the bag is closed and is captured by the confirm callback.
        int branchId = menu.branchId();
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // 关闭当前背包,等玩家重开查看新格子
        onClose();
        net.minecraft.client.gui.screens.ConfirmScreen confirm = new net.minecraft.client.gui.screens.ConfirmScreen(
                yes -> {
                    // Either answer clears the screen, but only confirming sends the packet, which
                    // carries the branch id and no slot number.
                    if (yes) {
                        net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
                                new com.pribevik.bakeries_sim.manager.network.BuyManagerSlotPacket(branchId));
                    }
                    mc.setScreen(null);
                },
                Component.literal("购买店长背包格子"),
                Component.literal("§7解锁第 §e" + nthSlot + " §7格, 花费 §e¥" + price
                        + " §7金.\n§8点击【确认】后关闭背包, 请右键店长重开查看新格."),
                Component.literal("确认"),
                Component.literal("取消")
        );
        mc.setScreen(confirm);
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // 仅在 hover 灰锁格时显示购买 tooltip
        long price = menu.nextSlotPrice();
        if (price >= 0) {
            int total = menu.totalSlots();
            for (int i = total; i < 108
                    && i < menu.slots.size(); i++) {
                var slot = menu.slots.get(i);
                if (!slot.isActive()) continue;
                if (slot.x < -100 || slot.y < -100) continue;
                int sx = leftPos + slot.x;
                int sy = topPos + slot.y;
                if (mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16) {
                    // The tooltip price comes from StoreManagerFormula.buyPrice for the hovered
                    // slot's 1-based number. Example: hovering index 24 shows the price for slot
                    // 25. Returning skips the base tooltip.
                    long nextPrice = com.pribevik.bakeries_sim.manager.data.StoreManagerFormula.buyPrice(i + 1);
                    g.setTooltipForNextFrame(font,
                            java.util.List.of(
                                    Component.literal("§6解锁此格"),
                                    Component.literal("§7花费 §e¥" + nextPrice),
                                    Component.literal("§8点击 → 确认购买")
                            ),
                            java.util.Optional.empty(), mouseX, mouseY);
                    return;
                }
            }
        }
        super.extractTooltip(g, mouseX, mouseY);
    }

    /**
     * The panel title is drawn in extractContents instead.
     */
    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // 不绘制基类的标题与物品栏标签
    }
}
