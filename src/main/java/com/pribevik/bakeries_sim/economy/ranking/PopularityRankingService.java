/*
 * Builds a per-owner shop popularity leaderboard and stores it in ranking saved data. A periodic
 * tick, or an explicit refresh, walks every known shop key. For each shop it scans the area around
 * the cash register for sellable racks bound to that register, and takes the highest rack
 * popularity as the shop's score. Scores are summed per owner and written to the ranking data kept
 * in the overworld. The top-list and rank queries read that stored data back.
 */
package com.pribevik.bakeries_sim.economy.ranking;

import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.shop.ShopBindingData;
import com.pribevik.bakeries_sim.shop.ShopBindingService;
import com.pribevik.bakeries_sim.shop.ShopContainerProfiles;
import com.pribevik.bakeries_sim.shop.ShopPopularityService;
import com.pribevik.bakeries_sim.shop.growth.FurnitureBonusCache;
import com.pribevik.bakeries_sim.shop.growth.FurnitureCounterTicker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * 店铺人气榜（周期扫描刷新）。
 *
 * 扫已注册的每家店（FurnitureCounterTicker.knownShopsSnapshot）→
 *   在收银台周围找绑定到该收银台的可售货架 → 取货架最高人气作为该店人气 → 写 RankingSavedData。
 * 同一个店主的多家店人气**累加**后写入榜单。
 */
public final class PopularityRankingService {

    private PopularityRankingService() {}

    private static final int SCAN_INTERVAL_TICKS = 100; // 5 秒扫一次
    /**
     * Static counter shared by every tickServer call. It is never reset, so scans fire on calls
     * 100, 200, 300 and so on, and never on the first call.
     */
    private static long tickCounter = 0L;

    /** 由服务端 tick 主循环驱动周期刷新。 */
    public static void tickServer(MinecraftServer server) {
        tickCounter++;
        if (tickCounter % SCAN_INTERVAL_TICKS != 0L) return;
        refreshAllInternal(server);
    }

    /** 立即刷新所有店家的人气榜缓存。 */
    public static void refreshAll(ServerLevel level) {
        // Skips a null level or a level without a server; otherwise runs the same scan
        // immediately, without waiting for the tick counter.
        if (level == null || level.getServer() == null) return;
        refreshAllInternal(level.getServer());
    }

    private static void refreshAllInternal(MinecraftServer server) {
        Map<UUID, Long> aggregate = new HashMap<>();
        Map<UUID, String> nameByOwner = new HashMap<>();
        // 遍历已知店铺 key
        for (FurnitureBonusCache.ShopKey key : FurnitureCounterTicker.knownShopsSnapshot()) {
            ServerLevel level = server.getLevel(key.dim());
            if (level == null) continue;
            BlockPos cashPos = key.cashRegisterPos();
            // 找到这家店属于谁：扫描收银台周围绑定到它的货架
            UUID owner = null;
            long shopPop = 0L;
            // The box covers 33 x 9 x 33 = 9801 positions for each shop on every scan.
            int searchRadius = 16;
            for (int dx = -searchRadius; dx <= searchRadius; dx++) {
                for (int dy = -4; dy <= 4; dy++) {
                    for (int dz = -searchRadius; dz <= searchRadius; dz++) {
                        BlockPos p = cashPos.offset(dx, dy, dz);
                        BlockEntity rackBe = level.getBlockEntity(p);
                        if (rackBe == null) continue;
                        ShopBindingData rackData = rackBe.getData(ModDataAttachments.SHOP_BINDING);
                        if (rackData == null || rackData.ownerUuid() == null) continue;
                        if (!ShopContainerProfiles.isSellableContainer(level.getBlockState(p).getBlock())) continue;
                        // 该货架隶属于这家店吗？看 cashX/Y/Z
                        if (rackData.hasCashRegister()) {
                            if (rackData.cashX() != cashPos.getX()
                                    || rackData.cashY() != cashPos.getY()
                                    || rackData.cashZ() != cashPos.getZ()) {
                                continue;
                            }
                        } else {
                            // An unbound rack is adopted only when its owner matches the register
                            // owner. When the register has no owner, orElse(null) makes equals
                            // false and the rack is skipped.
                            if (!rackData.ownerUuid().equals(ShopBindingService.cashRegisterOwner(level, cashPos).orElse(null))) continue;
                            // 首次扫到时把当前收银点位补到货架上
                            rackData.bindCashRegister(cashPos.getX(), cashPos.getY(), cashPos.getZ());
                            // Writing the attachment back and marking the block entity changed
                            // saves the binding, so later scans take the exact-match branch above.
                            rackBe.setData(ModDataAttachments.SHOP_BINDING, rackData);
                            rackBe.setChanged();
                        }
                        // The shop score is the maximum over its racks, not a sum: racks at 30 and
                        // 50 give 50.
                        long s = ShopPopularityService.effectivePopularity(rackData);
                        if (s > shopPop) shopPop = s;
                        // The owner is taken from the first matching rack found in scan order.
                        if (owner == null) owner = rackData.ownerUuid();
                    }
                }
            }
            // A shop with no matching rack contributes nothing.
            if (owner == null) continue;
            // Scores of one owner's shops are added together: shops scoring 50 and 20 give 70.
            aggregate.merge(owner, shopPop, Long::sum);
            if (!nameByOwner.containsKey(owner)) {
                // A name is recorded only for owners who are online; otherwise a null name is
                // passed to update.
                Player p = server.getPlayerList().getPlayer(owner);
                if (p != null) nameByOwner.put(owner, p.getName().getString());
            }
        }
        if (aggregate.isEmpty()) return;
        ServerLevel overworld = server.overworld();
        // Always stored in the overworld's data, whatever dimension the shop is in.
        RankingSavedData data = RankingSavedData.get(overworld);
        for (Map.Entry<UUID, Long> e : aggregate.entrySet()) {
            UUID owner = e.getKey();
            long pop = e.getValue();
            String name = nameByOwner.get(owner);
            data.update(owner, name, null, pop, null);
        }
    }

    public static List<RankingSavedData.Entry> top(ServerLevel level, int limit) {
        // A limit of zero or a negative limit is raised to 1.
        return RankingSavedData.get(level).topByPopularity(Math.max(1, limit));
    }

    public static int rankOf(ServerLevel level, UUID playerUuid) {
        return RankingSavedData.get(level).rankByPopularity(playerUuid);
    }
}
