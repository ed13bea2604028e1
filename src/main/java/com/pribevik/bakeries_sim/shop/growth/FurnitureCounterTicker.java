/*
 * Keeps a map of known shops, keyed by dimension and cash-register position, and on every 20th
 * server tick rescans the area around each one, writing the furniture bonus into
 * FurnitureBonusCache. registerShop adds a shop and computes its bonus at once, and unregisterShop
 * drops it from both maps. During a scan, a shop whose register block is missing keeps its old
 * cached bonus until its last-seen tick is more than 6000 ticks behind the counter, and then it is
 * evicted. The counter counts only calls to onServerTick, starting from 0, so it is not world
 * time.
 */
package com.pribevik.bakeries_sim.shop.growth;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.compat.BakeriesIds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 客座率装饰 bonus 周期扫描.
 *
 * 策略:
 *  - 每 20 tick 扫描一轮, 已知收银机位置 x/z ±16, y ±4 范围内统计:
 *    · 每个 bakeries_sim:red_lantern +50
 *    · 每个咖啡桌 / 逗留家具 +1
 *  - 结果写入 {@link FurnitureBonusCache} (写入时夹到 [0, {@link FurnitureBonusCache#MAX_FURNITURE_BONUS}]).
 *  - 收银机方块消失超过 {@link #STALE_THRESHOLD_TICKS} 的店铺被移除.
 */
public final class FurnitureCounterTicker {

    /** 扫描间隔 (tick). */
    public static final int SCAN_INTERVAL_TICKS = 20;

    /** 扫描半径 (方块) — x/z 都是 ±SCAN_RADIUS, y 取 ±SCAN_Y_RADIUS. */
    private static final int SCAN_RADIUS = 16;
    private static final int SCAN_Y_RADIUS = 4;

    /** 已知收银机. Key = ShopKey, Value = 最近一次见到收银机方块的 tick. */
    private static final ConcurrentHashMap<FurnitureBonusCache.ShopKey, Long> KNOWN_SHOPS = new ConcurrentHashMap<>();

    /** 收银机方块消失超过这么多 tick 后, 从 KNOWN_SHOPS 移除. */
    private static final long STALE_THRESHOLD_TICKS = 6000L;  // 5 min

    /**
     * Incremented only in onServerTick; last-seen values in KNOWN_SHOPS are compared against it,
     * so registerShop stamps new shops with the current count.
     */
    private static long tickCounter = 0L;

    private FurnitureCounterTicker() {}

    /** 每 SCAN_INTERVAL_TICKS tick 扫描一轮已知店铺. */
    public static void onServerTick(MinecraftServer server) {
        tickCounter++;
        // With an interval of 20, scans run on calls 20, 40, 60 and so on, so nothing is rescanned
        // before the 20th call.
        if (tickCounter % SCAN_INTERVAL_TICKS != 0) return;

        long now = tickCounter;
        // An explicit iterator lets it.remove evict entries mid-loop, and ConcurrentHashMap
        // iterators don't throw if registerShop adds a shop at the same time.
        for (var it = KNOWN_SHOPS.entrySet().iterator(); it.hasNext(); ) {
            var entry = it.next();
            FurnitureBonusCache.ShopKey key = entry.getKey();
            ServerLevel level = findLevel(server, key.dim());
            // When the dimension isn't loaded, the entry is neither refreshed nor aged out here,
            // so its last-seen tick stays unchanged.
            if (level == null) continue;

            BlockState state = level.getBlockState(key.cashRegisterPos());
            boolean isCashBlock = BakeriesIds.isCashRegisterComputer(state.getBlock());
            if (!isCashBlock) {
                // 收银机没了 → 可能已被解绑 / 拆除, 跳过本轮, 超时则淘汰
                if (now - entry.getValue() > STALE_THRESHOLD_TICKS) {
                    // Example: last seen at tick 1000 with the register gone afterwards; at the
                    // scan on tick 7000 the gap is 6000, not greater, so the shop is kept, and it
                    // is evicted at tick 7020. Removing the cache entry makes later reads return
                    // 0.
                    it.remove();
                    FurnitureBonusCache.remove(key);
                    BakeriesSimulation.LOGGER.info("[FurnitureCounter] evict stale shop key={} (CashRegister block gone >5min)", key);
                }
                continue;
            }
            // Refreshing here means staleness is measured from the last scan that actually saw the
            // register block.
            entry.setValue(now);   // 刷新 last seen

            int count = countFurniture(level, key.cashRegisterPos());
            FurnitureBonusCache.put(key, count);
        }
    }

    // ─── 注册接口 ────────────────────────────────────────────────────────────

    public static void registerShop(ServerLevel level, BlockPos cashRegisterPos) {
        FurnitureBonusCache.ShopKey key = new FurnitureBonusCache.ShopKey(level.dimension(), cashRegisterPos.immutable());
        // putIfAbsent keeps an existing last-seen tick on re-registration; the immutable copy
        // stops a caller's mutable position from changing the key later.
        KNOWN_SHOPS.putIfAbsent(key, tickCounter);
        // 立即同步算一次, 免得要等下一个 scan 周期才生效
        int count = countFurniture(level, cashRegisterPos);
        FurnitureBonusCache.put(key, count);
    }

    public static void unregisterShop(ServerLevel level, BlockPos cashRegisterPos) {
        FurnitureBonusCache.ShopKey key = new FurnitureBonusCache.ShopKey(level.dimension(), cashRegisterPos.immutable());
        KNOWN_SHOPS.remove(key);
        FurnitureBonusCache.remove(key);
    }

    // ─── 调试 / 命令辅助 ────────────────────────────────────────────────────

    public static List<FurnitureBonusCache.ShopKey> knownShopsSnapshot() {
        // A copy, so callers can iterate without seeing later changes to the map.
        return new ArrayList<>(KNOWN_SHOPS.keySet());
    }

    // ─── 内部扫描 ────────────────────────────────────────────────────────────

    private static final net.minecraft.resources.Identifier RED_LANTERN_ID =
            net.minecraft.resources.Identifier.fromNamespaceAndPath("bakeries_sim", "red_lantern");

    /** 红灯笼 = +50 bonus. */
    private static final int RED_LANTERN_BONUS = 50;

    /**
     * 在 (shop center ± radius) 范围内统计家具 bonus.
     * @return 累加量, 达到 MAX_FURNITURE_BONUS 后提前返回 (可能略超, 由缓存写入时 clamp)
     */
    private static int countFurniture(ServerLevel level, BlockPos cashPos) {
        int count = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The box is 33 blocks on x and z and 9 on y, so each shop costs 9801 block lookups per
        // scan.
        for (int dx = -SCAN_RADIUS; dx <= SCAN_RADIUS; dx++) {
            for (int dy = -SCAN_Y_RADIUS; dy <= SCAN_Y_RADIUS; dy++) {
                for (int dz = -SCAN_RADIUS; dz <= SCAN_RADIUS; dz++) {
                    cursor.set(cashPos.getX() + dx, cashPos.getY() + dy, cashPos.getZ() + dz);
                    Block b = level.getBlockState(cursor).getBlock();
                    net.minecraft.resources.Identifier bid = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(b);
                    if (bid == null) continue;

                    if (bid.equals(RED_LANTERN_ID)) {
                        count += RED_LANTERN_BONUS;
                        // Example: 200 lanterns reach exactly 10000 and the rest of the box is
                        // skipped; at 9999 a lantern gives 10049, which put clamps back down.
                        if (count >= FurnitureBonusCache.MAX_FURNITURE_BONUS) return count;
                    } else if (bid.equals(BakeriesIds.COFFEE_TABLE)
                            || BakeriesIds.LINGER_FURNITURE.contains(bid)) {
                        count += 1;
                        if (count >= FurnitureBonusCache.MAX_FURNITURE_BONUS) return count;
                    }
                }
            }
        }
        return count;
    }

    private static ServerLevel findLevel(MinecraftServer server, ResourceKey<Level> dim) {
        return server.getLevel(dim);
    }

    public static int knownShopCount() {
        return KNOWN_SHOPS.size();
    }
}
