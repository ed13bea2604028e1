/*
 * Holds the persistent state of one shop: its owner, a bound cash-register position, an active
 * flag with per-rack-slot prices, running sales and reputation counters, handshake counters and a
 * fixed table of per-product sales entries. Sales come in through recordSale, which updates the
 * totals and files the sale under an "itemId:quality" key in the product table. The report methods
 * fold that table into per-item totals through productBusinessSnapshot to pick a best and a slow
 * seller, then build Chinese summary strings, restock task lists and production plans, some of
 * them checked against the current rack offers. serialize and deserialize write and read the same
 * keys, and deserialize rewrites old product keys that have no quality suffix.
 */
package com.pribevik.bakeries_sim.shop;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.quality.BreadQuality;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

/**
 * All mutators keep counters from wrapping by adding through safeAdd, and most counters are
 * clamped at zero both when changed and when read back from storage.
 */
public final class ShopBindingData implements ValueIOSerializable {
    /**
     * Number of rack price slots; slotPrice and setSlotPrice ignore indices outside
     * 0..RACK_SLOTS-1, and serialize writes one price key per slot.
     */
    public static final int RACK_SLOTS = 4;

    /**
     * Storage key names shared by serialize and deserialize; renaming any of them makes previously
     * saved values read back as their defaults.
     */
    private static final String KEY_OWNER = "owner";
    private static final String KEY_CASH_X = "cash_x";
    private static final String KEY_CASH_Y = "cash_y";
    private static final String KEY_CASH_Z = "cash_z";
    private static final String KEY_HAS_CASH = "has_cash";
    private static final String KEY_SHOP_ACTIVE = "shop_active";
    private static final String KEY_PRICE_PREFIX = "price_slot_";
    private static final String KEY_TOTAL_SALES_COUNT = "total_sales_count";
    private static final String KEY_TOTAL_SALES_RMB = "total_sales_rmb";
    private static final String KEY_LAST_SALE_GAME_TIME = "last_sale_game_time";
    private static final String KEY_LAST_SOLD_ITEM = "last_sold_item";
    private static final String KEY_LAST_SOLD_COUNT = "last_sold_count";
    private static final String KEY_COMPLAINT_COUNT = "complaint_count";
    private static final String KEY_FINE_RMB = "fine_rmb";
    private static final String KEY_EMPTY_LEAVE_COUNT = "empty_leave_count";
    private static final String KEY_ANGER_LEAVE_COUNT = "anger_leave_count";
    private static final String KEY_REPUTATION_RECOVERY_PROGRESS = "reputation_recovery_progress";
    private static final String KEY_LINGER_VISITS = "linger_visits";
    private static final String KEY_HANDSHAKE_SUCCESS = "handshake_success_count";
    private static final String KEY_HANDSHAKE_PENDING_PRAISE = "handshake_pending_praise";
    private static final String KEY_HANDSHAKE_POP_BONUS = "handshake_popularity_bonus";
    /**
     * Capacity of the per-product table; once all 24 entries are in use, a new product key evicts
     * the entry with the oldest last-sale time.
     */
    private static final int PRODUCT_STAT_SLOTS = 24;
    private static final String KEY_PRODUCT_STAT_ITEM_PREFIX = "product_stat_item_";
    private static final String KEY_PRODUCT_STAT_COUNT_PREFIX = "product_stat_count_";
    private static final String KEY_PRODUCT_STAT_RMB_PREFIX = "product_stat_rmb_";
    private static final String KEY_PRODUCT_STAT_LAST_TIME_PREFIX = "product_stat_last_time_";

    /**
     * Null means no owner; hasOwner and serialize both rely on that.
     */
    private UUID ownerUuid;
    private boolean hasCashRegister;
    private int cashX;
    private int cashY;
    private int cashZ;
    private boolean shopActive;
    /**
     * Price per rack slot, kept non-negative by setSlotPrice and cleared to zero whenever the shop
     * is deactivated.
     */
    private final long[] slotPrices = new long[RACK_SLOTS];
    private long totalSalesCount;
    private long totalSalesRmb;
    private long lastSaleGameTime;
    /**
     * Holds the plain item id of the latest sale without the quality suffix, unlike the keys in
     * productStatItems.
     */
    private String lastSoldItem = "";
    private long lastSoldCount;
    private long complaintCount;
    private long emptyLeaveCount;
    private long angerLeaveCount;
    private long fineRmb;
    private long reputationRecoveryProgress;
    private long lingerVisits;
    private long handshakeSuccessCount;
    private long handshakePendingPraise;
    private long handshakePopularityBonus;
    /**
     * Four parallel arrays: index i in each describes the same product entry, namely its
     * "itemId:quality" key, units sold, revenue and last-sale game time; a null, blank or
     * zero-count entry counts as free.
     */
    private final String[] productStatItems = new String[PRODUCT_STAT_SLOTS];
    private final long[] productStatCounts = new long[PRODUCT_STAT_SLOTS];
    private final long[] productStatRmb = new long[PRODUCT_STAT_SLOTS];
    private final long[] productStatLastTime = new long[PRODUCT_STAT_SLOTS];

    public UUID ownerUuid() { return ownerUuid; }
    /**
     * Owner binding is only a stored UUID; nothing here checks who is calling.
     */
    public boolean hasOwner() { return ownerUuid != null; }
    public void bindOwner(UUID ownerUuid) { this.ownerUuid = ownerUuid; }
    public void clearOwner() { ownerUuid = null; }

    public boolean hasCashRegister() { return hasCashRegister; }
    public int cashX() { return cashX; }
    public int cashY() { return cashY; }
    public int cashZ() { return cashZ; }

    /**
     * Setting the flag together with the coordinates lets readers use hasCashRegister to tell a
     * real bind at 0,0,0 from no bind.
     */
    public void bindCashRegister(int x, int y, int z) {
        hasCashRegister = true;
        cashX = x;
        cashY = y;
        cashZ = z;
    }

    /**
     * Coordinates go back to zero so a cleared register serializes the same as one never bound.
     */
    public void clearCashRegister() {
        hasCashRegister = false;
        cashX = 0;
        cashY = 0;
        cashZ = 0;
    }

    public boolean shopActive() { return shopActive; }

    /**
     * Shortcut for a full deactivation that also wipes the sales statistics.
     */
    public void setShopActive(boolean active) {
        setShopActive(active, false);
    }

    /**
     * Turning the shop on changes only the flag; turning it off always zeroes every slot price,
     * and wipes the statistics unless preserveDynamic is true.
     */
    public void setShopActive(boolean active, boolean preserveDynamic) {
        shopActive = active;
        if (!active) {
            for (int i = 0; i < slotPrices.length; i++) {
                slotPrices[i] = 0L;
            }
            resetSalesStats(preserveDynamic);
        }
    }

    /**
     * Out-of-range slots read as price 0 rather than throwing.
     */
    public long slotPrice(int slot) {
        if (slot < 0 || slot >= slotPrices.length) return 0L;
        return slotPrices[slot];
    }

    /**
     * Negative prices are stored as 0; out-of-range slots are ignored silently.
     */
    public void setSlotPrice(int slot, long price) {
        if (slot < 0 || slot >= slotPrices.length) return;
        slotPrices[slot] = Math.max(0L, price);
    }

    public long totalSalesCount() { return totalSalesCount; }
    public long totalSalesRmb() { return totalSalesRmb; }
    public long lastSaleGameTime() { return lastSaleGameTime; }
    public String lastSoldItem() { return lastSoldItem; }
    public long lastSoldCount() { return lastSoldCount; }
    public long complaintCount() { return complaintCount; }
    public long emptyLeaveCount() { return emptyLeaveCount; }

    /**
     * Delta may be negative; the count bottoms out at zero, e.g. 2 plus -5 gives 0.
     */
    public void addEmptyLeaveCount(long delta) {
        emptyLeaveCount = Math.max(0L, emptyLeaveCount + delta);
    }

    public long angerLeaveCount() { return angerLeaveCount; }

    public void addAngerLeaveCount(long delta) {
        angerLeaveCount = Math.max(0L, angerLeaveCount + delta);
    }

    public long fineRmb() { return fineRmb; }
    public long reputationRecoveryProgress() { return reputationRecoveryProgress; }
    public long lingerVisits() { return lingerVisits; }

    /**
     * Saturates at Long.MAX_VALUE instead of wrapping.
     */
    public void recordLingerVisit() {
        lingerVisits = safeAdd(lingerVisits, 1L);
    }

    public long handshakeSuccessCount() { return handshakeSuccessCount; }
    public long handshakePendingPraise() { return handshakePendingPraise; }
    /**
     * 旧存档的值可能含早期 safeAdd 问题遗留的溢出值，读取时超出范围则归零。
     */
    public long handshakePopularityBonus() {
        // The getter itself resets the stored value to zero when it lies outside plus or minus
        // 100000, so callers never see such a value, and the reset is saved by the next serialize.
        if (handshakePopularityBonus > 100_000 || handshakePopularityBonus < -100_000) {
            BakeriesSimulation.LOGGER.warn("[BakeriesSim] handshakePopularityBonus 污染值 {} 归零 (旧 safeAdd bug 遗留)", handshakePopularityBonus);
            handshakePopularityBonus = 0L;
        }
        return handshakePopularityBonus;
    }

    /**
     * Adds the caller's bonus as-is, with no praise accounting, unlike recordHandshakeSuccess.
     */
    public void mirrorHandshakePopularityBonus(int popularityBonus) {
        handshakePopularityBonus = safeAdd(handshakePopularityBonus, popularityBonus);
    }

    /**
     * Returns how many batches of 100 pending praises became due; for example, pending 99 plus
     * this call gives 100, so the method returns 1 and leaves 0 pending.
     */
    public int recordHandshakeSuccess(int popularityBonus) {
        handshakeSuccessCount = safeAdd(handshakeSuccessCount, 1L);
        handshakePopularityBonus = safeAdd(handshakePopularityBonus, popularityBonus);
        handshakePendingPraise = safeAdd(handshakePendingPraise, 1L);
        int praiseToFlush = 0;
        // A loop instead of a single check, so a larger stored backlog still flushes in whole
        // batches of 100.
        while (handshakePendingPraise >= 100L) {
            handshakePendingPraise -= 100L;
            praiseToFlush++;
        }
        return praiseToFlush;
    }

    /**
     * Each failed handshake costs a fixed 2 points of popularity bonus.
     */
    public void recordHandshakeFailure() {
        handshakePopularityBonus = safeAdd(handshakePopularityBonus, -2L);
    }

    /**
     * The penalty is applied through Math.abs so a caller passing either sign still lowers the
     * bonus; complaintCount is untouched by this overload.
     */
    public void recordComplaint(int popularityPenalty) {
        handshakePopularityBonus = safeAdd(handshakePopularityBonus, -Math.abs(popularityPenalty));
    }

    /**
     * Lists each product entry with sales as item name, quality label, units and revenue, joined
     * by " | ", or returns "none" when nothing has sold.
     */
    public String productSalesSummary() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < PRODUCT_STAT_SLOTS; i++) {
            String key = productStatItems[i];
            if (key == null || key.isBlank() || productStatCounts[i] <= 0L) continue;
            if (!sb.isEmpty()) sb.append(" | ");
            // The quality comes from the key suffix, and the name from the key with that suffix
            // stripped, so one item can appear once per quality tier.
            BreadQuality bq = BreadQuality.byId(statKeyQuality(key));
            sb.append(shortItemName(statKeyBaseItem(key)))
                    .append("（").append(bq.displayName()).append("）：").append(productStatCounts[i]).append("单 / ¥")
                    .append(productStatRmb[i]);
        }
        return sb.isEmpty() ? "none" : sb.toString();
    }

    /**
     * Returns "none" with no sales, a sample-too-small note under 3 units in total, and otherwise
     * the best seller plus either the slow seller or a no-slow-mover note.
     */
    public String productBusinessSummary() {
        ProductBusinessSnapshot snapshot = productBusinessSnapshot();
        if (snapshot.activeTypes() == 0) return "none";
        // The threshold of 3 total units is shared by the other report methods so they agree on
        // when a ranking is meaningful.
        if (snapshot.totalProductSales() < 3L) return "样本少，继续观察商品表现。";

        StringBuilder sb = new StringBuilder();
        sb.append("热卖：").append(shortItemName(snapshot.bestItem())).append(" ").append(snapshot.bestCount()).append("单");
        if (hasObviousSlowProduct(snapshot)) {
            sb.append("；慢销：").append(shortItemName(snapshot.slowItem())).append(" ").append(snapshot.slowCount()).append("单");
        } else {
            sb.append("；暂无明显滞销");
        }
        return sb.toString();
    }

    /**
     * 热卖/慢销条目；无明显慢销时 slowItem 与 slowName 为 null。
     */
    public record HotSlowSummary(String hotItem, String hotName, String slowItem, String slowName) {
        /**
         * A summary without a slow seller carries null slow fields, so hasSlow is the check
         * callers use.
         */
        public boolean hasSlow() { return slowItem != null && !slowItem.isBlank(); }
    }

    /**
     * Empty unless at least one product has sold, total units reach 3 and a best seller exists.
     */
    public Optional<HotSlowSummary> productHotSlow() {
        ProductBusinessSnapshot snapshot = productBusinessSnapshot();
        if (snapshot.activeTypes() == 0 || snapshot.totalProductSales() < 3L || !snapshot.hasBest()) {
            return Optional.empty();
        }
        String hotItem = snapshot.bestItem();
        String hotName = shortItemName(hotItem);
        String slowItem = null;
        String slowName = null;
        if (hasObviousSlowProduct(snapshot)) {
            slowItem = snapshot.slowItem();
            slowName = shortItemName(slowItem);
        }
        return Optional.of(new HotSlowSummary(hotItem, hotName, slowItem, slowName));
    }

    /**
     * Returns an empty string rather than a placeholder when there is too little data, which lets
     * productSalesReport skip its advice section.
     */
    public String productBusinessAdvice() {
        ProductBusinessSnapshot snapshot = productBusinessSnapshot();
        if (snapshot.activeTypes() == 0 || snapshot.totalProductSales() < 3L || !snapshot.hasBest()) return "";

        StringBuilder sb = new StringBuilder();
        sb.append(shortItemName(snapshot.bestItem())).append("卖得快，可以多备一点。");
        if (hasObviousSlowProduct(snapshot)) {
            sb.append("；").append(shortItemName(snapshot.slowItem())).append("动得慢，先少做一点试试。");
        }
        return sb.toString();
    }

    /**
     * Without offers every stock check reads 0, so the plan falls to the no-rack-data wording.
     */
    public String productProductionPlan() {
        return productProductionPlan(List.of());
    }

    /**
     * Stock figures come from readyStock, so only READY offers count, summed over all qualities of
     * the base item.
     */
    public String productProductionPlan(List<RackOfferInspector.SlotOffer> offers) {
        ProductBusinessSnapshot snapshot = productBusinessSnapshot();
        if (snapshot.activeTypes() == 0) return "暂无生产计划：先卖出几单再判断。";
        if (snapshot.totalProductSales() < 3L || !snapshot.hasBest()) {
            return "样本少，先每种少量备货，继续观察。";
        }

        String bestItem = snapshot.bestItem();
        String bestName = shortItemName(bestItem);
        // bestItem is a base id without quality suffix, matching the offer ids that readyStock
        // compares against.
        long bestStock = readyStock(offers, bestItem);
        StringBuilder sb = new StringBuilder();
        if (offers == null || offers.isEmpty()) {
            sb.append("生产计划：优先多做").append(bestName).append("，保持常备。");
        } else if (bestStock <= 0L) {
            sb.append("生产计划：先补").append(bestName).append("，可卖位现在没有热卖款。");
        } else if (bestStock <= 2L) {
            sb.append("生产计划：").append(bestName).append("只剩 ").append(bestStock).append(" 个，优先补到 4 个左右。");
        } else {
            sb.append("生产计划：").append(bestName).append("库存还够，下一炉继续优先安排。");
        }

        if (hasObviousSlowProduct(snapshot)) {
            String slowItem = snapshot.slowItem();
            String slowName = shortItemName(slowItem);
            long slowStock = readyStock(offers, slowItem);
            sb.append("；");
            // The slow seller is told to hold off only when rack data exists and more than 2 READY
            // units remain; otherwise it gets a small trial batch.
            if (offers != null && !offers.isEmpty() && slowStock > 2L) {
                sb.append(slowName).append("还剩 ").append(slowStock).append(" 个，先别加量。");
            } else {
                sb.append(slowName).append("动得慢，先少做一点，只保留少量试卖。");
            }
        } else if (snapshot.activeTypes() >= 2) {
            sb.append("；其他商品先维持少量轮换。");
        }
        return sb.toString();
    }

    /**
     * Builds display lines for a restock checklist; the lines are ordered for the player to read,
     * not parsed.
     */
    public List<String> productRestockTasks(List<RackOfferInspector.SlotOffer> offers) {
        ProductBusinessSnapshot snapshot = productBusinessSnapshot();
        if (snapshot.activeTypes() == 0) {
            return List.of("先准备少量招牌商品，卖出几单后再生成备货任务。");
        }
        if (snapshot.totalProductSales() < 3L || !snapshot.hasBest()) {
            return List.of("样本少：每种先备 1～2 个，继续观察。", "成交满 3 单后再调整重点商品。");
        }

        String bestItem = snapshot.bestItem();
        String bestName = shortItemName(bestItem);
        long bestStock = readyStock(offers, bestItem);
        // Target stock for the best seller; the shortfall line reports target minus current, e.g.
        // 1 in stock gives "needs 3".
        long targetHotStock = 4L;
        List<String> tasks = new ArrayList<>();
        // With no offer list the hot item is treated as having 0 stock, giving the same three
        // lines as an empty rack.
        if (offers == null || offers.isEmpty()) {
            tasks.add(bestName + "：库存 0 / " + targetHotStock);
            tasks.add("还需补货 " + targetHotStock + " 个");
            tasks.add("原料：" + materialHint(bestItem));
        } else if (bestStock <= 0L) {
            tasks.add(bestName + "：库存 0 / " + targetHotStock);
            tasks.add("还需补货 " + targetHotStock + " 个");
            tasks.add("原料：" + materialHint(bestItem));
        } else if (bestStock < targetHotStock) {
            tasks.add(bestName + "：库存 " + bestStock + " / " + targetHotStock);
            tasks.add("还需补货 " + (targetHotStock - bestStock) + " 个");
            tasks.add("原料：" + materialHint(bestItem));
        } else {
            tasks.add(bestName + "：库存 " + bestStock + " / " + targetHotStock);
            tasks.add("库存充足，下一炉继续优先");
        }

        if (hasObviousSlowProduct(snapshot)) {
            String slowItem = snapshot.slowItem();
            String slowName = shortItemName(slowItem);
            long slowStock = readyStock(offers, slowItem);
            // Blank strings act as visual separators between the hot-item block and the slow or
            // other-items block.
            tasks.add("");
            tasks.add(slowName + "：今日试卖");
            if (offers != null && !offers.isEmpty() && slowStock > 2L) {
                tasks.add("先别加做，卖到 1～2 个再补");
            } else {
                tasks.add("试卖备货：1～2 个");
            }
        } else if (snapshot.activeTypes() >= 2) {
            tasks.add("");
            tasks.add("其他商品：先各保留 1～2 个");
        }
        // Returned as an immutable copy so callers cannot change the list.
        return List.copyOf(tasks);
    }

    /**
     * 商品报表：按品类汇总销量与金额，附带洞察与建议，不截断。
     */
    public String productSalesReport() {
        // The snapshot is built first only to tag the hot and slow rows; the rows themselves are
        // totalled again below per base item across qualities.
        ProductBusinessSnapshot snapshot = productBusinessSnapshot();
        if (snapshot.activeTypes() == 0) return "暂无商品销售记录。";
        StringBuilder sb = new StringBuilder();
        sb.append("商品报表:");
        // LinkedHashMap keeps rows in the order their first entry appears in the product table.
        LinkedHashMap<String, long[]> agg = new LinkedHashMap<>();
        for (int i = 0; i < PRODUCT_STAT_SLOTS; i++) {
            String item = productStatItems[i];
            long count = productStatCounts[i];
            if (item == null || item.isBlank() || count <= 0L) continue;
            String base = statKeyBaseItem(item);
            long[] v = agg.computeIfAbsent(base, k -> new long[]{0L, 0L});
            v[0] = safeAdd(v[0], count);
            v[1] = safeAdd(v[1], productStatRmb[i]);
        }
        boolean first = true;
        for (Map.Entry<String, long[]> e : agg.entrySet()) {
            String item = e.getKey();
            long count = e.getValue()[0];
            long rmb = e.getValue()[1];
            if (!first) sb.append(" | ");
            first = false;
            sb.append(shortItemName(item)).append(" ").append(count).append("单")
                .append("/¥").append(rmb);
            // Integer average per unit; e.g. 3 units for ¥10 shows an average of ¥3, and an
            // average that rounds to 0 is left out.
            long avg = rmb / Math.max(1L, count);
            if (avg > 0L) sb.append("/均¥").append(avg);
            // The hot tag needs at least 3 total units; the slow tag is only checked for rows not
            // already tagged hot.
            if (item.equals(snapshot.bestItem()) && snapshot.totalProductSales() >= 3L) {
                sb.append("/热卖");
            } else if (hasObviousSlowProduct(snapshot) && item.equals(snapshot.slowItem())) {
                sb.append("/慢动");
            }
        }
        // Appends the summary and, when not blank, the advice, so the report repeats what those
        // methods return.
        sb.append(";洞察:").append(productBusinessSummary());
        String advice = productBusinessAdvice();
        if (!advice.isBlank()) sb.append(";建议:").append(advice);
        return sb.toString();
    }

    /**
     * 余料按档位拆分：每品类单独列出各 quality 库存，仅列库存>0 的档位。
     * 只统计 READY / NO_PRICE 状态的槽。
     */
    public List<String> productRestockByQuality(List<RackOfferInspector.SlotOffer> offers) {
        // Reports current rack stock, not sales; unlike readyStock this counts both READY and
        // NO_PRICE offers.
        if (offers == null || offers.isEmpty()) return List.of("货架上暂无可卖商品。");
        LinkedHashMap<String, long[]> grouped = new LinkedHashMap<>();
        for (RackOfferInspector.SlotOffer offer : offers) {
            if (offer.itemId() == null || offer.count() <= 0) continue;
            if (offer.state() != RackOfferInspector.OfferState.READY
                    && offer.state() != RackOfferInspector.OfferState.NO_PRICE) continue;
            String base = offer.itemId().toString();
            // Out-of-range quality ids are clamped into 0..4 so they index the five-element row
            // without throwing.
            int q = Math.max(0, Math.min(4, offer.qualityId()));
            long[] qrows = grouped.computeIfAbsent(base, k -> new long[5]);
            qrows[q] = safeAdd(qrows[q], offer.count());
        }
        if (grouped.isEmpty()) return List.of("货架上暂无可卖商品。");
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, long[]> e : grouped.entrySet()) {
            String name = shortItemName(e.getKey());
            long[] qrows = e.getValue();
            // Qualities are listed from id 0 to 4, and tiers with no stock are skipped.
            for (int q = 0; q < 5; q++) {
                if (qrows[q] <= 0L) continue;
                BreadQuality bq = BreadQuality.byId(q);
                lines.add(name + "（" + bq.displayName() + "）：库存 " + qrows[q]);
            }
        }
        return List.copyOf(lines);
    }

    /**
     * 销售简报用：按品类+档位输出销量条目，仅列出有销量的格子。
     */
    public List<String> productSalesByQuality() {
        // Each item gets a 5-by-2 table indexed by quality, holding units and revenue.
        LinkedHashMap<String, long[][]> grouped = new LinkedHashMap<>();
        for (int i = 0; i < PRODUCT_STAT_SLOTS; i++) {
            String key = productStatItems[i];
            long count = productStatCounts[i];
            if (key == null || key.isBlank() || count <= 0L) continue;
            String base = statKeyBaseItem(key);
            // statKeyQuality only returns 0..4, so it is always a valid row index.
            int q = statKeyQuality(key);
            long[][] qrows = grouped.computeIfAbsent(base, k -> new long[5][2]);
            qrows[q][0] = safeAdd(qrows[q][0], count);
            qrows[q][1] = safeAdd(qrows[q][1], productStatRmb[i]);
        }
        if (grouped.isEmpty()) return List.of("暂无商品销售记录。");
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, long[][]> e : grouped.entrySet()) {
            String name = shortItemName(e.getKey());
            long[][] qrows = e.getValue();
            for (int q = 0; q < 5; q++) {
                if (qrows[q][0] <= 0L) continue;
                BreadQuality bq =
                        BreadQuality.byId(q);
                lines.add(name + "（" + bq.displayName() + "）：" + qrows[q][0] + "单 / ¥" + qrows[q][1]);
            }
        }
        return List.copyOf(lines);
    }

    /**
     * Builds the ranking every report uses: per base item it sums units and keeps the latest
     * last-sale time, then scans items in table order to pick the most and the fewest units sold.
     */
    private ProductBusinessSnapshot productBusinessSnapshot() {
        /*
         * 按品类（剥离档位后缀）聚合销量，多槽同品类累加。productStatItems 持有
         * "种类:档位" 形式的复合 key（makeStatKey 拼装），先 statKeyBaseItem 归一化再聚合，
         * 避免 bestItem/slowItem 带上 ":N" 后缀。
         */
        Map<String, long[]> agg = new LinkedHashMap<>();
        long totalProductSales = 0L;
        for (int i = 0; i < PRODUCT_STAT_SLOTS; i++) {
            String key = productStatItems[i];
            long count = productStatCounts[i];
            if (key == null || key.isBlank() || count <= 0L) continue;
            String base = statKeyBaseItem(key);
            long[] v = agg.computeIfAbsent(base, k -> new long[]{0L, 0L});
            v[0] = safeAdd(v[0], count);
            // The per-item time is the newest among its quality entries and is used only to break
            // ties in the ranking.
            v[1] = Math.max(v[1], productStatLastTime[i]);
            totalProductSales = safeAdd(totalProductSales, count);
        }

        // Sentinels of -1 and Long.MAX_VALUE make the first item win both comparisons, so with one
        // item it is both best and slow.
        String bestItem = null;
        long bestCount = -1L;
        long bestTime = -1L;
        String slowItem = null;
        long slowCount = Long.MAX_VALUE;
        long slowTime = Long.MAX_VALUE;
        for (Map.Entry<String, long[]> e : agg.entrySet()) {
            long count = e.getValue()[0];
            long time = e.getValue()[1];
            // On equal units the item sold more recently wins best; e.g. two items with 5 units
            // each, last sold at times 100 and 200, gives the one at 200.
            if (count > bestCount || count == bestCount && time > bestTime) {
                bestItem = e.getKey();
                bestCount = count;
                bestTime = time;
            }
            // On equal units the item sold longer ago counts as slow, the mirror of the
            // best-seller tie-break.
            if (count < slowCount || count == slowCount && time < slowTime) {
                slowItem = e.getKey();
                slowCount = count;
                slowTime = time;
            }
        }

        // Counts fall back to 0 when the table is empty, so callers can read them without checking
        // the sentinels.
        return new ProductBusinessSnapshot(
                bestItem,
                bestCount < 0L ? 0L : bestCount,
                slowItem,
                slowCount == Long.MAX_VALUE ? 0L : slowCount,
                agg.size(),
                totalProductSales
        );
    }

    /**
     * A product counts as obviously slow only when at least two items sold, it is not the best
     * seller, and it sold at most half as much; e.g. best 10 with slow 5 qualifies, slow 6 does
     * not.
     */
    private boolean hasObviousSlowProduct(ProductBusinessSnapshot snapshot) {
        return snapshot.activeTypes() >= 2
                && snapshot.slowItem() != null
                && !snapshot.slowItem().equals(snapshot.bestItem())
                && snapshot.slowCount() * 2L <= snapshot.bestCount();
    }

    /**
     * Returns 0 for a null or empty offer list or a blank id; matching compares
     * offer.itemId().toString() with the base item id exactly.
     */
    private static long readyStock(List<RackOfferInspector.SlotOffer> offers, String itemId) {
        if (offers == null || offers.isEmpty() || itemId == null || itemId.isBlank()) return 0L;
        long stock = 0L;
        for (RackOfferInspector.SlotOffer offer : offers) {
            // Only READY offers count as sellable stock here; offers in other states and offers
            // with no item id are skipped.
            if (offer.state() != RackOfferInspector.OfferState.READY || offer.itemId() == null) continue;
            if (itemId.equals(offer.itemId().toString())) stock = safeAdd(stock, offer.count());
        }
        return stock;
    }

    /**
     * Intermediate result passed between productBusinessSnapshot and the report methods; bestItem
     * and slowItem are base item ids without the quality suffix.
     */
    private record ProductBusinessSnapshot(
            String bestItem,
            long bestCount,
            String slowItem,
            long slowCount,
            int activeTypes,
            long totalProductSales
    ) {
        boolean hasBest() {
            return bestItem != null && !bestItem.isBlank();
        }
    }

    /**
     * Every complaint resets progress toward recovery, and only positive fines are added to
     * fineRmb.
     */
    public void recordComplaint(long fine) {
        complaintCount = safeAdd(complaintCount, 1L);
        reputationRecoveryProgress = 0L;
        if (fine > 0L) {
            fineRmb = safeAdd(fineRmb, fine);
        }
    }

    /**
     * Returns true when this sale clears one complaint; e.g. with requiredSales 3 and 2
     * complaints, the third call drops complaints to 1 and resets progress to 0.
     */
    public boolean recordReputationRecoverySale(long requiredSales) {
        if (complaintCount <= 0) {
            reputationRecoveryProgress = 0L;
            return false;
        }
        // A requiredSales of zero or below is treated as 1, so each sale would clear a complaint.
        long required = Math.max(1, requiredSales);
        reputationRecoveryProgress = safeAdd(reputationRecoveryProgress, 1L);
        if (reputationRecoveryProgress >= required) {
            complaintCount = Math.max(0L, complaintCount - 1L);
            reputationRecoveryProgress = 0L;
            return true;
        }
        return false;
    }

    /**
     * Sales recorded without an item id only move the shop totals, not the per-product table.
     */
    public void recordSale(long count, long rmb, long gameTime) {
        recordSale(count, rmb, gameTime, null);
    }

    /**
     * Defaults to quality 0, so such sales land in the "itemId:0" entry.
     */
    public void recordSale(long count, long rmb, long gameTime, Identifier itemId) {
        recordSale(count, rmb, gameTime, itemId, 0);
    }

    /**
     * 带品质 id 的销售记录：复合 key 让同品类不同档位独立统计。
     * 不带品质的调用默认记入 quality=0（普通）档。
     */
    public void recordSale(long count, long rmb, long gameTime, Identifier itemId, int qualityId) {
        // Sales with no units or no revenue are ignored entirely, free ones included.
        if (count <= 0L || rmb <= 0L) return;
        totalSalesCount = safeAdd(totalSalesCount, count);
        totalSalesRmb = safeAdd(totalSalesRmb, rmb);
        // Negative game times are stored as 0; the same clamped time is passed on as the product
        // entry's last-sale time.
        lastSaleGameTime = Math.max(0L, gameTime);
        // lastSoldItem gets the plain id, while the table gets the id with the quality suffix.
        if (itemId != null) {
            lastSoldItem = itemId.toString();
            lastSoldCount = count;
            recordProductSale(makeStatKey(itemId.toString(), qualityId), count, rmb, lastSaleGameTime);
        }
    }

    /**
     * Looks up the entry in three steps: the existing entry for this key, then a free entry, then
     * evicting the entry with the oldest sale.
     */
    private void recordProductSale(String itemId, long count, long rmb, long gameTime) {
        if (itemId == null || itemId.isBlank()) return;
        int slot = findProductStatSlot(itemId);
        // A free entry may still hold an old key with zero count; the key is overwritten below and
        // the counters keep adding from zero.
        if (slot < 0) slot = findReusableProductStatSlot();
        // 槽位用满时挤掉最久未售出的一格，并清空其旧数据
        if (slot < 0) {
            // The evicted entry's units are dropped from the table but stay in totalSalesCount,
            // where qualityWeightedSalesCount counts them unweighted.
            slot = oldestProductStatSlot();
            productStatCounts[slot] = 0L;
            productStatRmb[slot] = 0L;
        }

        // The last-sale time is overwritten, not maxed, so the newest call always sets the
        // eviction order.
        productStatItems[slot] = itemId;
        productStatCounts[slot] = safeAdd(productStatCounts[slot], count);
        productStatRmb[slot] = safeAdd(productStatRmb[slot], rmb);
        productStatLastTime[slot] = Math.max(0L, gameTime);
    }

    private int findProductStatSlot(String itemId) {
        for (int i = 0; i < PRODUCT_STAT_SLOTS; i++) {
            if (itemId.equals(productStatItems[i])) return i;
        }
        return -1;
    }

    /**
     * Returns the lowest free index, or -1 when all 24 entries hold sales.
     */
    private int findReusableProductStatSlot() {
        for (int i = 0; i < PRODUCT_STAT_SLOTS; i++) {
            if (productStatItems[i] == null || productStatItems[i].isBlank() || productStatCounts[i] <= 0L) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Picks the smallest last-sale time, keeping the lower index on ties, so with all times equal
     * entry 0 is evicted.
     */
    private int oldestProductStatSlot() {
        int oldest = 0;
        for (int i = 1; i < PRODUCT_STAT_SLOTS; i++) {
            if (productStatLastTime[i] < productStatLastTime[oldest]) oldest = i;
        }
        return oldest;
    }

    public void resetSalesStats() {
        resetSalesStats(false);
    }

    /**
     * Clears totals, complaints, fines, recovery, linger and handshake counters and the product
     * table; owner, cash register, prices, the active flag and the empty- and anger-leave counts
     * are left as they are.
     */
    public void resetSalesStats(boolean preserveDynamic) {
        // Returning early lets setShopActive deactivate while keeping every statistic.
        if (preserveDynamic) return;
        totalSalesCount = 0L;
        totalSalesRmb = 0L;
        lastSaleGameTime = 0L;
        lastSoldItem = "";
        lastSoldCount = 0L;
        complaintCount = 0L;
        fineRmb = 0L;
        reputationRecoveryProgress = 0L;
        lingerVisits = 0L;
        handshakeSuccessCount = 0L;
        handshakePendingPraise = 0L;
        handshakePopularityBonus = 0L;
        for (int i = 0; i < PRODUCT_STAT_SLOTS; i++) {
            productStatItems[i] = "";
            productStatCounts[i] = 0L;
            productStatRmb[i] = 0L;
            productStatLastTime[i] = 0L;
        }
    }

    /**
     * 档位加权销量：把每个 quality 段的销量按 BreadQuality.popularityWeight() 折算，
     * 未记录品类的销量按原数计入。
     */
    public long qualityWeightedSalesCount() {
        // Only entries with sales count toward tracked, matching the filter the other report
        // methods use.
        long weighted = 0L;
        long tracked = 0L;
        for (int i = 0; i < PRODUCT_STAT_SLOTS; i++) {
            String key = productStatItems[i];
            if (key == null || key.isBlank() || productStatCounts[i] <= 0L) continue;
            BreadQuality bq = BreadQuality.byId(statKeyQuality(key));
            tracked = safeAdd(tracked, productStatCounts[i]);
            // Example: 10 units at a quality whose popularityWeight is 1.5 contribute 15, after
            // rounding.
            weighted = safeAdd(weighted, Math.round(productStatCounts[i] * bq.popularityWeight()));
        }
        // totalSalesCount 中没有按品类记录的部分按原数补上
        long untracked = totalSalesCount - tracked;
        // Untracked covers sales recorded without an item id and units lost through eviction; it
        // is skipped when not positive.
        if (untracked > 0L) weighted = safeAdd(weighted, untracked);
        return weighted;
    }

    /**
     * Strips the quality suffix, then the namespace, and maps known paths to fixed Chinese names;
     * e.g. "ns:croissant:2" becomes "croissant", which maps to 可颂.
     */
    private static String shortItemName(String itemId) {
        // A null id becomes an empty string here so the switch never sees null.
        String path = statKeyBaseItem(itemId == null ? "" : itemId);
        int colon = path.indexOf(':');
        if (colon >= 0 && colon + 1 < path.length()) path = path.substring(colon + 1);
        return switch (path) {
            case "bagel" -> "贝果";
            case "whole_wheat_bagel" -> "全麦贝果";
            case "berry_bagel" -> "浆果贝果";
            case "bagel_filled_sauce" -> "填酱贝果";
            case "croissant" -> "可颂";
            case "dirty_choco_croissant" -> "脏脏包";
            case "salt_croissant" -> "盐可颂";
            case "flat_croissant" -> "扁可颂";
            case "toast", "mould_toast" -> "吐司";
            case "sliced_toast" -> "吐司片";
            case "bake_sliced_toast" -> "烤吐司片";
            case "honey_butter_spread_toast" -> "蜂蜜黄油抹吐司片";
            case "cheese_cocoa_toast", "mould_cheese_cocoa_toast" -> "奶酪可可吐司";
            case "sliced_cheese_cocoa_toast" -> "奶酪可可吐司片";
            case "egg_tart" -> "蛋挞";
            case "taro_salt_yolk_bread" -> "芋泥咸蛋黄面包";
            case "cheese_cream_bread" -> "乳酪面包";
            case "berry_bread" -> "莓果面包";
            case "meat_floss_bread_roll" -> "肉松面包卷";
            case "brown_sugar_roll" -> "红糖卷";
            case "pineapple_bun" -> "菠萝包";
            case "pineapple_oil" -> "冰火菠萝油";
            case "tomato_cheese_croissant_sandwich" -> "番茄奶酪可颂三明治";
            case "baguette" -> "法棍";
            case "baguette_with_filling" -> "填馅法棍";
            case "country_bread" -> "乡村面包";
            case "country_bread_slice" -> "乡村面包片";
            case "honey_butter_spread_country_bread" -> "蜂蜜黄油抹乡村面包片";
            case "round_bread" -> "圆面包";
            case "ciabatta" -> "恰巴塔面包";
            case "focaccia" -> "佛卡夏面包";
            case "iced_american" -> "冰美式";
            case "latte" -> "拿铁";
            case "iced_latte" -> "冰拿铁";
            case "brown_sugar_latte" -> "黑糖拿铁";
            case "cream_bingle_coffee" -> "奶油冰冰乐";
            case "matcha_latte" -> "抹茶拿铁";
            case "matcha_parfait" -> "抹茶芭菲";
            case "taro_milk" -> "芋泥牛乳";
            // Unknown paths fall back to a registry lookup using the full base id with namespace,
            // not the bare path.
            default -> resolveItemDisplayName(statKeyBaseItem(itemId), path);
        };
    }

    /**
     * 从物品注册表取翻译后的显示名，用 Component.translatable(descriptionId) 解析。
     * 找不到物品或名字不是纯中文时返回"其他商品"。
     */
    private static String resolveItemDisplayName(String itemId, String fallbackPath) {
        // A blank id gets a distinct unknown-item label, separate from the generic other-product
        // label used for ids that resolve to nothing useful.
        if (itemId == null || itemId.isBlank()) {
            return "未知商品";
        }
        try {
            Identifier id = Identifier.parse(itemId);
            // The item registry is defaulted to air, so an unregistered id comes back as air, and
            // both air and null are treated as not found.
            Item item = BuiltInRegistries.ITEM.getValue(id);
            if (item == null || item == Items.AIR) {
                return "其他商品";
            }
            String name = Component.translatable(item.getDescriptionId()).getString();
            // 含英文字母的名字视为未翻译，不直接展示
            if (name == null || name.isBlank() || name.matches(".*[A-Za-z].*")) {
                return "其他商品";
            }
            return name;
        } catch (Exception e) {
            return "其他商品";
        }
    }

    /**
     * Uses the same suffix and namespace stripping as shortItemName; paths without a listed recipe
     * get a generic basic-ingredients hint.
     */
    private static String materialHint(String itemId) {
        String path = statKeyBaseItem(itemId == null ? "" : itemId);
        int colon = path.indexOf(':');
        if (colon >= 0 && colon + 1 < path.length()) path = path.substring(colon + 1);
        return switch (path) {
            case "croissant" -> "面粉、黄油、酵母";
            case "bagel" -> "面粉、酵母、盐";
            case "toast" -> "面粉、牛奶、黄油";
            case "baguette" -> "面粉、酵母、盐";
            case "berry_bread" -> "面粉、浆果、糖";
            case "berry_bagel" -> "面粉、浆果、酵母";
            case "egg_tart" -> "面粉、鸡蛋、牛奶、糖";
            case "focaccia" -> "面粉、橄榄油、盐";
            case "latte", "iced_latte" -> "咖啡豆、牛奶";
            case "brown_sugar_roll" -> "面粉、黑糖、酵母";
            default -> "面粉等基础原料";
        };
    }

    /**
     * Saturating addition: on overflow it returns the extreme in the direction of right, e.g.
     * Long.MAX_VALUE plus 1 stays Long.MAX_VALUE.
     */
    private static long safeAdd(long left, long right) {
        try {
            return Math.addExact(left, right);
        } catch (ArithmeticException e) {
            return right >= 0L ? Long.MAX_VALUE : Long.MIN_VALUE;
        }
    }

    // ============================================================
    // 品质序列化：复合 key = itemId + ":" + qualityId（0..4）
    // ============================================================

    /** 把销售 key 拼成 "itemId:N"，N 限定在 0..4。 */
    private static String makeStatKey(String itemId, int qualityId) {
        // Null and blank ids are passed through unchanged, and recordProductSale then rejects
        // them.
        if (itemId == null || itemId.isBlank()) return itemId;
        int q = Math.max(0, Math.min(4, qualityId));
        return itemId + ":" + q;
    }

    /** 从复合 key 提取 qualityId（0..4）。无后缀或后缀不是合法 0..4 数字时返回 0。 */
    private static int statKeyQuality(String statKey) {
        if (statKey == null) return 0;
        int last = statKey.lastIndexOf(':');
        // Needs a colon followed by exactly one character 0..4; e.g. "ns:bagel:3" gives 3, while
        // "ns:bagel" has the tail "bagel" and gives 0.
        if (last < 0 || last + 1 >= statKey.length()) return 0;
        String tail = statKey.substring(last + 1);
        // A multi-character tail, such as "12", is not a quality suffix.
        if (tail.length() != 1) return 0;
        char c = tail.charAt(0);
        if (c < '0' || c > '4') return 0;
        return c - '0';
    }

    /** 剥掉 ":N" 后缀拿到干净 itemId，给 shortItemName 等显示用。 */
    private static String statKeyBaseItem(String statKey) {
        // Undoes makeStatKey under the same suffix test as statKeyQuality, so both always agree on
        // whether a key carries a quality.
        if (statKey == null || statKey.isBlank()) return statKey;
        int last = statKey.lastIndexOf(':');
        if (last < 0 || last + 1 >= statKey.length()) return statKey;
        String tail = statKey.substring(last + 1);
        if (tail.length() != 1) return statKey;
        char c = tail.charAt(0);
        if (c < '0' || c > '4') return statKey;
        return statKey.substring(0, last);
    }

    /**
     * 旧存档的 statKey 若末尾没有合法 0..4 档位后缀，就地补 ":0" 把历史销量归入普通档，不丢累计。
     * 已带合法后缀的 key 与空 key 原样返回。
     */
    private static String migrateStatKey(String rawKey) {
        // Empty keys stay empty so free table entries stay free after loading.
        if (rawKey == null || rawKey.isBlank()) return rawKey;
        int last = rawKey.lastIndexOf(':');
        // Requires last > 0, so a key starting with its only colon still gets ":0" appended.
        if (last > 0 && last + 1 < rawKey.length()) {
            String tail = rawKey.substring(last + 1);
            if (tail.length() == 1) {
                char c = tail.charAt(0);
                if (c >= '0' && c <= '4') {
                    // 已经是合法 0..4 quality 后缀，原样返回
                    return rawKey;
                }
            }
        }
        // Example: "ns:bagel" becomes "ns:bagel:0", while "ns:bagel:2" passes through unchanged.
        return rawKey + ":0";
    }

    /**
     * Writes every field on each save, except the owner, which is written only when present.
     */
    public void serialize(ValueOutput output) {
        // A null owner writes no key, which deserialize reads as an empty string.
        if (ownerUuid != null) {
            output.putString(KEY_OWNER, ownerUuid.toString());
        }
        output.putBoolean(KEY_HAS_CASH, hasCashRegister);
        output.putInt(KEY_CASH_X, cashX);
        output.putInt(KEY_CASH_Y, cashY);
        output.putInt(KEY_CASH_Z, cashZ);
        output.putBoolean(KEY_SHOP_ACTIVE, shopActive);
        // Keys are the prefix plus the index, e.g. price_slot_0 through price_slot_3.
        for (int i = 0; i < slotPrices.length; i++) {
            output.putLong(KEY_PRICE_PREFIX + i, slotPrices[i]);
        }
        output.putLong(KEY_TOTAL_SALES_COUNT, totalSalesCount);
        output.putLong(KEY_TOTAL_SALES_RMB, totalSalesRmb);
        output.putLong(KEY_LAST_SALE_GAME_TIME, lastSaleGameTime);
        output.putString(KEY_LAST_SOLD_ITEM, lastSoldItem == null ? "" : lastSoldItem);
        output.putLong(KEY_LAST_SOLD_COUNT, lastSoldCount);
        output.putLong(KEY_COMPLAINT_COUNT, complaintCount);
        output.putLong(KEY_FINE_RMB, fineRmb);
        output.putLong(KEY_EMPTY_LEAVE_COUNT, emptyLeaveCount);
        output.putLong(KEY_ANGER_LEAVE_COUNT, angerLeaveCount);
        output.putLong(KEY_REPUTATION_RECOVERY_PROGRESS, reputationRecoveryProgress);
        output.putLong(KEY_LINGER_VISITS, lingerVisits);
        output.putLong(KEY_HANDSHAKE_SUCCESS, handshakeSuccessCount);
        output.putLong(KEY_HANDSHAKE_PENDING_PRAISE, handshakePendingPraise);
        output.putLong(KEY_HANDSHAKE_POP_BONUS, handshakePopularityBonus);
        // Null entries are written as empty strings so every index has a key to read back.
        for (int i = 0; i < PRODUCT_STAT_SLOTS; i++) {
            output.putString(KEY_PRODUCT_STAT_ITEM_PREFIX + i, productStatItems[i] == null ? "" : productStatItems[i]);
            output.putLong(KEY_PRODUCT_STAT_COUNT_PREFIX + i, productStatCounts[i]);
            output.putLong(KEY_PRODUCT_STAT_RMB_PREFIX + i, productStatRmb[i]);
            output.putLong(KEY_PRODUCT_STAT_LAST_TIME_PREFIX + i, productStatLastTime[i]);
        }
    }

    /**
     * Reads every key with a default so saves missing newer fields still load, clamping counters
     * that must not be negative.
     */
    public void deserialize(ValueInput input) {
        String rawOwner = input.getStringOr(KEY_OWNER, "");
        // A missing, blank or unparsable owner string does not assign a new value; only an
        // unparsable one sets ownerUuid to null.
        if (!rawOwner.isBlank()) {
            try {
                ownerUuid = UUID.fromString(rawOwner);
            } catch (IllegalArgumentException ignored) {
                ownerUuid = null;
            }
        }
        hasCashRegister = input.getBooleanOr(KEY_HAS_CASH, false);
        cashX = input.getIntOr(KEY_CASH_X, 0);
        cashY = input.getIntOr(KEY_CASH_Y, 0);
        cashZ = input.getIntOr(KEY_CASH_Z, 0);
        shopActive = input.getBooleanOr(KEY_SHOP_ACTIVE, false);
        for (int i = 0; i < slotPrices.length; i++) {
            slotPrices[i] = input.getLongOr(KEY_PRICE_PREFIX + i, 0L);
        }
        // Negative stored values become 0, matching the floor the mutators keep.
        totalSalesCount = Math.max(0L, input.getLongOr(KEY_TOTAL_SALES_COUNT, 0L));
        totalSalesRmb = Math.max(0L, input.getLongOr(KEY_TOTAL_SALES_RMB, 0L));
        lastSaleGameTime = Math.max(0L, input.getLongOr(KEY_LAST_SALE_GAME_TIME, 0L));
        lastSoldItem = input.getStringOr(KEY_LAST_SOLD_ITEM, "");
        lastSoldCount = Math.max(0L, input.getLongOr(KEY_LAST_SOLD_COUNT, 0L));
        complaintCount = Math.max(0L, input.getLongOr(KEY_COMPLAINT_COUNT, 0L));
        fineRmb = Math.max(0L, input.getLongOr(KEY_FINE_RMB, 0L));
        emptyLeaveCount = Math.max(0L, input.getLongOr(KEY_EMPTY_LEAVE_COUNT, 0L));
        angerLeaveCount = Math.max(0L, input.getLongOr(KEY_ANGER_LEAVE_COUNT, 0L));
        reputationRecoveryProgress = Math.max(0L, input.getLongOr(KEY_REPUTATION_RECOVERY_PROGRESS, 0L));
        lingerVisits = Math.max(0L, input.getLongOr(KEY_LINGER_VISITS, 0L));
        handshakeSuccessCount = Math.max(0L, input.getLongOr(KEY_HANDSHAKE_SUCCESS, 0L));
        handshakePendingPraise = Math.max(0L, input.getLongOr(KEY_HANDSHAKE_PENDING_PRAISE, 0L));
        // Read without clamping since this bonus can legitimately be negative; the getter resets
        // values outside plus or minus 100000.
        handshakePopularityBonus = input.getLongOr(KEY_HANDSHAKE_POP_BONUS, 0L);
        for (int i = 0; i < PRODUCT_STAT_SLOTS; i++) {
            // 旧存档中没有合法档位后缀的 key 补 ":0"，归入普通档
            productStatItems[i] = migrateStatKey(input.getStringOr(KEY_PRODUCT_STAT_ITEM_PREFIX + i, ""));
            productStatCounts[i] = Math.max(0L, input.getLongOr(KEY_PRODUCT_STAT_COUNT_PREFIX + i, 0L));
            productStatRmb[i] = Math.max(0L, input.getLongOr(KEY_PRODUCT_STAT_RMB_PREFIX + i, 0L));
            productStatLastTime[i] = Math.max(0L, input.getLongOr(KEY_PRODUCT_STAT_LAST_TIME_PREFIX + i, 0L));
        }
    }
}
