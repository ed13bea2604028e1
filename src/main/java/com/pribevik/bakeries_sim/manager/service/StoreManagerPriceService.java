/*
 * Fills in default prices for goods on sellable racks in each managed branch. Every 20th server
 * tick, onServerTick goes through online players' manager entries and skips any that are resting
 * or have autoPrice off. processEntry resolves the entry's branch and scans a box around its
 * centre: radius r horizontally and ±8 blocks vertically. tryAutoPriceRack gives each unpriced,
 * non-empty slot among the first four 70% of the guide's recommended max. It then writes the
 * binding back, sends a block update and notifies one nearby manager owned by that player. The
 * static tick counter is the only state kept between calls.
 */
package com.pribevik.bakeries_sim.manager.service;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.manager.data.ManagerEntry;
import com.pribevik.bakeries_sim.manager.data.StoreManagerData;
import com.pribevik.bakeries_sim.manager.entity.StoreManagerEntity;
import com.pribevik.bakeries_sim.shop.PriceGuideService;
import com.pribevik.bakeries_sim.shop.ShopBindingData;
import com.pribevik.bakeries_sim.shop.ShopContainerProfiles;
import com.pribevik.bakeries_sim.shop.branch.StoreBranch;
import com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * 数据驱动的店长自动定价服务.
 *
 * <p>与 {@link StoreManagerStockService} 协作:
 * Stock 把空陈列架补上商品 -> 暂时无价格 -> 本服务填入默认价 (公认上限的 70%).
 *
 * <p>读源: {@link PriceGuideService#currentRecommendedMax(net.minecraft.resources.Identifier)}.
 *
 * <p>每 20 tick 扫一次所有 online player 的每个 manager 关联分店.
 * 没有 entries 的 player 跳过.
 */
public final class StoreManagerPriceService {
    /**
     * onServerTick acts only when the counter is a multiple of this. The counter starts at 0, so
     * the first scan runs on the 20th call.
     */
    public static final int SCAN_INTERVAL_TICKS = 20;

    /** 折扣系数: 公认上限的 70%. */
    private static final double DISCOUNT = 0.7;

    /** 扫描容器时只看分店中心 y ± SCAN_Y_RADIUS 的层. */
    private static final int SCAN_Y_RADIUS = 8;

    /**
     * Counts every call to onServerTick. It is static and nothing here resets it, so it lives as
     * long as the class does.
     */
    private static long tickCounter = 0;

    private StoreManagerPriceService() {}

    public static void onServerTick(MinecraftServer server) {
        tickCounter++;
        if (tickCounter % SCAN_INTERVAL_TICKS != 0) return;

        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            StoreManagerData data = sp.getData(ModDataAttachments.STORE_MANAGER.get());
            if (data.managers().isEmpty()) continue;
            for (ManagerEntry e : data.managers()) {
                if (e.resting() || !e.autoPrice()) continue;
                processEntry(server, sp, e);
            }
        }
    }

    private static void processEntry(MinecraftServer server, ServerPlayer sp, ManagerEntry entry) {
        // Branches are always looked up in the overworld's saved data, even when the branch lies
        // in another dimension. An unknown branch id, or a dimension with no loaded level, ends
        // this entry without doing anything.
        Optional<StoreBranch> branchOpt = StoreBranchSavedData.get(server.overworld()).byId(entry.branchId());
        if (branchOpt.isEmpty()) return;
        StoreBranch branch = branchOpt.get();
        ServerLevel branchLevel = server.getLevel(branch.dimension());
        if (branchLevel == null) return;

        BlockPos center = branch.center();
        int r = branch.radius();

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The scan covers (2r+1)² × 17 positions. With r = 5 that is 121 × 17 = 2057 block-state
        // reads per entry per scan.
        for (int dy = -SCAN_Y_RADIUS; dy <= SCAN_Y_RADIUS; dy++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    cursor.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    BlockState state = branchLevel.getBlockState(cursor);
                    if (!ShopContainerProfiles.isSellableContainer(state.getBlock())) continue;
                    BlockEntity be = branchLevel.getBlockEntity(cursor);
                    // The instanceof test already rejects null, so only block entities that are
                    // Containers reach pricing.
                    if (be == null || !(be instanceof Container rack)) continue;

                    tryAutoPriceRack(branchLevel, be, rack, sp);
                }
            }
        }
    }

    private static void tryAutoPriceRack(
            ServerLevel level,
            BlockEntity be,
            Container rack,
            ServerPlayer sp) {
        ShopBindingData data = be.getData(ModDataAttachments.SHOP_BINDING);
        boolean anyChanged = false;
        // Only the first four slots count as sale slots. A two-slot container is scanned at slots
        // 0 and 1 only.
        int saleSlots = Math.min(4, rack.getContainerSize());
        for (int slot = 0; slot < saleSlots; slot++) {
            ItemStack stack = rack.getItem(slot);
            if (stack.isEmpty()) continue;
            long cur = data.slotPrice(slot);
            if (cur > 0) continue; // 已有价格, 不覆盖

            Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (itemId == null) continue;
            // Items with no positive recommended max stay unpriced and are tried again on the next
            // scan.
            long upper = PriceGuideService.currentRecommendedMax(itemId);
            if (upper <= 0) continue;

            // Example: an upper of 15 gives round(10.5) = 11, and an upper of 1 gives round(0.7) =
            // 1. The floor of 1 keeps the price positive, so the cur > 0 check skips the slot on
            // later scans.
            long priced = Math.max(1L, Math.round(upper * DISCOUNT));
            data.setSlotPrice(slot, priced);
            anyChanged = true;
            BakeriesSimulation.LOGGER.debug("[Price] pos={} slot={} item={} upper={} -> priced={} (x{} discount)",
                    be.getBlockPos(), slot, itemId, upper, priced, DISCOUNT);
        }
        // Writing the data back, marking the block entity dirty and sending the update happen once
        // per rack, not once per slot. Flag 3 combines the vanilla neighbour-update and
        // send-to-clients flags.
        if (anyChanged) {
            be.setData(ModDataAttachments.SHOP_BINDING, data);
            be.setChanged();
            level.sendBlockUpdated(be.getBlockPos(), be.getBlockState(), be.getBlockState(), 3);
            pushBubbleToNearbyManager(level, be.getBlockPos(), sp.getUUID());
        }
    }

    private static void pushBubbleToNearbyManager(ServerLevel level, BlockPos rackPos, UUID ownerUuid) {
        // Searches 16 blocks around the rack and stops after the first manager owned by this
        // player, so each rack update sends at most one price bubble.
        AABB box = new AABB(rackPos).inflate(16);
        for (StoreManagerEntity m : level.getEntitiesOfClass(StoreManagerEntity.class, box,
                e -> e.ownerUuid().map(u -> u.equals(ownerUuid)).orElse(false))) {
            StoreManagerBubbleService.onPrice(m);
            break;
        }
    }
}
