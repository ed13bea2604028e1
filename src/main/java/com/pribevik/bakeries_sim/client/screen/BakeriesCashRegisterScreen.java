/*
 * Runs the client screen of a bakery cash register, showing one of nine pages (home, store
 * details, product sales, restock, star rating, shop, spirit, ranking, staff) inside a single
 * fixed panel. The current page value drives two things: rebuildButtons, which replaces every
 * widget, and extractContents, which hands drawing to one per-page method. Buttons and shortcut
 * keys change pages through switchPage, which re-clamps every scroll offset and rebuilds the
 * buttons. Most page text comes from string lists on the menu and is parsed or wrapped again on
 * each frame. The ranking page fills three nullable packet fields through static client handlers
 * that are set when the page is entered and cleared in removed(). Click, wheel and key handlers
 * hit-test against the same pixel offsets the draw methods use, so layout numbers must be changed
 * in pairs.
 */
package com.pribevik.bakeries_sim.client.screen;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.menu.BakeriesCashRegisterMenu;
import com.pribevik.bakeries_sim.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class BakeriesCashRegisterScreen extends AbstractContainerScreen<BakeriesCashRegisterMenu> {
    /**
     * Height of the drawn background panel. drawPanel fills from top to top+156, and every page's
     * bottom button row sits at top+132 so it stays inside this height.
     */
    private static final int PANEL_HEIGHT = 156;
    private static final int PRODUCT_VISIBLE_LINES = 8;
    /**
     * Rows shown at once on the product page. drawProduct uses it as the window size,
     * maxProductScroll subtracts it, and drawScrollBar only appears when the line count exceeds
     * it.
     */
    private static final int PRODUCT_PAGE_VISIBLE_LINES = 7;
    /**
     * Starts as HOME, but the constructor replaces it from the menu's initial page id before init
     * runs.
     */
    private Page page = Page.HOME;
    /**
     * Only touched by switchPage, which keeps it between 0 and the number of three-line groups
     * from branchPages() minus one, or at 0 when there are none.
     */
    private int branchPage = 0;
    /**
     * Index of the first visible wrapped product line, not of a raw menu line. Every read passes
     * through clampProductScroll because the menu's line list can shrink while the screen is open.
     */
    private int productScroll = 0;
    /** 当前商城子标签页：0=常规 1=特供 2=装饰 */
    private int shopTab = 0;
    /** 各子标签页独立滚轮位置 */
    private final int[] shopTabScroll = { 0, 0, 0 };
    /**
     * First visible wrapped restock line. It is clamped against a window of 8 rows, a size written
     * as a literal in drawRestock, maxRestockScroll and drawRestockScrollBar.
     */
    private int restockScroll = 0;
    /**
     * Index into storeRows(), not into the raw store lines, so one tagged or wrapped line can take
     * several scroll steps.
     */
    private int storeScroll = 0;
    /**
     * Row slots on the store page. Divider rows use up a slot even though they add no height.
     */
    private static final int STORE_VISIBLE_LINES = 5;
    // 员工页：每页显示 6 名员工
    private static final int STAFF_VISIBLE_LINES = 6;
    /**
     * First visible condensed staff entry. It changes through the arrow buttons, the wheel and the
     * keys, and every change goes through clampStaffScroll.
     */
    private int staffScroll = 0;
    /**
     * First visible row of the wealth list. It is clamped against the size of wealthRanking's top
     * list, so it stays 0 until data arrives.
     */
    private int wealthScroll = 0;
    /**
     * Null until the first server reply arrives. The draw code treats null as still loading, and
     * maxWealthScroll treats it as zero entries.
     */
    private com.pribevik.bakeries_sim.network.WealthRankingPacket wealthRanking;
    /**
     * Only used to highlight the local player's row in each ranking list. While it is null, no row
     * is highlighted.
     */
    private UUID myUuid;
    /** 当前激活的排行榜 Tab: 0=财富榜 1=人气榜 2=精灵战力榜 */
    private int currentRankingTab = 0;
    /**
     * Scroll offsets for the two generic ranking tabs. The wheel handler changes them, and
     * drawRankingGeneric writes back a clamped value on each frame.
     */
    private int popularityScroll = 0;
    private int combatScroll = 0;
    /**
     * Set by onGenericRankingUpdate according to the packet kind. Null means no reply of that kind
     * has been received yet.
     */
    private com.pribevik.bakeries_sim.network.GenericRankingPacket popularityRanking;
    private com.pribevik.bakeries_sim.network.GenericRankingPacket combatRanking;
    /**
     * Non-null only on the home page of a bound register. mouseClicked hit-tests it, so
     * rebuildButtons sets it to null before adding the new page's widgets.
     */
    private TitleToggleButton titleToggleButton;

    /**
     * The page is worked out here, before init, so that init can tell whether the screen opened
     * straight onto the ranking page and needs its data requested.
     */
    public BakeriesCashRegisterScreen(BakeriesCashRegisterMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.page = pageFromId(menu.initialPage());
        BakeriesSimulation.LOGGER.info("[BakeriesSim] Cash register screen opened: pos={}, bound={}, owner={}, wealth={}, page={}, lines={}", menu.pos().toShortString(), menu.bound(), menu.ownerName(), menu.totalWealth(), menu.initialPage(), menu.overviewLines().size());
    }

    @Override
    protected void init() {
        // super.init computes leftPos and topPos, which rebuildButtons and every hit-test read, so
        // it has to run before anything below.
        super.init();
        // Fallback: capture UUID on init if not already set
        if (this.myUuid == null && Minecraft.getInstance().player != null) {
            this.myUuid = Minecraft.getInstance().player.getUUID();
        }
        // If opening directly on RANKING page, register handler (init does not go through switchPage)
        if (this.page == Page.RANKING) {
            this.titleLabelY = -9999;
            // Repeats the ranking branch of switchPage. The three queries are answered
            // asynchronously into onWealthRankingUpdate and onGenericRankingUpdate, which fill the
            // nullable ranking fields.
            com.pribevik.bakeries_sim.network.WealthRankingPacket.setClientHandler(this::onWealthRankingUpdate);
            com.pribevik.bakeries_sim.network.GenericRankingPacket.setClientHandler(this::onGenericRankingUpdate);
            net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(new com.pribevik.bakeries_sim.network.QueryWealthRankingPacket());
            net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(new com.pribevik.bakeries_sim.network.QueryGenericRankingPacket((byte) 0));
            net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(new com.pribevik.bakeries_sim.network.QueryGenericRankingPacket((byte) 1));
            BakeriesSimulation.LOGGER.info("[BakeriesSim] [WealthRanking] init() on RANKING page, sent QueryWealthRankingPacket");
        }
        // Builds this page's widgets from an empty list. It runs after the ranking setup, so the
        // wealth arrows are left out until a reply triggers another rebuild.
        rebuildButtons();
    }

    /**
     * Replaces every widget for the current page. clearWidgets drops the previous layout, then one
     * page branch adds its buttons and returns. STAR, and any page without its own branch, fall
     * through to a back-to-home and exit pair at the bottom. All positions are offsets from
     * leftPos and topPos.
     */
    private void rebuildButtons() {
        this.clearWidgets();
        // Cleared before the branches so mouseClicked never hit-tests a toggle left over from the
        // home page after moving to another page.
        this.titleToggleButton = null;
        int left = this.leftPos;
        int top = this.topPos;
        if (this.page == Page.HOME) {
            addNavButton("店铺详情", left + 18, top + 70, () -> switchPage(Page.STORE));
            addNavButton("商城", left + 94, top + 70, () -> switchPage(Page.SHOP));
            addNavButton("精灵", left + 18, top + 94, () -> switchPage(Page.SPIRIT));
            addNavButton("排行", left + 94, top + 94, () -> switchPage(Page.RANKING));
            addNavButton("员工", left + 18, top + 118, () -> switchPage(Page.STAFF));
            // The toggle exists only for a bound register. It is built with the menu's visibility
            // flag as it stands at rebuild time, and its action asks the server for the opposite
            // value. The screen never sets the flag itself.
            if (this.menu.bound()) {
                // 称号显隐开关:点击发包到服务器切换
                this.titleToggleButton = new TitleToggleButton(
                    left + 158, top + 25,
                    this.menu.bakerTitleVisible(),
                    btn -> net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
                        com.pribevik.bakeries_sim.network.SetBakerTitleVisiblePacket.of(
                            this.menu.pos(), !this.menu.bakerTitleVisible())));
                this.addRenderableWidget(this.titleToggleButton);
            }
            return;
        }
        if (this.page == Page.STORE) {
            // 店铺子页: 商品/备货/星级一行, 下一行 返回+关闭
            addButton("商品", left + 8, top + 110, 38, 18, () -> switchPage(Page.PRODUCT));
            addButton("备货", left + 50, top + 110, 38, 18, () -> switchPage(Page.RESTOCK));
            addButton("星级", left + 92, top + 110, 38, 18, () -> switchPage(Page.STAR));
            addButton("返回", left + 92, top + 132, 38, 18, () -> switchPage(Page.HOME));
            addButton("关闭", left + 136, top + 132, 32, 18, () -> this.onClose());
            return;
        }
        if (this.page == Page.SHOP) {
            addButton("返回", left + 47, top + 132, 38, 18, () -> switchPage(Page.HOME));
            addButton("关闭", left + 95, top + 132, 34, 18, () -> this.onClose());
            return;
        }
        if (this.page == Page.STAFF) {
            boolean hasStaff = staffDisplayLines().size() > 0;
            // 雇佣店长（始终启用）
            Button hireBtn = addButtonRef("雇佣店长", left + 92, top + 104, 56, 18, () -> net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(com.pribevik.bakeries_sim.manager.network.HireManagerPacket.of()));
            // Both staff actions stay clickable whether or not any staff exist. Each click only
            // sends a packet, and the screen changes only when the menu's staff lines change.
            hireBtn.active = true;
            // 开工：切到工作态
            Button wakeBtn = addButtonRef("开工", left + 18, top + 104, 66, 18, () -> net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(new com.pribevik.bakeries_sim.manager.network.ToggleManagerRestingPacket(-1, false)));
            wakeBtn.active = true;
            // Centres an 84-pixel-wide back/exit pair: 38 for back, a 12-pixel gap, then 34 for
            // exit (50 + 34 = 84). For an imageWidth of W the pair starts at (W − 84) / 2.
            int empGroupStartX = (this.imageWidth - 84) / 2;
            addButton("返回", left + empGroupStartX, top + 132, 38, 18, () -> switchPage(Page.HOME));
            addButton("退出", left + empGroupStartX + 50, top + 132, 34, 18, () -> this.onClose());
            // The arrows are added only when the list overflows at rebuild time. The length is not
            // checked again until the next rebuild.
            if (maxStaffScroll() > 0) {
                // Each arrow moves one entry and clamps, so repeated clicks at either end leave
                // the offset unchanged.
                addButton("▲", left + 156, top + 30, 14, 16, () -> { this.staffScroll = clampStaffScroll(this.staffScroll - 1); });
                addButton("▼", left + 156, top + 78, 14, 16, () -> { this.staffScroll = clampStaffScroll(this.staffScroll + 1); });
            }
            return;
        }
        if (page == Page.PRODUCT || page == Page.RESTOCK) {
            addButton("返回店铺", left + 78, top + 132, 52, 18, () -> switchPage(Page.STORE));
            addButton("关闭", left + 136, top + 132, 32, 18, () -> this.onClose());
            return;
        }
        if (page == Page.SPIRIT) {
            int spiritGroupStartX = (this.imageWidth - 84) / 2;
            // Both buttons replace this screen. The skin shop receives this instance, while the
            // spirit center is built with no arguments.
            addButton("进入面包精灵中心", left + 13, top + 70, 150, 20, () -> Minecraft.getInstance().setScreen(new BreadSpiritCenterScreen()));
            addButton("面包精灵皮肤中心", left + 13, top + 95, 150, 20, () -> Minecraft.getInstance().setScreen(new SpiritSkinShopScreen(this)));
            addButton("返回", left + spiritGroupStartX, top + 132, 38, 18, () -> switchPage(Page.HOME));
            addButton("退出", left + spiritGroupStartX + 50, top + 132, 34, 18, () -> this.onClose());
            return;
        }
        if (page == Page.RANKING) {
            int rankGroupStartX = (this.imageWidth - 84) / 2;
            // The arrows appear only once wealth data with more than seven entries has arrived,
            // which is why the ranking handlers rebuild the buttons. They move only wealthScroll,
            // whichever ranking tab is active.
            if (maxWealthScroll() > 0) {
                addButton("\u25b2", left + 158, top + 30, 14, 16, () -> { this.wealthScroll = clampWealthScroll(this.wealthScroll - 1); });
                addButton("\u25bc", left + 158, top + 90, 14, 16, () -> { this.wealthScroll = clampWealthScroll(this.wealthScroll + 1); });
            }
            addButton("\u8fd4\u56de", left + rankGroupStartX, top + 132, 38, 18, () -> switchPage(Page.HOME));
            addButton("\u9000\u51fa", left + rankGroupStartX + 50, top + 132, 34, 18, () -> this.onClose());
            return;
        }
        // Reached by STAR and by any page without its own branch above. It gives the same centred
        // back-to-home and exit pair.
        int defaultGroupStartX = (this.imageWidth - 84) / 2;
        addButton("返回", left + defaultGroupStartX, top + 132, 38, 18, () -> switchPage(Page.HOME));
        addButton("退出", left + defaultGroupStartX + 50, top + 132, 34, 18, () -> this.onClose());
    }

    /**
     * Home-page navigation buttons all share a fixed 58×18 size, set out in two columns at x
     * offsets 18 and 94.
     */
    private void addNavButton(String label, int x, int y, Runnable action) {
        addButton(label, x, y, 58, 18, action);
    }

    /**
     * Wraps the Runnable in the button's press callback. The built Button is not kept, so its
     * fields cannot be changed later; use addButtonRef when that is needed.
     */
    private void addButton(String label, int x, int y, int width, int height, Runnable action) {
        this.addRenderableWidget(Button.builder(Component.literal(label), button -> action.run()).bounds(x, y, width, height).build());
    }

    /**
     * Same as addButton, but returns the widget so the caller can change fields such as active
     * after it is built.
     */
    private Button addButtonRef(String label, int x, int y, int width, int height, Runnable action) {
        Button b = Button.builder(Component.literal(label), btn -> action.run()).bounds(x, y, width, height).build();
        this.addRenderableWidget(b);
        return b;
    }

    private void addExitButton(int left, int top) {
        this.addRenderableWidget(Button.builder(Component.literal("退出"), btn -> this.onClose()).bounds(left + this.imageWidth - 54, top + PANEL_HEIGHT - 28, 46, 18).build());
    }

    /**
     * All scroll offsets are re-clamped here, not only the new page's, because each clamp works
     * out its maximum from the menu's current lines. For example, a product scroll of 9 becomes 3
     * when ten wrapped lines remain (10 − 7).
     */
    private void switchPage(Page next) {
        this.page = next;
        this.branchPage = Math.min(this.branchPage, Math.max(0, branchPages().size() - 1));
        this.productScroll = clampProductScroll(this.productScroll);
        this.restockScroll = clampRestockScroll(this.restockScroll);
        this.storeScroll = clampStoreScroll(this.storeScroll);
        this.staffScroll = clampStaffScroll(this.staffScroll);
        // The ranking page gets a title label y of −9999 and every other page gets 6.
        this.titleLabelY = (next == Page.RANKING) ? -9999 : 6;
        if (next == Page.RANKING) {
            // The handlers are installed before the queries are sent, so the replies have
            // somewhere to go. Each entry to the page asks for all three lists again, and data
            // already held stays on screen until the replies replace it.
            com.pribevik.bakeries_sim.network.WealthRankingPacket.setClientHandler(this::onWealthRankingUpdate);
            com.pribevik.bakeries_sim.network.GenericRankingPacket.setClientHandler(this::onGenericRankingUpdate);
            // Only used in the log line below, to show whether wealth data had been received
            // before.
            boolean wasFirstQuery = (wealthRanking == null);
            net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(new com.pribevik.bakeries_sim.network.QueryWealthRankingPacket());
            // 同时查询人气榜和精灵战力榜
            net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(new com.pribevik.bakeries_sim.network.QueryGenericRankingPacket((byte) 0));
            net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(new com.pribevik.bakeries_sim.network.QueryGenericRankingPacket((byte) 1));
            BakeriesSimulation.LOGGER.info("[BakeriesSim] [WealthRanking] switching to RANKING page, sent 3 queries (first={})", wasFirstQuery);
        }
        // Rebuilt last, so button layouts that depend on the clamped offsets and the new page see
        // their final values.
        this.rebuildButtons();
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int left = this.leftPos;
        int top = this.topPos;
        drawPanel(graphics, left, top);
        switch (page) {
            case HOME -> drawHome(graphics, left, top);
            case STORE -> drawStore(graphics, left, top);
            case SHOP -> drawShop(graphics, left, top, mouseX, mouseY);
            case SPIRIT -> drawSpirit(graphics, left, top, mouseX, mouseY);
            case RANKING -> drawRanking(graphics, left, top);
            case STAFF -> drawStaff(graphics, left, top);

            case PRODUCT -> drawProduct(graphics, left, top);
            case RESTOCK -> drawRestock(graphics, left, top);
            case STAR -> drawStar(graphics, left, top);
        }
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
    }

    /**
     * Three layers: a border reaching 4 pixels past the panel on every side, a 20-pixel header
     * strip, then the body down to PANEL_HEIGHT. Later fills cover earlier ones.
     */
    private void drawPanel(GuiGraphicsExtractor graphics, int left, int top) {
        graphics.fill(left - 4, top - 4, left + this.imageWidth + 4, top + PANEL_HEIGHT + 4, 0xCCF6E6C8);
        graphics.fill(left, top, left + this.imageWidth, top + 20, 0xFFE0A85A);
        graphics.fill(left, top + 20, left + this.imageWidth, top + PANEL_HEIGHT, 0xFFFFF2D6);
    }

    private void drawHome(GuiGraphicsExtractor graphics, int left, int top) {
        graphics.text(this.font, Component.literal("收银电脑 · 主控台"), left + 8, top + 7, 0xFF402000, false);
        graphics.text(this.font, Component.literal("店主"), left + 16, top + 26, 0xFF806020, false);
        if (this.menu.bound()) {
            // 店主名超宽截断
            graphics.text(this.font, Component.literal(clipToWidth(this.menu.ownerName(), 60)), left + 52, top + 26, 0xFF303030, false);
            // 称号开关关闭时不显示烘焙等级名
            if (this.menu.bakerTitleVisible()) {
                graphics.text(this.font, Component.literal(clipToWidth(this.menu.bakerLevelName(), 60)), left + 52 + 60, top + 26, 0xFFB07020, false);
            }
        } else {
            graphics.text(this.font, Component.literal("未绑定"), left + 52, top + 26, 0xFF806020, false);
        }
        graphics.text(this.font, Component.literal("财富"), left + 16, top + 39, 0xFF806020, false);
        graphics.text(this.font, Component.literal("\uffe5" + formatMoney(this.menu.totalWealth())), left + 52, top + 39, 0xFF1E7A30, false);
        graphics.text(this.font, Component.literal("人气"), left + 16, top + 52, 0xFF806020, false);
        graphics.text(this.font, Component.literal(String.valueOf(this.menu.popularity())), left + 52, top + 52, 0xFFB03060, false);
        // An unbound register gets a hint row at top+65, just above the first row of navigation
        // buttons at top+70.
        if (!this.menu.bound()) {
            graphics.text(this.font, Component.literal("新手\uff1a先开【店铺详情】建店"), left + 16, top + 65, 0xFF9A8868, false);
        }
    }
/**
 * Shows the shop's growth tier from the menu's growth fields and previews its limits through
 * ShopGrowthFormula. An unbound register shows only a hint and returns early.
 */
private void drawStar(GuiGraphicsExtractor graphics, int left, int top) {
        // 店铺星级子页
        graphics.text(this.font, Component.literal("§0☆ 店铺星级"), left + 8, top + 6, 0xFF4A3018, false);
        if (!this.menu.bound()) {
            graphics.text(this.font, Component.literal("§7先建店后再来看星级"), left + 8, top + 30, 0xFF6A5028, false);
            return;
        }
        // Clamped to 0..5 because it sizes the five-slot star bar and indexes tierNames. For
        // example, a value of 7 draws five filled stars, and −1 draws none.
        int stars = Math.max(0, Math.min(5, this.menu.growthStarLevel()));
        int currentLevel = this.menu.growthCurrentLevel();
        long praise = this.menu.growthPraiseValue();
        long threshold = this.menu.growthPraiseThreshold();
        // 5 颗星
        StringBuilder starBar = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            // The first stars slots are filled and the rest hollow: stars = 3 gives three filled
            // stars followed by two hollow ones.
            starBar.append(i < stars ? "★" : "☆");
        }
        String starColor = stars >= 5 ? "§6" : "§e"; // 满星金色，否则黄色
        graphics.text(this.font, Component.literal(starColor + starBar), left + 44, top + 24, 0xFFB07020, false);

        graphics.text(this.font, Component.literal("§0星段内 §1Lv" + currentLevel + "§0/10"), left + 44, top + 38, 0xFF4A3018, false);

        // 赞美值进度条
        graphics.text(this.font, Component.literal("§8赞美"), left + 12, top + 58, 0xFF6A5028, false);
        String praiseText = praise + " / " + threshold;
        graphics.text(this.font, Component.literal("§6" + praiseText), left + 40, top + 58, 0xFFB07020, false);
        // 进度条(简易 fill)
        int barLeft = left + 12;
        int barTop = top + 72;
        int barW = 150;
        int barH = 8;
        graphics.fill(barLeft, barTop, barLeft + barW, barTop + barH, 0xFF3E2A18);
        // Skipped when threshold is 0 or negative, so there is no division by zero and the track
        // stays empty. The product is computed as a long before the cast and capped at barW, so
        // praise above threshold fills the bar exactly. Example: praise 30, threshold 120 gives
        // 150 × 30 / 120 = 37 pixels.
        if (threshold > 0) {
            int filled = (int) Math.min(barW, barW * praise / threshold);
            graphics.fill(barLeft, barTop, barLeft + filled, barTop + barH, 0xFFFFC44A);
        }
        // 边框
        graphics.fill(barLeft, barTop, barLeft + barW, barTop + 1, 0xFF806020);
        graphics.fill(barLeft, barTop + barH - 1, barLeft + barW, barTop + barH, 0xFF806020);

        // 称号 / 规格预览
        String[] tierNames = {"新手小店", "街坊小店", "社区人气", "城中名店", "金牌旗舰"};
        // In the true branch stars is already 1..5, so stars − 1 picks index 0..4. Zero stars
        // reuses the first name.
        String tierName = stars > 0 ? tierNames[Math.min(stars, 5) - 1] : "新手小店";
        graphics.text(this.font, Component.literal("§8当前称号"), left + 12, top + 90, 0xFF6A5028, false);
        String tierColor = stars >= 5 ? "§6" : "§2";
        graphics.text(this.font, Component.literal(tierColor + tierName), left + 62, top + 90, 0xFF1E7A30, false);

        // 当前可用上限预览
        int totalLevel = stars * 10 + currentLevel;
        int rackCap = com.pribevik.bakeries_sim.shop.growth.ShopGrowthFormula.rackLimit(totalLevel);
        int tableCap = com.pribevik.bakeries_sim.shop.growth.ShopGrowthFormula.coffeeTableLimit(totalLevel);
        int sofaCap = com.pribevik.bakeries_sim.shop.growth.ShopGrowthFormula.coffeeChairLimit(totalLevel);
        int guestCap = com.pribevik.bakeries_sim.shop.growth.ShopGrowthFormula.guestCapacity(totalLevel);
        graphics.text(this.font, Component.literal("§8货架/茶几/沙发上限"), left + 12, top + 104, 0xFF6A5028, false);
        graphics.text(this.font, Component.literal("§2" + rackCap + " §8· §2" + tableCap + " §8· §2" + sofaCap), left + 108, top + 104, 0xFF1E7A30, false);
        graphics.text(this.font, Component.literal("§8同时容客"), left + 12, top + 118, 0xFF6A5028, false);
        graphics.text(this.font, Component.literal("§2" + guestCap + " 人"), left + 58, top + 118, 0xFF1E7A30, false);
    }

    /**
     * Draws a window of STORE_VISIBLE_LINES rows from storeRows(). The row list, including all
     * text wrapping, is built again on every frame.
     */
    private void drawStore(GuiGraphicsExtractor graphics, int left, int top) {
        // 店铺子页: 只显示本店概况
        graphics.text(this.font, Component.literal("当前店铺"), left + 8, top + 7, 0xFF402000, false);
        graphics.fill(left + 8, top + 24, left + 168, top + 108, 0x33FFFFFF);
        graphics.fill(left + 8, top + 24, left + 168, top + 25, 0x33806020);
        graphics.fill(left + 8, top + 107, left + 168, top + 108, 0x33806020);
        List<StoreRow> rows = storeRows();
        // Re-clamped on each frame because storeLines may shrink while the screen is open, which
        // would otherwise leave start past the end.
        this.storeScroll = clampStoreScroll(this.storeScroll);
        int maxScroll = maxStoreScroll();
        int start = this.storeScroll;
        int end = Math.min(rows.size(), start + STORE_VISIBLE_LINES);
        int y = top + 30;
        for (int i = start; i < end; i++) {
            StoreRow row = rows.get(i);
            // Dividers are drawn just above the current y and do not move it on. The next text row
            // sits right under the line, while the divider still takes one of the five visible
            // slots.
            if (row.divider) {
                graphics.fill(left + 12, y - 2, left + this.imageWidth - 12, y - 1, 0xFFD8B477);
            } else {
                // Row height is fontSize plus 4, which gives 16 for ordinary rows and 18 for the
                // taller status rows.
                int lineHeight = row.fontSize + 4;
                if (row.highlight) {
                    // The highlight box is as wide as the row text plus a small margin, and as
                    // tall as the row's fontSize. Only status-name rows set highlight.
                    int nameW = font.width(row.text);
                    graphics.fill(left + 12, y - 2, left + 16 + nameW + 6, y + row.fontSize - 1, 0x33B07020);
                }
                graphics.text(this.font, Component.literal(row.text), left + row.indent, y, row.color, false);
                // Only D rows get a value. It is drawn at a fixed column 96 pixels from the panel
                // edge, in the row's own colour.
                if (row.value != null && !row.value.isEmpty()) {
                    graphics.text(this.font, Component.literal(row.value), left + 96, y, row.color, false);
                }
                y += lineHeight;
            }
        }
        drawStoreScrollBar(graphics, left, top, this.storeScroll, maxScroll, rows.size());
    }

    /**
     * The thumb is sized to the visible share, never less than 14 pixels, and placed at scroll ×
     * travel / maxScroll. Example: 10 rows with 5 visible give a thumb of 76 × 5 / 10 = 38, travel
     * 38 and maxScroll 5, so scroll 2 puts the thumb 2 × 38 / 5 = 15 pixels down.
     */
    private void drawStoreScrollBar(GuiGraphicsExtractor graphics, int left, int top, int scroll, int maxScroll, int totalLines) {
        if (maxScroll <= 0 || totalLines <= STORE_VISIBLE_LINES) return;
        int x = left + 162;
        int y = top + 28;
        int height = 76;
        graphics.fill(x, y, x + 4, y + height, 0x55A87840);
        int thumbHeight = Math.max(14, height * STORE_VISIBLE_LINES / Math.max(STORE_VISIBLE_LINES, totalLines));
        int travel = Math.max(1, height - thumbHeight);
        int thumbY = y + (scroll * travel / Math.max(1, maxScroll));
        graphics.fill(x, thumbY, x + 4, thumbY + thumbHeight, 0xAA704000);
    }

    /**
     * One drawn line of the store page: either text with an indent, a row-height base, a colour
     * and a highlight flag, or a divider. value is left non-final so storeRows can attach a
     * right-hand column to D rows after building the row.
     */
    private static final class StoreRow {
        final String text;
        final int indent;
        /**
         * Never passed to the font. It only sets the line spacing and the height of the highlight
         * box.
         */
        final int fontSize;
        final int color;
        final boolean highlight;
        final boolean divider;
        String value;

        private StoreRow(String text, int indent, int fontSize, int color, boolean highlight, boolean divider) {
            this.text = text;
            this.indent = indent;
            this.fontSize = fontSize;
            this.color = color;
            this.highlight = highlight;
            this.divider = divider;
        }

        /**
         * Builds a non-divider text row. The value column stays null unless the caller sets it.
         */
        static StoreRow text(String t, int indent, int fontSize, int color, boolean highlight) {
            return new StoreRow(t, indent, fontSize, color, highlight, false);
        }

        static StoreRow text(String t, int indent, int fontSize, int color, boolean highlight, boolean unused) {
            return new StoreRow(t, indent, fontSize, color, highlight, false);
        }

        /**
         * A divider row has empty text and sets only the divider flag, which is the only field
         * drawStore reads for it.
         */
        static StoreRow divider() {
            return new StoreRow("", 12, 12, 0, false, true);
        }
    }

    /**
     * Parses menu.storeLines() into rows. A line whose second character is '|' is tagged by its
     * first character, and the rest is the body. Any other line counts as untagged ('N') and goes
     * through the default branch. Null and empty lines are skipped.
     */
    private List<StoreRow> storeRows() {
        List<StoreRow> rows = new ArrayList<>();
        int COLOR_TITLE = 0xFF806020;
        int COLOR_BODY = 0xFF7A6A58;
        for (String line : this.menu.storeLines()) {
            if (line == null || line.isEmpty()) continue;
            // Needs at least two characters, so "X" alone is untagged. "D|Rent|120" gets tag D and
            // body "Rent|120".
            boolean tagged = line.length() >= 2 && line.charAt(1) == '|';
            char tag = tagged ? line.charAt(0) : 'N';
            String body = tagged ? line.substring(2) : line;
            switch (tag) {
                // A header adds a row and then a divider, so each header takes two scroll slots.
                case 'H' -> {
                    rows.add(StoreRow.text(body, 8, 12, COLOR_TITLE, false, false));
                    rows.add(StoreRow.divider());
                }
                // Splits the body at its first '|'. "Rent|120" gives label "Rent" and value "120".
                // With no '|', the whole body is the label and the value is empty.
                case 'D' -> {
                    int sep = body.indexOf('|');
                    String label = sep >= 0 ? body.substring(0, sep) : body;
                    String value = sep >= 0 ? body.substring(sep + 1) : "";
                    StoreRow r = StoreRow.text(label, 8, 12, COLOR_TITLE, false, false);
                    r.value = value;
                    rows.add(r);
                }
                // The name row is taller (14) and highlighted. The description is wrapped at 144
                // pixels and indented to 18, and each wrapped piece becomes its own row.
                case 'S' -> {
                    // 状态行: 名称高亮, 描述换行缩进
                    int sep = body.indexOf('|');
                    String name = sep >= 0 ? body.substring(0, sep) : body;
                    String desc = sep >= 0 ? body.substring(sep + 1) : "";
                    rows.add(StoreRow.text("状态:" + name, 8, 14, COLOR_TITLE, true, false));
                    if (!desc.isEmpty()) {
                        for (String dl : wrapLine(desc, 144)) {
                            rows.add(StoreRow.text(dl, 18, 12, COLOR_BODY, false, false));
                        }
                    }
                }
                // Untagged lines and unknown tags both come here; for an unknown tag, the tag and
                // '|' have already been stripped. Text is wrapped at 148 pixels.
                default -> {
                    for (String nl : wrapLine(body, 148)) {
                        rows.add(StoreRow.text(nl, 8, 12, COLOR_BODY, false, false));
                    }
                }
            }
        }
        return rows;
    }

    /**
     * Calls storeRows() again, so each clamp parses and wraps every store line once more.
     */
    private int maxStoreScroll() {
        return Math.max(0, storeRows().size() - STORE_VISIBLE_LINES);
    }

    private int clampStoreScroll(int value) {
        return Math.max(0, Math.min(maxStoreScroll(), value));
    }

    /**
     * Shows either an empty-state hint or a window of condensed staff entries at 11-pixel steps,
     * with a scroll bar and counter when there are more than six.
     */
    private void drawStaff(GuiGraphicsExtractor graphics, int left, int top) {
        graphics.text(this.font, Component.literal("员工"), left + 8, top + 7, 0xFF402000, false);
        List<String> staffDisplay = staffDisplayLines();
        int staffCount = staffDisplay.size();
        if (staffCount == 0) {
            graphics.text(this.font, Component.literal("暂无员工"), left + 16, top + 34, 0xFF402000, false);
            graphics.fill(left + 16, top + 47, left + this.imageWidth - 16, top + 48, 0xFFD8B477);
            graphics.text(this.font, Component.literal("请先雇佣一名见习店长。"), left + 16, top + 54, 0xFF7A6A58, false);
            graphics.text(this.font, Component.literal("点右下【雇佣店长】即可开始"), left + 16, top + 66, 0xFF9A4A00, false);
        } else {
            this.staffScroll = clampStaffScroll(this.staffScroll);
            int maxScroll = maxStaffScroll();
            int start = this.staffScroll;
            // Window end is capped by the count: with 8 staff and scroll 2, rows 2..7 are drawn.
            int end = Math.min(staffCount, start + STAFF_VISIBLE_LINES);
            int y = top + 30;
            int staffTextWidth = 138;
            for (int i = start; i < end; i++) {
                // The colour alternates by the absolute index i, so a given entry keeps its colour
                // while the list scrolls.
                graphics.text(this.font, Component.literal(clipToWidth(staffDisplay.get(i), staffTextWidth)), left + 12, y, i % 2 == 0 ? 0xFF303030 : 0xFF806020, false);
                y += 11;
            }
            drawStaffScrollBar(graphics, left, top, this.staffScroll, maxScroll, staffCount);
            if (staffCount > STAFF_VISIBLE_LINES) {
                // Range shown is 1-based: scroll 2 with 10 staff reads "3-8".
                String counter = "共 " + staffCount + " 人,显示 " + (start + 1) + "-" + end;
                graphics.text(this.font, Component.literal(counter), left + 12, top + 96, 0xFF806020, false);
            }
        }
    }

    /**
     * The menu sends two lines per staff member, and each pair is squeezed into one numbered entry
     * by composeStaffCompact, starting at 1. An empty list, or a first line starting with the
     * no-staff text, yields no entries, which drawStaff shows as its empty state.
     */
    private List<String> staffDisplayLines() {
        List<String> raw = this.menu.staffLines();
        if (raw.isEmpty() || (raw.get(0) != null && raw.get(0).startsWith("暂无员工"))) {
            return new ArrayList<>();
        }
        List<String> result = new ArrayList<>();
        // Integer division drops an unpaired last line: five raw lines give two entries.
        int staffCount = raw.size() / 2;
        for (int i = 0; i < staffCount; i++) {
            String headLine = raw.get(i * 2);
            String tailLine = (i * 2 + 1) < raw.size() ? raw.get(i * 2 + 1) : "";
            result.add(composeStaffCompact(i + 1, headLine, tailLine));
        }
        return result;
    }

    /**
     * Each call rebuilds the condensed list from the menu, so it always matches the current staff
     * lines.
     */
    private int maxStaffScroll() {
        return Math.max(0, staffDisplayLines().size() - STAFF_VISIBLE_LINES);
    }

    private int clampStaffScroll(int value) {
        return Math.max(0, Math.min(value, maxStaffScroll()));
    }

    /**
     * Same thumb maths as the store bar, over a 66-pixel track with 6 visible rows. Example: 12
     * entries give a thumb of 66 × 6 / 12 = 33, travel 33 and maxScroll 6, so scroll 3 puts it 16
     * pixels down.
     */
    private void drawStaffScrollBar(GuiGraphicsExtractor graphics, int left, int top, int scroll, int maxScroll, int totalLines) {
        if (maxScroll <= 0 || totalLines <= STAFF_VISIBLE_LINES) {
            return;
        }
        int x = left + 150;
        int y = top + 30;
        int height = 66;
        graphics.fill(x, y, x + 4, y + height, 0x55A87840);
        int thumbHeight = Math.max(14, height * STAFF_VISIBLE_LINES / Math.max(STAFF_VISIBLE_LINES, totalLines));
        int travel = Math.max(1, height - thumbHeight);
        int thumbY = y + (scroll * travel / Math.max(1, maxScroll));
        graphics.fill(x, thumbY, x + 4, thumbY + thumbHeight, 0xAA704000);
    }

    /**
     * Builds "n. name level status salary" from a head and tail line, split on whitespace. Empty
     * parts are left out. Example: head "# Ann12 Lv3" and tail "店#2 ... 薪120" give "1. Ann Lv3 2号店
     * 120".
     */
    private static String composeStaffCompact(int displayIndex, String headLine, String tailLine) {
        String head = headLine == null ? "" : headLine;
        String tail = tailLine == null ? "" : tailLine;
        String[] headTokens = head.split("\\s+");
        // Token 1 with trailing digits removed is the name, so "Ann12" becomes "Ann". A head with
        // fewer than two tokens falls back to the fixed manager label.
        String name = headTokens.length > 1 ? headTokens[1].replaceAll("\\d+$", "") : "店长";
        String level = headTokens.length > 2 ? headTokens[2] : "";
        String[] tailTokens = tail.split("\\s+");
        String rawStatus = tailTokens.length > 0 ? tailTokens[0] : "";
        String assignStatus;
        // "店#3" becomes "3号店". Both unassigned spellings map to one waiting label, and any other
        // status passes through unchanged.
        if (rawStatus.startsWith("店#")) {
            assignStatus = rawStatus.substring(2) + "号店";
        } else if (rawStatus.equals("未派") || rawStatus.equals("未指派")) {
            assignStatus = "待安排";
        } else {
            assignStatus = rawStatus;
        }
        // The last tail token is the salary, with a leading "薪" removed. When the tail has a
        // single token, that token is both the status and the salary.
        String salary = tailTokens.length > 0 ? tailTokens[tailTokens.length - 1] : "";
        if (salary.startsWith("薪")) {
            salary = salary.substring(1);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(displayIndex).append(". ");
        sb.append(name);
        if (!level.isEmpty()) {
            sb.append(' ').append(level);
        }
        if (!assignStatus.isEmpty()) {
            sb.append(' ').append(assignStatus);
        }
        if (!salary.isEmpty()) {
            sb.append(' ').append(salary);
        }
        return sb.toString();
    }

    /**
     * Draws the first product line as a header, then a 7-row window over the remaining lines,
     * wrapped to 140 pixels.
     */
    private void drawProduct(GuiGraphicsExtractor graphics, int left, int top) {
        graphics.text(this.font, Component.literal("商品销售"), left + 8, top + 7, 0xFF402000, false);
        graphics.text(this.font, Component.literal(productHeader()), left + 8, top + 25, 0xFF303030, false);
        List<String> lines = productDisplayLines();
        drawReadingPanel(graphics, left, top);
        int y = top + 42;
        // An empty body still shows the header and the reading panel, so the page never looks
        // blank.
        if (lines.isEmpty()) {
            graphics.text(this.font, Component.literal("暂无商品销售记录。"), left + 12, y, 0xFF806020, false);
            return;
        }
        this.productScroll = clampProductScroll(this.productScroll);
        int maxScroll = maxProductScroll();
        int start = this.productScroll;
        int end = Math.min(lines.size(), start + PRODUCT_PAGE_VISIBLE_LINES);
        {
            for (int i = start; i < end; i++) {
                String line = lines.get(i);
                int PRODUCT_TEXT_X = left + 10;
                int PRODUCT_TEXT_W = 140;
                int PRODUCT_TEXT_COLOR = 0xFF303030;
                // Each line is clipped again at 140 pixels after wrapping, because wrapped
                // continuation lines carry an added indent.
                String clipped = clipToWidth(line, PRODUCT_TEXT_W);
                graphics.text(this.font, Component.literal(clipped), PRODUCT_TEXT_X, y, PRODUCT_TEXT_COLOR, false);
                y += 12;
            }
            drawScrollBar(graphics, left, top, this.productScroll, maxScroll, lines.size());
        }
    }

    /**
     * Draws the first restock line as a header, then an 8-row window over the remaining lines
     * wrapped to 140 pixels, each coloured by restockLineColor.
     */
    private void drawRestock(GuiGraphicsExtractor graphics, int left, int top) {
        graphics.text(this.font, Component.literal("店铺详情"), left + 8, top + 7, 0xFF402000, false);
        graphics.text(this.font, Component.literal(restockHeader()), left + 8, top + 25, 0xFF5A2600, false);
        List<String> lines = restockDisplayLines();
        // 备货列表区域 [42,130], 可视 8 行
        graphics.fill(left + 8, top + 42, left + 168, top + 130, 0x33FFFFFF);
        graphics.fill(left + 8, top + 42, left + 168, top + 43, 0x33806020);
        graphics.fill(left + 8, top + 129, left + 168, top + 130, 0x33806020);
        // Two thin strips under the header separate it from the list area, which spans top+42 to
        // top+130.
        graphics.fill(left + 12, top + 38, left + 164, top + 40, 0xFF8A4A16);
        graphics.fill(left + 12, top + 40, left + 164, top + 41, 0xFFFFDFA0);
        int y = top + 48;
        if (lines.isEmpty()) {
            graphics.text(this.font, Component.literal("暂无备货任务。"), left + 12, y, 0xFF7A6A58, false);
            return;
        }
        this.restockScroll = clampRestockScroll(this.restockScroll);
        // Local window size. maxRestockScroll and drawRestockScrollBar use the same literal 8, so
        // all three must change together.
        int RESTOCK_VISIBLE_LINES = 8;
        int maxScroll = maxRestockScroll();
        int start = this.restockScroll;
        int end = Math.min(lines.size(), start + RESTOCK_VISIBLE_LINES);
        for (int i = start; i < end; i++) {
            String line = lines.get(i);
            // Blank lines advance only 7 pixels instead of 12 but still take one of the eight
            // slots, so a window containing blanks ends higher on the panel.
            if (line == null || line.isBlank()) {
                y += 7;
                continue;
            }
            graphics.text(this.font, Component.literal(line), left + 14, y, restockLineColor(line), false);
            y += 12;
        }
        drawRestockScrollBar(graphics, left, top, this.restockScroll, maxScroll, lines.size());
    }

    /**
     * Same thumb maths as the other bars, over an 82-pixel track from top+46 with 8 visible rows.
     */
    private void drawRestockScrollBar(GuiGraphicsExtractor graphics, int left, int top, int scroll, int maxScroll, int totalLines) {
        int visibleLines = 8;
        if (maxScroll <= 0 || totalLines <= visibleLines) {
            return;
        }
        int x = left + 162;
        int y = top + 46;
        int height = 82;
        graphics.fill(x, y, x + 4, y + height, 0x55A87840);
        int thumbHeight = Math.max(14, height * visibleLines / Math.max(visibleLines, totalLines));
        int travel = Math.max(1, height - thumbHeight);
        int thumbY = y + (scroll * travel / Math.max(1, maxScroll));
        graphics.fill(x, thumbY, x + 4, thumbY + thumbHeight, 0xAA704000);
    }

    /**
     * Picks the text colour from the line's leading words or keywords. Checks run in order and the
     * first match wins, so a line starting with the progress prefix gets that colour even if it
     * also holds a later keyword.
     */
    private int restockLineColor(String line) {
        String s = line.trim();
        // 按行首/关键词染色: 完成/进度/缺货提示/试卖/描述行/普通商品行
        if (s.startsWith("今日备货已完成")) return 0xFFD08A00;
        if (s.startsWith("备货进度")) return 0xFFE8502A;
        if (s.contains("还需补货")) return 0xFFE8502A;
        if (s.endsWith("今日试卖")) return 0xFFB86A00;
        if (s.startsWith("原料:") || s.contains("试卖备货") || s.contains("先别加做") || s.contains("库存充足") || s.startsWith("其他商品")) {
            return 0xFF7A6A58;
        }
        if (s.contains("不在") || s.contains("暂无")) return 0xFFE8502A;
        return 0xFF3A2A18;
    }

    /**
     * Background box for the product list, from top+36 to top+124, with thin lines at its top and
     * bottom edges.
     */
    private void drawReadingPanel(GuiGraphicsExtractor graphics, int left, int top) {
        graphics.fill(left + 8, top + 36, left + 168, top + 124, 0x33FFFFFF);
        graphics.fill(left + 8, top + 36, left + 168, top + 37, 0x33806020);
        graphics.fill(left + 8, top + 123, left + 168, top + 124, 0x33806020);
    }

    /**
     * Same thumb maths over an 82-pixel track from top+40 with 7 visible rows. Example: 14 lines
     * give a thumb of 82 × 7 / 14 = 41, travel 41 and maxScroll 7.
     */
    private void drawScrollBar(GuiGraphicsExtractor graphics, int left, int top, int scroll, int maxScroll, int totalLines) {
        if (maxScroll <= 0 || totalLines <= PRODUCT_PAGE_VISIBLE_LINES) return;
        int x = left + 162;
        int y = top + 40;
        int height = 82;
        graphics.fill(x, y, x + 4, y + height, 0x55A87840);
        int thumbHeight = Math.max(14, height * PRODUCT_PAGE_VISIBLE_LINES / Math.max(PRODUCT_PAGE_VISIBLE_LINES, totalLines));
        int travel = Math.max(1, height - thumbHeight);
        int thumbY = y + (scroll * travel / Math.max(1, maxScroll));
        graphics.fill(x, thumbY, x + 4, thumbY + thumbHeight, 0xAA704000);
    }

    // ==================== 商城子标签页 ====================
    private void drawShop(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        graphics.text(this.font, Component.literal("商城"), left + 8, top + 7, 0xFF402000, false);
        String subtitle = switch (shopTab) {
            case 1 -> "特供商品 (限时/限量)";
            case 2 -> "装饰商品 (店铺无限量)";
            default -> "PVE 精灵道具 / 经营";
        };
        graphics.text(this.font, Component.literal(subtitle), left + 8, top + 22, 0xFF806020, false);
        
        drawShopTabBar(graphics, left, top, mouseX, mouseY);

        // 3 列商品图标网格
        List<ShopEntry> entries = shopEntries();
        // These layout numbers are repeated in mouseClicked's item hit-test and must stay equal to
        // them, or clicks will land on the wrong slot.
        final int SLOT_SIZE = 18;
        final int SLOT_GAP = 10;
        final int COLS = 3;
        final int ROW_H = 32;
        int gridStartX = left + 47;
        int gridStartY = top + 36 + 10;
        int viewportTop = top + 42;
        int viewportBottom = top + 36 + 92;
        int scroll = shopTabScroll[shopTab];
        // Rounds up: the 11 regular entries fill (11 + 2) / 3 = 4 rows.
        int totalRows = (entries.size() + COLS - 1) / COLS;
        for (int idx = 0; idx < entries.size(); idx++) {
            int col = idx % COLS;
            int row = idx / COLS;
            int gx = gridStartX + col * (SLOT_SIZE + SLOT_GAP);
            // Rows move up 32 pixels per scroll step. With scroll 1, row 0 sits at gridStartY − 32
            // and row 1 at gridStartY.
            int gy = gridStartY + (row - scroll) * ROW_H;
            // A slot is skipped only when it lies wholly above top+42 or starts below top+128.
            // mouseClicked uses the same test so hidden slots cannot be bought.
            if (gy + SLOT_SIZE < viewportTop || gy > viewportBottom) continue;
            ShopEntry e = entries.get(idx);
            drawShopEntry(graphics, e, gx, gy, mouseX, mouseY);
        }
        // 滚动条
        if (totalRows > 2) {
            int barX = left + 168 - 6;
            int barY = viewportTop + 8;
            int barH = viewportBottom - viewportTop - 14;
            graphics.fill(barX, barY, barX + 4, barY + barH, 0x55A87840);
            int visibleRows = 2;
            int thumbH = Math.max(14, barH * visibleRows / totalRows);
            int maxScroll = Math.max(1, totalRows - visibleRows);
            int thumbY = barY + (scroll * (barH - thumbH) / maxScroll);
            graphics.fill(barX, thumbY, barX + 4, thumbY + thumbH, 0xAA704000);
        }
    }

    /**
     * Three 50-pixel tabs with 2-pixel gaps start at x offsets 8, 60 and 112. The active look
     * takes priority over hover, and hover over the normal look. mouseClicked copies this
     * geometry.
     */
    private void drawShopTabBar(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        // 二级 Tab: 常规/特供/装饰, 等宽排列于 y=top+33
        String[] tabs = {"常规", "特供", "装饰"};
        final int TAB_Y = top + 33;
        final int TAB_H = 11;
        final int TAB_START_X = left + 8;
        final int TAB_W = 50;
        final int TAB_GAP = 2;
        for (int i = 0; i < tabs.length; i++) {
            int tx = TAB_START_X + i * (TAB_W + TAB_GAP);
            boolean active = (shopTab == i);
            boolean hover = mouseX >= tx && mouseX < tx + TAB_W
                         && mouseY >= TAB_Y && mouseY < TAB_Y + TAB_H;
            int bg = active ? 0xFFC9A77A : (hover ? 0xFFA88860 : 0xFF8B6F47);
            int fg = active ? 0xFF402000 : (hover ? 0xFF201000 : 0xFFE6CCA0);
            graphics.fill(tx, TAB_Y, tx + TAB_W, TAB_Y + TAB_H, bg);
            graphics.fill(tx, TAB_Y, tx + TAB_W, TAB_Y + 1, 0xFF6E5535);
            graphics.fill(tx, TAB_Y + TAB_H - 1, tx + TAB_W, TAB_Y + TAB_H, active ? 0xFF6E5535 : 0xFF4A3A25);
            int tw = font.width(tabs[i]);
            graphics.text(this.font, Component.literal(tabs[i]), tx + (TAB_W - tw) / 2, TAB_Y + 2, fg, false);
        }
    }

    /** 根据当前 shopTab 返回对应条目 */
    private List<ShopEntry> shopEntries() {
        // Built fresh on every call, so the draw, click and wheel handlers each see the live data
        // for the selected tab.
        return switch (shopTab) {
            case 1 -> shopEntriesCustom();
            case 2 -> shopEntriesDecoration();
            default -> shopEntriesRegular();
        };
    }

    /**
     * Builds the special-offer tab from the client-side ShopCustomClientCache. A blank display
     * name falls back to the icon stack's hover name.
     */
    private List<ShopEntry> shopEntriesCustom() {
        List<ShopEntry> out = new ArrayList<>();
        for (com.pribevik.bakeries_sim.network.ShopCustomListPacket.Line line
                : com.pribevik.bakeries_sim.client.shop.ShopCustomClientCache.lines()) {
            String name = (line.displayName() != null && !line.displayName().isEmpty())
                ? line.displayName() : line.icon().getHoverName().getString();
            // A negative remaining count is shown as unlimited; otherwise the count is shown as
            // items left.
            String desc = line.remaining() < 0 ? "无限购" : "剩余 " + line.remaining() + " 件";
            // Copied into a local so each entry's click sends a purchase packet for its own key.
            String key = line.key();
            out.add(ShopEntry.item(name, line.icon(), desc, line.price(), null,
                () -> net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
                    new com.pribevik.bakeries_sim.network.BuyShopCustomItemPacket(key))));
        }
        return out;
    }

    /**
     * Builds the decoration tab from ShopDecorationRegistry. A new stack gets the entry's
     * component patch so that both the icon and the fallback hover name show it.
     */
    private List<ShopEntry> shopEntriesDecoration() {
        List<ShopEntry> out = new ArrayList<>();
        for (com.pribevik.bakeries_sim.shop.custom.ShopCustomEntry e
                : com.pribevik.bakeries_sim.shop.custom.ShopDecorationRegistry.entries()) {
            net.minecraft.world.item.ItemStack icon = new net.minecraft.world.item.ItemStack(e.item());
            icon.applyComponents(e.componentsPatch());
            String name = (e.displayName() != null && !e.displayName().isEmpty())
                ? e.displayName() : icon.getHoverName().getString();
            String key = e.key();
            out.add(ShopEntry.item(name, icon, "店铺装饰, 无限量摆放", e.price(), null,
                () -> net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
                    new com.pribevik.bakeries_sim.network.BuyShopDecorationItemPacket(key))));
        }
        return out;
    }

    /**
     * The fixed regular catalogue. List order sets the grid position, three entries per row.
     */
    private List<ShopEntry> shopEntriesRegular() {
        List<ShopEntry> list = new ArrayList<>();
        // —— 分店 / 主店消耗品 ——
        list.add(ShopEntry.item("分店许可证", new ItemStack(ModItems.BRANCH_LICENSE.get()),
            "用于在主店范围外创建新分店。\n越开越贵\uff0c每多一家 ×4。",
            this.menu.branchLicensePrice(), "permits", () -> net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(com.pribevik.bakeries_sim.network.BuyBranchLicensePacket.of(this.menu.pos()))));
        // The price is read from the packet class each time the list is built, rather than fixed
        // here like the entries below.
        list.add(ShopEntry.item("烘焙心得", new ItemStack(ModItems.BAKING_INSIGHT.get()),
            "使用后获得 10 点烘焙经验。",
            com.pribevik.bakeries_sim.network.BuyBakingInsightPacket.currentPrice(), null, () -> net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(com.pribevik.bakeries_sim.network.BuyBakingInsightPacket.of(this.menu.pos()))));
        // —— PVE 属性药剂 ——
        list.add(ShopEntry.item("属性药剂(小)", new ItemStack(ModItems.STAT_POTION_SMALL.get()),
            "右键精灵 = 综合净加 1~2 点(有几率平局无加)。\n商城价:500 RMB",
            500L, null, () -> net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(com.pribevik.bakeries_sim.network.BuyPveShopItemPacket.of("stat_potion_small"))));
        list.add(ShopEntry.item("属性药剂(大)", new ItemStack(ModItems.STAT_POTION_LARGE.get()),
            "右键精灵 = 综合净加 2~3 点(有几率平局无加)。\n商城价:1000 RMB",
            1000L, null, () -> net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(com.pribevik.bakeries_sim.network.BuyPveShopItemPacket.of("stat_potion_large"))));
        // —— 技能盒 ——
        list.add(ShopEntry.item("普通技能盒", new ItemStack(ModItems.SKILL_BOX_NOVICE.get()),
            "右键空气 = 开盒获得 1 个技能物品。\n普通 80% / 稀有 18% / 史诗 2%。\n技能物品右键精灵 = 学会。\n商城价：100 RMB",
            100L, null, () -> net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(com.pribevik.bakeries_sim.network.BuyPveShopItemPacket.of("skill_box_novice"))));
        list.add(ShopEntry.item("高级技能盒", new ItemStack(ModItems.SKILL_BOX_ADVANCED.get()),
            "右键空气 = 开盒获得 1 个技能物品。\n普通 30% / 稀有 50% / 史诗 18% / 传说 2%。\n技能物品右键精灵 = 学会。\n商城价：500 RMB",
            500L, null, () -> net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(com.pribevik.bakeries_sim.network.BuyPveShopItemPacket.of("skill_box_advanced"))));
        list.add(ShopEntry.item("终极技能盒", new ItemStack(ModItems.SKILL_BOX_ULTIMATE.get()),
            "右键精灵 = 必出传说技能。\n商城价：5000 RMB",
            5000L, null, () -> net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(com.pribevik.bakeries_sim.network.BuyPveShopItemPacket.of("skill_box_ultimate"))));
        // —— 挑战券 ——
        list.add(ShopEntry.item("挑战券·初级", new ItemStack(ModItems.CHALLENGE_TICKET_NOVICE.get()),
            "右键精灵 = 直接召唤普通 NPC 战斗。\n胜利给 EXP（按 NPC 等级 ×50）。\n商城价：100 RMB",
            100L, null, () -> net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(com.pribevik.bakeries_sim.network.BuyPveShopItemPacket.of("challenge_ticket_novice"))));
        list.add(ShopEntry.item("挑战券·中级", new ItemStack(ModItems.CHALLENGE_TICKET_INTERMEDIATE.get()),
            "右键精灵 = 直接召唤稀有 NPC 战斗。\n商城价：500 RMB",
            500L, null, () -> net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(com.pribevik.bakeries_sim.network.BuyPveShopItemPacket.of("challenge_ticket_intermediate"))));
        list.add(ShopEntry.item("挑战券·高级", new ItemStack(ModItems.CHALLENGE_TICKET_ADVANCED.get()),
            "右键精灵 = 直接召唤史诗 NPC 战斗。\n商城价：2000 RMB",
            2000L, null, () -> net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(com.pribevik.bakeries_sim.network.BuyPveShopItemPacket.of("challenge_ticket_advanced"))));
        list.add(ShopEntry.item("挑战券·大师", new ItemStack(ModItems.CHALLENGE_TICKET_MASTER.get()),
            "右键精灵 = 直接召唤传说 NPC 战斗。\n商城价：5000 RMB",
            5000L, null, () -> net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(com.pribevik.bakeries_sim.network.BuyPveShopItemPacket.of("challenge_ticket_master"))));
        return list;
    }

    /** 二级 Tab 商品条目 */
    private record ShopEntry(String name, ItemStack icon, String description,
                             long price, String holdingKey, Runnable onClick) {
        /**
         * Factory that passes every argument straight to the canonical constructor.
         */
        static ShopEntry item(String name, ItemStack icon, String desc, long price,
                              String holdingKey, Runnable onClick) {
            return new ShopEntry(name, icon, desc, price, holdingKey, onClick);
        }
    }

    /** 绘制商品小插槽背景 18×18: 外边框 + 底色 + 内阴影/高光 */
    private void drawShopSlotBg(GuiGraphicsExtractor graphics, int x, int y) {
        // 外边框
        graphics.fill(x, y, x + 18, y + 18, 0xFF8B6F47);
        // 底色
        graphics.fill(x + 1, y + 1, x + 17, y + 17, 0xFFC9A77A);
        // 顶/左内阴影
        graphics.fill(x + 1, y + 1, x + 17, y + 2, 0xFF6E5535);
        graphics.fill(x + 1, y + 1, x + 2, y + 17, 0xFF6E5535);
        // 右/底高光
        graphics.fill(x + 16, y + 1, x + 17, y + 17, 0xFFE6CCA0);
        graphics.fill(x + 1, y + 16, x + 17, y + 17, 0xFFE6CCA0);
    }

    /**
     * Draws one slot: background, icon, a compact price under it, an optional owned-count badge,
     * and a tooltip while the mouse is over the 18×18 square.
     */
    private void drawShopEntry(GuiGraphicsExtractor graphics, ShopEntry e, int gx, int gy, int mouseX, int mouseY) {
        // 插槽背景
        drawShopSlotBg(graphics, gx, gy);
        // 物品图标居中
        graphics.fakeItem(e.icon, gx + 1, gy + 1);
        // 价格标签(插槽下方), 紧凑写法 ¥500 / ¥1千 / ¥1.2万
        String priceTag = compactMoneyZh(e.price);
        int pw = font.width(priceTag);
        int slotCx = gx + 9;
        // Centred on the slot's middle column (gx + 9): a 20-pixel-wide tag starts 10 pixels left
        // of it.
        graphics.text(this.font, Component.literal(priceTag), slotCx - pw / 2, gy + 19, 0xFFE8502A, false);
        // 持有数 (仅许可证显示，右上角)
        if ("permits".equals(e.holdingKey) && this.menu.branchLicensePermits() > 0) {
            String tag = "x" + this.menu.branchLicensePermits();
            int tw = font.width(tag);
            graphics.pose().pushMatrix();
            graphics.pose().translate(0, 0);
            graphics.fill(gx + 18 - tw - 1, gy - 1, gx + 18, gy + 8, 0xC0000000);
            graphics.text(this.font, Component.literal(tag), gx + 18 - tw, gy, 0xFFFFFF66, true);
            graphics.pose().popMatrix();
        }
        // Tooltip hover
        if (mouseX >= gx && mouseX < gx + 18 && mouseY >= gy && mouseY < gy + 18) {
            List<Component> tip = new ArrayList<>();
            tip.add(Component.literal(e.name));
            // Each newline in the description becomes its own tooltip line, after the name and
            // before the full price and the click hint.
            for (String line : e.description.split("\\n")) {
                tip.add(Component.literal(line));
            }
            tip.add(Component.literal("价格:\u00a5" + formatMoney(e.price)));
            tip.add(Component.literal("点击购买"));
            graphics.setTooltipForNextFrame(font, tip, java.util.Optional.empty(), mouseX, mouseY);
        }
    }
    /**
     * The header strip is filled again after the panel with this page's own colour. The navigation
     * to the spirit screens comes from the buttons added in rebuildButtons.
     */
    private void drawSpirit(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        drawPanel(graphics, left, top);
        graphics.fill(left, top, left + this.imageWidth, top + 20, 0xFFD4A843);
        graphics.text(this.font, Component.literal("§6§l面包精灵中心"), left + this.imageWidth / 2 - 35, top + 6, 0xFF4A350C, false);
        graphics.text(this.font, Component.literal("§7点击下方按钮查看或领取你的面包精灵"), left + 12, top + 32, 0xFF404040, false);
    }

    private void drawComingSoon(GuiGraphicsExtractor graphics, int left, int top, String title, String desc) {
        graphics.text(this.font, Component.literal(title), left + 8, top + 7, 0xFF402000, false);
        int y = top + 44;
        for (String line : wrapLine(desc, 150)) {
            graphics.text(this.font, Component.literal(line), left + 12, y, 0xFF303030, false);
            y += 12;
        }
        graphics.text(this.font, Component.literal("点下方【返回】回主控台。"), left + 12, top + 90, 0xFF806020, false);
    }

    // ================================================================
    // Ranking / 排行榜页面
    // ================================================================

    /** 财富榜 → 通过 Tab0 渲染在 drawRankingWealth() */

    private void drawRanking(GuiGraphicsExtractor graphics, int left, int top) {
        // Tab 导航
        drawRankingTabs(graphics, left, top);
        // 根据当前 Tab 渲染对应内容
        switch (currentRankingTab) {
            case 0 -> drawRankingWealth(graphics, left, top);
            // The scroll field is passed by value; drawRankingGeneric stores the clamped value
            // back into the field for the active tab.
            case 1 -> drawRankingGeneric(graphics, left, top, popularityRanking, "全服人气榜", "人气", popularityScroll);
            case 2 -> drawRankingGeneric(graphics, left, top, combatRanking, "精灵战力榜", "战力", combatScroll);
            default -> drawRankingWealth(graphics, left, top);
        }
    }

    /**
     * The bar is 52 × 3 + 6 × 2 = 168 pixels wide, centred on the panel. mouseClicked repeats this
     * calculation to find which tab was clicked.
     */
    private void drawRankingTabs(GuiGraphicsExtractor graphics, int left, int top) {
        String[] labels = {"财富榜", "人气榜", "精灵战力"};
        int tabW = 52;
        int gap = 6;
        int totalW = tabW * 3 + gap * 2;
        int startX = left + (this.imageWidth - totalW) / 2;
        int y = top + 3;
        for (int i = 0; i < 3; i++) {
            int x = startX + i * (tabW + gap);
            boolean active = currentRankingTab == i;
            int bgColor = active ? 0xFF3A2210 : 0xFF5A3A20;
            int borderColor = active ? 0xFFFFC060 : 0xFF8A6238;
            int textColor = active ? 0xFFFFE0A0 : 0xFFD8B48A;
            // 背景
            graphics.fill(x, y, x + tabW, y + 14, bgColor);
            // 边框
            graphics.fill(x, y, x + tabW, y + 1, borderColor);
            graphics.fill(x, y + 13, x + tabW, y + 14, borderColor);
            graphics.fill(x, y, x + 1, y + 14, borderColor);
            graphics.fill(x + tabW - 1, y, x + tabW, y + 14, borderColor);
            // 文字居中
            String label = labels[i];
            int labelW = this.font.width(label);
            graphics.text(this.font, Component.literal(label),
                x + (tabW - labelW) / 2, y + 3, textColor, false);
        }
    }

    /**
     * The title row has three states: a rank when myRank is positive, a balance marked as
     * unranked, or a loading note when no reply has arrived. A table of up to seven rows follows.
     */
    private void drawRankingWealth(GuiGraphicsExtractor graphics, int left, int top) {
        // 我的排名显示在标题行右侧
        graphics.text(this.font, Component.literal("全服财富榜"), left + 8, top + 22, 0xFF402000, false);
        if (wealthRanking != null && wealthRanking.myRank() > 0) {
            String myInfo = "我的排名 #" + wealthRanking.myRank() + "  \uffe5" + formatMoney(wealthRanking.myBalance());
            int w = font.width(myInfo);
            graphics.text(this.font, Component.literal("§a" + myInfo), left + this.imageWidth - 8 - w, top + 22, 0xFF1E7A30, false);
        } else if (wealthRanking != null) {
            String myInfo = "我的余额 \uffe5" + formatMoney(wealthRanking.myBalance()) + "（未上榜）";
            int w = font.width(myInfo);
            graphics.text(this.font, Component.literal("§7" + myInfo), left + this.imageWidth - 8 - w, top + 22, 0xFF806020, false);
        } else {
            graphics.text(this.font, Component.literal("§7加载中..."), left + 90, top + 22, 0xFF806020, false);
        }

        // 表头：排名 / 玩家名
        int headerY = top + 36;
        graphics.text(this.font, Component.literal("§6排名"), left + 8, headerY, 0xFF402000, false);
        graphics.text(this.font, Component.literal("§6玩家"), left + 32, headerY, 0xFF402000, false);
        String balHdr = "§6余额";
        int balW = this.font.width(balHdr);
        graphics.text(this.font, Component.literal(balHdr), left + this.imageWidth - 8 - balW, headerY, 0xFF402000, false);
        // 分隔线
        graphics.fill(left + 8, headerY + 9, left + this.imageWidth - 8, headerY + 10, 0xFFD8B477);

        if (wealthRanking == null) {
            graphics.text(this.font, Component.literal("§7正在加载财富数据..."), left + 30, top + 60, 0xFF806020, false);
            return;
        }
        List<com.pribevik.bakeries_sim.economy.ranking.WealthRankingService.WealthEntry> topList = wealthRanking.topEntries();
        if (topList.isEmpty()) {
            graphics.text(this.font, Component.literal("§7暂无玩家财富数据"), left + 30, top + 60, 0xFF806020, false);
            return;
        }
        // Clamped here too because a new reply can shrink the list under an older offset.
        this.wealthScroll = clampWealthScroll(this.wealthScroll);
        int start = this.wealthScroll;
        int end = Math.min(topList.size(), start + WEALTH_VISIBLE_LINES);
        int y = top + 52;
        for (int i = start; i < end; i++) {
            var e = topList.get(i);
            int rank = i + 1;
            // Matched by UUID, so a player whose displayed name was truncated is still found.
            boolean isMe = myUuid != null && e.playerUuid().equals(myUuid);
            // 我的那一行加淡绿背景高亮
            if (isMe) graphics.fill(left + 8, y - 2, left + this.imageWidth - 8, y + 9, 0x553CB371);
            // Ranks 1 to 3 get their own colours; every later rank shares the default.
            int rankColor = rank == 1 ? 0xFFFFD700 : rank == 2 ? 0xFFC0C0C0 : rank == 3 ? 0xFFCD7F32 : 0xFF402000;
            graphics.text(this.font, Component.literal(rank + "."), left + 8, y, rankColor, false);
            String name = e.playerName();
            // Cut by character count, not by pixel width: a 14-character name shows its first 12
            // characters plus "...".
            if (name.length() > 12) name = name.substring(0, 12) + "...";
            graphics.text(this.font, Component.literal(name), left + 32, y, isMe ? 0xFF6A4226 : 0xFF303030, false);
            String bal = "\uffe5" + formatMoney(e.balance());
            int bw = this.font.width(bal);
            graphics.text(this.font, Component.literal(bal), left + this.imageWidth - 8 - bw, y, isMe ? 0xFF1E7A30 : 0xFF402000, false);
            y += 12;
        }
        // The counter appears only when the list overflows the seven-row window.
        if (topList.size() > WEALTH_VISIBLE_LINES) {
            String counter = "共 " + topList.size() + " 人，显示 " + (start + 1) + "-" + end;
            graphics.text(this.font, Component.literal("§7" + counter), left + 8, top + 128, 0xFF806020, false);
        }
    }
    // ---- Generic ranking (popularity / combat power) ----
    private void drawRankingGeneric(GuiGraphicsExtractor graphics, int left, int top,
            com.pribevik.bakeries_sim.network.GenericRankingPacket ranking, String title, String scoreLabel, int scroll) {
        graphics.text(this.font, Component.literal(title), left + 8, top + 22, 0xFF402000, false);
        if (ranking != null && ranking.myRank() > 0) {
            String myInfo = "\u6211\u7684\u6392\u540d #" + ranking.myRank() + "  " + ranking.myScore();
            int w = font.width(myInfo);
            graphics.text(this.font, Component.literal("\u00a7a" + myInfo), left + this.imageWidth - 8 - w, top + 22, 0xFF1E7A30, false);
        } else if (ranking != null) {
            String myInfo = "\u6211\u7684 " + scoreLabel + " " + ranking.myScore() + "\uFF08\u672A\u4E0A\u699C\uFF09";
            int w = font.width(myInfo);
            graphics.text(this.font, Component.literal("\u00a77" + myInfo), left + this.imageWidth - 8 - w, top + 22, 0xFF806020, false);
        } else {
            graphics.text(this.font, Component.literal("\u00a77\u52A0\u8F7D\u4E2D..."), left + 90, top + 22, 0xFF806020, false);
        }
        int headerY = top + 36;
        graphics.text(this.font, Component.literal("\u00a76\u6392\u540D"), left + 8, headerY, 0xFF402000, false);
        graphics.text(this.font, Component.literal("\u00a76\u73A9\u5BB6"), left + 32, headerY, 0xFF402000, false);
        String scoreHdr = "\u00a76" + scoreLabel;
        int scoreW = this.font.width(scoreHdr);
        graphics.text(this.font, Component.literal(scoreHdr), left + this.imageWidth - 8 - scoreW, headerY, 0xFF402000, false);
        graphics.fill(left + 8, headerY + 9, left + this.imageWidth - 8, headerY + 10, 0xFFD8B477);
        if (ranking == null) {
            graphics.text(this.font, Component.literal("\u00a77\u6B63\u5728\u52A0\u8F7D" + title + "\u6570\u636E..."), left + 30, top + 60, 0xFF806020, false);
            return;
        }
        List<com.pribevik.bakeries_sim.network.GenericRankingPacket.Entry> topList = ranking.topEntries();
        if (topList.isEmpty()) {
            graphics.text(this.font, Component.literal("\u00a77\u6682\u65E0" + title + "\u6570\u636E"), left + 30, top + 60, 0xFF806020, false);
            return;
        }
        // Clamped to the packet's list size and written back to the field for the active tab, so a
        // reply that shrinks the list also resets the stored offset.
        int maxScroll = Math.max(0, topList.size() - WEALTH_VISIBLE_LINES);
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        if (currentRankingTab == 1) popularityScroll = scroll;
        else if (currentRankingTab == 2) combatScroll = scroll;
        int start = scroll;
        int end = Math.min(topList.size(), start + WEALTH_VISIBLE_LINES);
        int y = top + 52;
        for (int i = start; i < end; i++) {
            var e = topList.get(i);
            int rank = i + 1;
            boolean isMe = myUuid != null && e.playerUuid().equals(myUuid);
            if (isMe) graphics.fill(left + 8, y - 2, left + this.imageWidth - 8, y + 9, 0x553CB371);
            int rankColor = rank == 1 ? 0xFFFFD700 : rank == 2 ? 0xFFC0C0C0 : rank == 3 ? 0xFFCD7F32 : 0xFF402000;
            graphics.text(this.font, Component.literal(rank + "."), left + 8, y, rankColor, false);
            String name = e.playerName();
            if (name.length() > 12) name = name.substring(0, 12) + "...";
            graphics.text(this.font, Component.literal(name), left + 32, y, isMe ? 0xFF6A4226 : 0xFF303030, false);
            // Scores go through NumberFormatUtil.formatWan, while the wealth list uses
            // formatMoney.
            String scoreStr = com.pribevik.bakeries_sim.util.NumberFormatUtil.formatWan(e.score());
            int bw = this.font.width(scoreStr);
            graphics.text(this.font, Component.literal(scoreStr), left + this.imageWidth - 8 - bw, y, isMe ? 0xFF1E7A30 : 0xFF402000, false);
            y += 12;
        }
        if (topList.size() > WEALTH_VISIBLE_LINES) {
            String counter = "\u5171 " + topList.size() + " \u4EBA\uFF0C\u663E\u793A " + (start + 1) + "-" + end;
            graphics.text(this.font, Component.literal("\u00a77" + counter), left + 8, top + 128, 0xFF806020, false);
        }
    }
    /**
     * Window size shared by all three ranking lists and by the ranking branch of mouseScrolled.
     */
    private static final int WEALTH_VISIBLE_LINES = 7;
    /**
     * A missing reply counts as an empty list, so the wealth arrows are not added before data
     * arrives.
     */
    private int maxWealthScroll() {
        if (wealthRanking == null) return 0;
        return Math.max(0, wealthRanking.topEntries().size() - WEALTH_VISIBLE_LINES);
    }

    private int clampWealthScroll(int value) {
        return Math.max(0, Math.min(value, maxWealthScroll()));
    }

    /**
     * Replaces the held packet and rebuilds the widgets, so the wealth arrows appear or disappear
     * to match the new list length.
     */
    private void onWealthRankingUpdate(com.pribevik.bakeries_sim.network.WealthRankingPacket packet) {
        wealthRanking = packet;
        BakeriesSimulation.LOGGER.info("[BakeriesSim] [WealthRanking] S2C received: topEntries={}, myRank={}, myBalance={}",
            packet.topEntries().size(), packet.myRank(), packet.myBalance());
        this.rebuildButtons();
    }

    /**
     * Stores the packet by kind, so arrival order does not matter. Any other kind leaves both
     * fields unchanged.
     */
    private void onGenericRankingUpdate(com.pribevik.bakeries_sim.network.GenericRankingPacket packet) {
        switch (packet.kind()) {
            case POPULARITY -> popularityRanking = packet;
            case COMBAT_POWER -> combatRanking = packet;
        }
        BakeriesSimulation.LOGGER.info("[BakeriesSim] [GenericRanking] S2C received: kind={} topEntries={} myRank={} myScore={}",
            packet.kind(), packet.topEntries().size(), packet.myRank(), packet.myScore());
        // Rebuilds the widgets just as the wealth handler does, so the layout is recomputed after
        // every reply.
        this.rebuildButtons();
    }

    /**
     * The handlers are static, so they are cleared on close and replies that arrive later do not
     * reach this instance.
     */
    @Override
    public void removed() {
        super.removed();
        com.pribevik.bakeries_sim.network.WealthRankingPacket.clearClientHandler();
        com.pribevik.bakeries_sim.network.GenericRankingPacket.clearClientHandler();
    }

    /**
     * Key-code shortcuts. On HOME the codes lead to the five sections; on the sub-pages they open
     * pages or scroll. Anything not handled goes to super.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (page == Page.HOME) {
            // 主页数字键: 1/S 店铺详情 · 2 商城 · 3 精灵 · 4 排行 · 5 员工
            if (event.key() == 49 || event.key() == 83) { switchPage(Page.STORE); return true; } // 1-S 店铺详情
            if (event.key() == 50) { switchPage(Page.SHOP); return true; } // 2 商城
            if (event.key() == 51) { switchPage(Page.SPIRIT); return true; } // 3 精灵
            if (event.key() == 52) { switchPage(Page.RANKING); return true; } // 4 排行
            if (event.key() == 53) { switchPage(Page.STAFF); return true; } // 5 员工
        } else {
            if (page == Page.STORE && event.key() == 54) { switchPage(Page.PRODUCT); return true; } // 6 商品
            if (page == Page.STORE && event.key() == 55) { switchPage(Page.RESTOCK); return true; } // 7 备货
            // On product, restock and store pages these codes scroll forward. Code 267 moves eight
            // lines and the others move one, through scrollCurrentText.
            if ((page == Page.PRODUCT || page == Page.RESTOCK || page == Page.STORE) && (event.key() == 264 || event.key() == 267 || event.key() == 78)) { scrollCurrentText(event.key() == 267 ? 8 : 1); return true; }
            if ((page == Page.PRODUCT || page == Page.RESTOCK || page == Page.STORE) && (event.key() == 265 || event.key() == 266 || event.key() == 80)) { scrollCurrentText(-(event.key() == 266 ? 8 : 1)); return true; }
            // On the staff page the paging key moves a whole window (six entries), and the others
            // move one.
            if (page == Page.STAFF && (event.key() == 264 || event.key() == 267)) { this.staffScroll = clampStaffScroll(this.staffScroll + (event.key() == 267 ? STAFF_VISIBLE_LINES : 1)); return true; }
            if (page == Page.STAFF && (event.key() == 265 || event.key() == 266)) { this.staffScroll = clampStaffScroll(this.staffScroll - (event.key() == 266 ? STAFF_VISIBLE_LINES : 1)); return true; }
        }
        // Keys not handled above, including those the base screen uses, go to the superclass.
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Lower-cased with Locale.ROOT so that 'S' and 's' act the same under any default locale.
        String key = event.codepointAsString().toLowerCase(java.util.Locale.ROOT);
        if (page == Page.HOME) {
            if (key.equals("1") || key.equals("s")) { switchPage(Page.STORE); return true; }
            if (key.equals("2")) { switchPage(Page.SHOP); return true; }
            if (key.equals("3")) { switchPage(Page.SPIRIT); return true; }
            if (key.equals("4")) { switchPage(Page.RANKING); return true; }
            if (key.equals("5")) { switchPage(Page.STAFF); return true; }
        } else {
            if (page == Page.STORE && key.equals("6")) { switchPage(Page.PRODUCT); return true; }
            if (page == Page.STORE && key.equals("7")) { switchPage(Page.RESTOCK); return true; }
            // Letter scrolling works only on the product and restock pages, one line per
            // keystroke.
            if ((page == Page.PRODUCT || page == Page.RESTOCK) && key.equals("n")) { scrollCurrentText(1); return true; }
            if ((page == Page.PRODUCT || page == Page.RESTOCK) && key.equals("p")) { scrollCurrentText(-1); return true; }
        }
        return super.charTyped(event);
    }

    /**
     * Three hit-tests for the left button (0) run before the base class passes the click to
     * widgets. Each consumes the event when it hits.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Catches clicks on the title toggle, sends the same request its own action would, and
        // returns true so the event stops here.
        if (page == Page.HOME && titleToggleButton != null && event.button() == 0) {
            double mx = event.x();
            double my = event.y();
            if (mx >= titleToggleButton.getX() && mx < titleToggleButton.getX() + titleToggleButton.getWidth()
                    && my >= titleToggleButton.getY() && my < titleToggleButton.getY() + titleToggleButton.getHeight()) {
                net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
                    com.pribevik.bakeries_sim.network.SetBakerTitleVisiblePacket.of(
                        this.menu.pos(), !this.menu.bakerTitleVisible()));
                return true;
            }
        }
        // Ranking Tab click detection (tab bar: y ~ top+3..top+17, each tab 52px wide, gap 6, same layout as drawRankingTabs)
        if (page == Page.RANKING && event.button() == 0) {
            double mx = event.x();
            double my = event.y();
            int y0 = topPos + 3;
            // Checks only the 14-pixel tab strip row, then finds the column using the same numbers
            // as drawRankingTabs.
            if (my >= y0 && my < y0 + 14) {
                int startX = leftPos + (this.imageWidth - (52 * 3 + 6 * 2)) / 2;
                for (int i = 0; i < 3; i++) {
                    int x0 = startX + i * (52 + 6);
                    if (mx >= x0 && mx < x0 + 52) {
                        // Changing tab does not reset any offset; each list keeps its own scroll
                        // value.
                        currentRankingTab = i;
                        BakeriesSimulation.LOGGER.info("[BakeriesSim] [Ranking] tab switched to {}", i);
                        return true;
                    }
                }
            }
        }
        // 商城 Tab + 商品点击检测
        if (page == Page.SHOP && event.button() == 0) {
            double mx = event.x();
            double my = event.y();
            // 二级 Tab 点击检测 (常规/特供/装饰)
            final int TAB_Y = topPos + 33;
            final int TAB_H = 11;
            final int TAB_START_X = leftPos + 8;
            final int TAB_W = 50;
            final int TAB_GAP = 2;
            if (my >= TAB_Y && my < TAB_Y + TAB_H) {
                for (int i = 0; i < 3; i++) {
                    int tx = TAB_START_X + i * (TAB_W + TAB_GAP);
                    if (mx >= tx && mx < tx + TAB_W) {
                        // Only the index changes; shopTabScroll keeps each tab's offset, so
                        // returning to a tab shows it where it was left.
                        if (shopTab != i) { shopTab = i; }
                        return true;
                    }
                }
            }
            // 商品图标点击检测
            List<ShopEntry> entries = shopEntries();
            final int SLOT_SIZE = 18;
            final int SLOT_GAP = 10;
            final int COLS = 3;
            final int ROW_H = 32;
            int gridStartX = leftPos + 47;
            int gridStartY = topPos + 36 + 10;
            int scroll = shopTabScroll[shopTab];
            for (int idx = 0; idx < entries.size(); idx++) {
                int col = idx % COLS;
                int row = idx / COLS;
                int gx = gridStartX + col * (SLOT_SIZE + SLOT_GAP);
                int gy = gridStartY + (row - scroll) * ROW_H;
                // 未绘制(滚出可视区)的格子不响应点击
                if (gy + SLOT_SIZE < topPos + 42 || gy > topPos + 128) continue;
                if (mx >= gx && mx < gx + SLOT_SIZE && my >= gy && my < gy + SLOT_SIZE) {
                    ShopEntry entry = entries.get(idx);
                    if (entry.onClick() != null) entry.onClick().run();
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * One step per wheel event, whatever its size. A negative scrollY moves forward (+1) and any
     * other value moves back.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (page == Page.PRODUCT || page == Page.RESTOCK || page == Page.STORE) {
            scrollCurrentText(scrollY < 0.0D ? 1 : -1);
            return true;
        }
        if (page == Page.STAFF) {
            this.staffScroll = clampStaffScroll(this.staffScroll + (scrollY < 0.0D ? 1 : -1));
            return true;
        }
        // Offset for the active tab only. For example, 11 entries make 4 rows and allow offsets
        // 0..2.
        if (page == Page.SHOP) {
            int entriesSize = shopEntries().size();
            final int COLS = 3;
            int totalRows = (entriesSize + COLS - 1) / COLS;
            int visibleRows = 2;
            int maxShopScroll = Math.max(0, totalRows - visibleRows);
            shopTabScroll[shopTab] = Math.max(0, Math.min(maxShopScroll, shopTabScroll[shopTab] + (scrollY < 0.0D ? 1 : -1)));
            return true;
        }
        // Ranking page scroll (Tab0=wealth, Tab1=popularity, Tab2=combat)
        if (page == Page.RANKING) {
            int delta = scrollY < 0.0D ? 1 : -1;
            switch (currentRankingTab) {
                case 0 -> wealthScroll = clampWealthScroll(wealthScroll + delta);
                // Uses the same clamp as drawRankingGeneric, and a missing packet counts as zero
                // entries.
                case 1 -> { int max = (popularityRanking == null) ? 0 : Math.max(0, popularityRanking.topEntries().size() - WEALTH_VISIBLE_LINES); popularityScroll = Math.max(0, Math.min(max, popularityScroll + delta)); }
                case 2 -> { int max = (combatRanking == null) ? 0 : Math.max(0, combatRanking.topEntries().size() - WEALTH_VISIBLE_LINES); combatScroll = Math.max(0, Math.min(max, combatScroll + delta)); }
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Chooses the offset from the page. Any page other than RESTOCK or STORE moves the product
     * offset, and callers only call this from product, restock or store pages.
     */
    private void scrollCurrentText(int delta) {
        if (page == Page.RESTOCK) {
            this.restockScroll = clampRestockScroll(this.restockScroll + delta);
        } else if (page == Page.STORE) {
            this.storeScroll = clampStoreScroll(this.storeScroll + delta);
        } else {
            this.productScroll = clampProductScroll(this.productScroll + delta);
        }
    }

    private int maxProductScroll() {
        return Math.max(0, productDisplayLines().size() - PRODUCT_PAGE_VISIBLE_LINES);
    }

    private String productHeader() {
        List<String> raw = this.menu.productLines();
        return raw.isEmpty() ? "本店" : raw.get(0);
    }

    /**
     * Skips the header at index 0 and wraps each remaining line to 140 pixels, so one long raw
     * line can become several display lines.
     */
    private List<String> productDisplayLines() {
        List<String> result = new ArrayList<>();
        List<String> raw = this.menu.productLines();
        for (int i = 1; i < raw.size(); i++) {
            result.addAll(wrapLine(raw.get(i), 140));
        }
        return result;
    }

    /** 中文换行禁则: 句尾标点不放在行首. */
    private boolean isTrailingPunct(char c) {
        return c=='。' || c=='，' || c=='、' || c=='；' || c=='：'
            || c=='！' || c=='？' || c=='）' || c=='」' || c=='』'
            || c=='”' || c=='.';
    }

    /**
     * Greedy width-based wrapping. Each pass keeps the longest prefix that fits, then starts the
     * next line with an indent: four spaces if the text began with two spaces, otherwise two.
     * Single punctuation marks left alone on a line are then joined to the line before.
     */
    private List<String> wrapLine(String value, int maxPixels) {
        String text = value == null ? "" : value;
        // Fast path: text that fits comes back as a single line, with no indent added.
        if (font.width(text) <= maxPixels) return List.of(text);
        String indent = text.startsWith("  ") ? "    " : "  ";
        List<String> lines = new ArrayList<>();
        String remaining = text;
        while (font.width(remaining) > maxPixels) {
            // Starts at 1 so each pass moves at least one character to the output, even when that
            // character alone is wider than the limit.
            int cut = 1;
            while (cut < remaining.length() && font.width(remaining.substring(0, cut + 1)) <= maxPixels) cut++;
            lines.add(remaining.substring(0, cut));
            // Leading whitespace is stripped before the indent is added, so continuation widths
            // include the indent.
            remaining = indent + remaining.substring(cut).stripLeading();
        }
        lines.add(remaining);
        // 后处理: 把孤立的句尾标点合并到前一行.
        // 例: ["...第二级。", "，"] → ["...第二级。，"].
        // 防止 wrapLine 按字符切分时把句尾标点单独拎到下一的行首.
        for (int i = lines.size() - 1; i >= 1; i--) {
            String cur = lines.get(i).strip();
            if (cur.length() == 1 && isTrailingPunct(cur.charAt(0))) {
                lines.set(i - 1, lines.get(i - 1) + cur);
                lines.remove(i);
            }
        }
        return lines;
    }

    private int clampProductScroll(int value) {
        return Math.max(0, Math.min(maxProductScroll(), value));
    }

    /**
     * Subtracts the same eight-row window that drawRestock uses.
     */
    private int maxRestockScroll() {
        return Math.max(0, restockDisplayLines().size() - 8);
    }

    private String restockHeader() {
        List<String> raw = this.menu.restockLines();
        return raw.isEmpty() ? "本店" : raw.get(0);
    }

    /**
     * Skips the header at index 0 and wraps the rest to 140 pixels, so blank raw lines come
     * through as empty display lines.
     */
    private List<String> restockDisplayLines() {
        List<String> result = new ArrayList<>();
        List<String> raw = this.menu.restockLines();
        for (int i = 1; i < raw.size(); i++) {
            result.addAll(wrapLine(raw.get(i), 140));
        }
        return result;
    }

    private int clampRestockScroll(int value) {
        return Math.max(0, Math.min(maxRestockScroll(), value));
    }

    private List<String> storeDisplayLines() {
        List<String> result = new ArrayList<>();
        for (String raw : this.menu.storeLines()) {
            result.addAll(wrapLine(raw, 140));
        }
        return result;
    }

    /**
     * Skips the first two overview lines and groups the rest in threes. Nine lines give pages of
     * indices 2-4, 5-7 and 8, which is three pages.
     */
    private List<List<String>> branchPages() {
        List<String> lines = this.menu.overviewLines();
        List<List<String>> pages = new ArrayList<>();
        int i = 2;
        while (i < lines.size()) {
            List<String> pageLines = new ArrayList<>();
            for (int j = 0; j < 3 && i < lines.size(); j++, i++) {
                pageLines.add(lines.get(i));
            }
            if (!pageLines.isEmpty()) pages.add(pageLines);
        }
        return pages;
    }

    private static int lineColor(String line, int index) {
        if (line != null && (line.contains("缺货") || line.contains("空") || line.contains("投诉") || line.contains("罚款"))) return 0xFF9A1F1F;
        return index == 0 ? 0xFF804000 : 0xFF303030;
    }

    /**
     * Keeps whole characters while they fit together with the width of the ellipsis, then appends
     * "...". Text that already fits is returned unchanged, and null becomes "".
     */
    private String clipToWidth(String value, int maxWidth) {
        if (value == null) return "";
        if (font.width(value) <= maxWidth) return value;
        int ellipsisWidth = font.width("...");
        StringBuilder sb = new StringBuilder();
        int used = 0;
        for (int i = 0; i < value.length(); i++) {
            String ch = String.valueOf(value.charAt(i));
            int w = font.width(ch);
            if (used + w + ellipsisWidth > maxWidth) break;
            sb.append(ch);
            used += w;
        }
        return sb.append("...").toString();
    }

    private static String compact(String value, int maxChars) {
        if (value != null && value.length() > maxChars) return value.substring(0, Math.max(0, maxChars - 1)) + "...";
        return value == null ? "" : value;
    }

    /**
     * Uses "%,d" with the default locale, so the grouping separator follows it: 1234567 becomes
     * "1,234,567" under an English locale.
     */
    private static String formatMoney(long value) {
        return String.format("%,d", value);
    }

    private static String compactMoney(long value) {
        String full = "\u00a5" + formatMoney(value);
        if (full.length() <= 12) return full;
        if (value >= 100_000_000L) return "\u00a5" + (value / 100_000_000L) + "亿+";
        if (value >= 10_000L) return "\u00a5" + (value / 10_000L) + "万+";
        return compact(full, 12);
    }

    /** 紧凑中文金额: ≥千用"千", ≥万用"万", ≥亿用"亿". 末尾 0 自动去掉. */
    private static String compactMoneyZh(long value) {
        if (value < 1_000L) return "\u00a5" + value;
        // Integer division truncates, so 1999 shows as one thousand.
        if (value < 10_000L) return "\u00a5" + (value / 1_000L) + "千";
        if (value < 100_000_000L) {
            double w = value / 10_000.0;
            String body;
            // Below 100,000 two decimals are kept and trailing zeros are trimmed: 12,345 gives
            // 1.2345, then "1.23", then ¥1.23万. 250,000 gives "25.0", trimmed to "25". From
            // 10,000,000 only whole units are shown.
            if (value < 100_000L) body = trimZeros(String.format(java.util.Locale.ROOT, "%.2f", w));
            else if (value < 10_000_000L) body = trimZeros(String.format(java.util.Locale.ROOT, "%.1f", w));
            else body = String.valueOf((long) w);
            return "\u00a5" + body + "万";
        }
        // Values from one hundred million up use one decimal: 150,000,000 gives "1.5", shown as
        // ¥1.5亿.
        double y = value / 100_000_000.0;
        String body = trimZeros(String.format(java.util.Locale.ROOT, "%.1f", y));
        return "\u00a5" + body + "亿";
    }

    /** 去掉小数末尾多余的 0, 然后是 '.' 也移除 */
    private static String trimZeros(String s) {
        if (!s.contains(".")) return s;
        // "1.50" becomes "1.5", and "2.00" becomes "2." and then "2". Strings without a '.' are
        // returned first, so "100" keeps its zeros.
        String t = s.replaceAll("0+$", "");
        if (t.endsWith(".")) t = t.substring(0, t.length() - 1);
        return t;
    }
    /**
     * Case-insensitive mapping from the menu's page id. Several aliases lead to PRODUCT and
     * RESTOCK, while null and unknown ids open HOME.
     */
    private static Page pageFromId(String id) {
        if (id == null) return Page.HOME;
        return switch (id.toLowerCase(Locale.ROOT)) {
            case "store" -> Page.STORE;
            case "shop" -> Page.SHOP;
            case "spirit" -> Page.SPIRIT;
            case "ranking" -> Page.RANKING;
            case "staff" -> Page.STAFF;
            case "product", "products", "report" -> Page.PRODUCT;
            case "restock", "todo", "prepare" -> Page.RESTOCK;
            default -> Page.HOME;
        };
    }

    /**
     * STAR has no id in pageFromId; it is reached only through the store page's button.
     */
    private enum Page {
        HOME,
        STORE,
        SHOP,
        SPIRIT,
        RANKING,
        STAFF,
        PRODUCT,
        RESTOCK,
        STAR
    }
}
