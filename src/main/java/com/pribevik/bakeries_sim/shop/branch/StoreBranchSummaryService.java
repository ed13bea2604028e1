/*
 * Scans a branch's area block by block and folds each loaded, sellable container whose shop
 * binding is active into one summary. summarize walks a box spanning the radius in x and z and a
 * fixed band in y. It filters each position by branch.contains and isLoaded, then hands it to
 * inspectOne. inspectOne adds the binding's sales, complaint, fine, quality and linger totals to a
 * shared MutableSummary and classifies each rack slot offer. toSummary then derives a popularity
 * score and tier from those totals and freezes everything into the BranchSummary record, whose
 * compact() renders it as one line of text.
 */
package com.pribevik.bakeries_sim.shop.branch;

import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.shop.RackOfferInspector;
import com.pribevik.bakeries_sim.shop.ShopBindingData;
import com.pribevik.bakeries_sim.shop.ShopContainerProfiles;
import com.pribevik.bakeries_sim.shop.ShopPopularityService;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 商铺汇总只统计已经绑定且启用的 ShopBindingData。
 *
 * <p>不会把未绑定容器、未启用容器、普通仓库容器混进来。
 */
public final class StoreBranchSummaryService {
    /**
     * The vertical band is fixed at 8 blocks above and below the center whatever the radius,
     * giving 17 layers; blocks outside it are never counted even if branch.contains would accept
     * them.
     */
    private static final int Y_SCAN_HALF_RANGE = 8;

    private StoreBranchSummaryService() {
    }

    /**
     * Visits (2*radius+1)^2 * 17 positions, for example 33*33*17 = 18513 for radius 16, and
     * accumulates them all into a single MutableSummary.
     */
    public static BranchSummary summarize(ServerLevel level, StoreBranch branch) {
        MutableSummary summary = new MutableSummary();
        BlockPos center = branch.center();
        int radius = branch.radius();
        // One cursor is reused for every position instead of allocating a BlockPos per block;
        // inspectOne only reads it during the call and never stores it.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = center.getX() - radius; x <= center.getX() + radius; x++) {
            for (int y = center.getY() - Y_SCAN_HALF_RANGE; y <= center.getY() + Y_SCAN_HALF_RANGE; y++) {
                for (int z = center.getZ() - radius; z <= center.getZ() + radius; z++) {
                    cursor.set(x, y, z);
                    // The square box can be larger than the branch's own shape, so contains
                    // filters it; unloaded positions are skipped before any block state or block
                    // entity is read.
                    if (!branch.contains(cursor) || !level.isLoaded(cursor)) {
                        continue;
                    }
                    inspectOne(level, cursor, summary);
                }
            }
        }
        return summary.toSummary();
    }

    private static void inspectOne(ServerLevel level, BlockPos pos, MutableSummary summary) {
        BlockState state = level.getBlockState(pos);
        // Each position must pass three checks in turn: a sellable block type, a block entity that
        // is a Container, and an active binding; failing any one of them contributes nothing.
        if (!ShopContainerProfiles.isSellableContainer(state.getBlock())) {
            return;
        }
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof Container container)) {
            return;
        }
        ShopBindingData data = be.getData(ModDataAttachments.SHOP_BINDING);
        // An inactive binding is skipped entirely, so it does not even raise containerCount.
        if (!data.shopActive()) {
            return;
        }
        summary.containerCount++;
        summary.salesCount += data.totalSalesCount();
        summary.salesRmb += data.totalSalesRmb();
        summary.complaints += data.complaintCount();
        summary.fines += data.fineRmb();
        summary.qualityWeightedSales += data.qualityWeightedSalesCount();
        summary.lingerVisits += data.lingerVisits();
        // Strict greater-than keeps the first container seen when last-sale times tie, and because
        // the field starts at 0, a binding whose last sale time is 0 never sets lastSoldItem,
        // which then stays null.
        if (data.lastSaleGameTime() > summary.lastSaleGameTime) {
            summary.lastSaleGameTime = data.lastSaleGameTime();
            summary.lastSoldItem = data.lastSoldItem();
            summary.lastSoldCount = data.lastSoldCount();
        }
        List<RackOfferInspector.SlotOffer> offers = RackOfferInspector.inspect(be, container);
        // A container counts as out of stock when none of its offers is READY, including when it
        // has no offers at all.
        boolean ready = false;
        for (RackOfferInspector.SlotOffer offer : offers) {
            switch (offer.state()) {
                case READY -> {
                    ready = true;
                    summary.readyOffers++;
                }
                case NO_PRICE -> summary.noPriceOffers++;
                case EMPTY -> summary.emptyOffers++;
                case NOT_TRADEABLE -> summary.notTradeableOffers++;
            }
        }
        if (!ready) {
            summary.outOfStockContainers++;
        }
    }

    /** 商铺人气：质量加权销量、销售额、驻留与容器数加分，投诉与罚款扣分，结果限制在 0..2000。 */
    private static int aggregatePopularity(
            long qualityWeightedSales,
            long salesRmb,
            long complaints,
            long fines,
            long lingerVisits,
            int containerCount
    ) {
        // For example, 250 linger visits give 250/20 = 12, and 400 or more cap at 20; the
        // container bonus is clamped to 0..10.
        long lingerBonus = Math.min(20L, lingerVisits / 20L);
        long activeBonus = Math.min(10L, Math.max(0L, containerCount));
        // For example, quality sales 30, 2000 RMB, 250 visits, 4 containers, 2 complaints and 300
        // fines give 150+40+12+4-30-3 = 173; integer division drops sales under 50 RMB and fines
        // under 100.
        long score = qualityWeightedSales * 5L
                + salesRmb / 50L
                + lingerBonus
                + activeBonus
                - complaints * 15L
                - fines / 100L;
        // The score is clamped in long arithmetic first, so negative scores become 0 before the
        // narrowing cast.
        return (int) Math.max(0L, Math.min(ShopPopularityService.MAX_SCORE, score));
    }

    /**
     * Accumulator for one summarize call: counts are ints and money or sales totals are longs;
     * lastSaleGameTime starts at 0 and lastSoldItem at null.
     */
    private static final class MutableSummary {
        private int containerCount;
        private int outOfStockContainers;
        private int readyOffers;
        private int noPriceOffers;
        private int emptyOffers;
        private int notTradeableOffers;
        private long salesCount;
        private long salesRmb;
        private long complaints;
        private long fines;
        private long qualityWeightedSales;
        private long lingerVisits;
        private long lastSaleGameTime;
        private String lastSoldItem;
        private long lastSoldCount;

        /**
         * Popularity comes from the branch-wide totals rather than from per-container scores, and
         * the tier is looked up from that same value; qualityWeightedSales and lingerVisits feed
         * only popularity and are not copied into the record.
         */
        private BranchSummary toSummary() {
            int popularity = aggregatePopularity(
                    qualityWeightedSales,
                    salesRmb,
                    complaints,
                    fines,
                    lingerVisits,
                    containerCount
            );
            return new BranchSummary(
                    containerCount,
                    outOfStockContainers,
                    readyOffers,
                    noPriceOffers,
                    emptyOffers,
                    notTradeableOffers,
                    salesCount,
                    salesRmb,
                    complaints,
                    fines,
                    lastSaleGameTime,
                    lastSoldItem,
                    lastSoldCount,
                    popularity,
                    ShopPopularityService.tierName(popularity)
            );
        }
    }

    /** 商铺汇总结果。 */
    public record BranchSummary(
            int containerCount,
            int outOfStockContainers,
            int readyOffers,
            int noPriceOffers,
            int emptyOffers,
            int notTradeableOffers,
            long salesCount,
            long salesRmb,
            long complaints,
            long fines,
            long lastSaleGameTime,
            String lastSoldItem,
            long lastSoldCount,
            int popularity,
            String tier
    ) {
        /**
         * The "/2000" is literal text, notTradeableOffers is printed under the label badOffers,
         * and lastSold shows "none" when the item name is null or blank.
         */
        public String compact() {
            return "containers=" + containerCount
                    + ", readyOffers=" + readyOffers
                    + ", noPriceOffers=" + noPriceOffers
                    + ", emptyOffers=" + emptyOffers
                    + ", badOffers=" + notTradeableOffers
                    + ", outOfStockContainers=" + outOfStockContainers
                    + ", salesCount=" + salesCount
                    + ", salesRmb=" + salesRmb
                    + ", complaints=" + complaints
                    + ", fines=" + fines
                    + ", popularity=" + popularity + "/2000"
                    + ", tier=" + tier
                    + ", lastSold=" + (lastSoldItem == null || lastSoldItem.isBlank() ? "none" : lastSoldItem + " x" + lastSoldCount);
        }
    }
}
