/*
 * Stores one ShopGrowthData per cash-register position in a map and persists it as a flat,
 * index-keyed record set. getOrCreate adds entries lazily, and peek reads without inserting.
 * serialize writes the count, then one group of keys per entry, in map iteration order.
 * deserialize clears the map and rebuilds it, skipping any index that has no position and giving
 * default values to missing fields.
 */
package com.pribevik.bakeries_sim.shop.growth;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

/**
 * 店铺等级世界级注册表。
 *
 * <p>以 level 级 attachment 的形式持久化，
 * 生命周期 = 关卡生命周期(= 存档生命周期)。</p>
 *
 * <p>key = cash register 中心位置 (BlockPos.immutable())，value = ShopGrowthData。
 * 每个店铺(一个收银台)对应一条等级记录。</p>
 *
 * <h3>序列化格式</h3>
 * flat list + count + 序号键:
 * <pre>
 *   - "count":       int                   店铺数量
 *   - "pos_0":       long (BlockPos.asLong)
 *   - "star_0":      int
 *   - "lv_0":        int
 *   - "praise_0":    long
 *   - "total_0":     long
 *   ... per index 一套, 序号 0..count-1
 * </pre>
 */
public final class ShopGrowthRegistry implements ValueIOSerializable {

    private static final String KEY_COUNT   = "count";
    private static final String KEY_POS     = "pos_";
    private static final String KEY_STAR    = "star_";
    private static final String KEY_LEVEL   = "lv_";
    private static final String KEY_PRAISE  = "praise_";
    private static final String KEY_TOTAL   = "total_";

    /**
     * Entries added through getOrCreate are keyed by immutable copies, so a mutable position the
     * caller changes later cannot move an existing key and break hash lookups.
     */
    private final Map<BlockPos, ShopGrowthData> byPos = new HashMap<>();

    public ShopGrowthRegistry() {}

    /** 拿到店铺数据, 不存在则懒初始化。 */
    public ShopGrowthData getOrCreate(BlockPos cashPos) {
        return byPos.computeIfAbsent(cashPos.immutable(), p -> new ShopGrowthData());
    }

    /** 拿到店铺数据, 不存在返回 null。 */
    public ShopGrowthData peek(BlockPos cashPos) {
        // Returns null and inserts nothing when the position is unknown; the service relies on
        // this to tell a first access from a repeat one.
        return byPos.get(cashPos);
    }

    public Set<BlockPos> knownPositions() {
        // A read-only view backed by the map, so it reflects entries added later rather than being
        // a snapshot.
        return Collections.unmodifiableSet(byPos.keySet());
    }

    public int size() {
        return byPos.size();
    }

    // ════════════════════════════════════════════════════════════════
    // ── ValueIOSerializable(flat) ────────────────────────────────────
    // ════════════════════════════════════════════════════════════════

    @Override
    public void serialize(ValueOutput out) {
        out.putInt(KEY_COUNT, byPos.size());
        // The index is dense from 0 to count-1 whatever order the HashMap yields, so entries may
        // be saved in a different order each time; loading only needs the indices to match the
        // count.
        int i = 0;
        for (Map.Entry<BlockPos, ShopGrowthData> e : byPos.entrySet()) {
            BlockPos p = e.getKey();
            ShopGrowthData d = e.getValue();
            out.putLong(KEY_POS   + i, p.asLong());
            out.putInt (KEY_STAR  + i, d.starLevel());
            out.putInt (KEY_LEVEL + i, d.currentLevel());
            out.putLong(KEY_PRAISE+ i, d.praiseValue());
            out.putLong(KEY_TOTAL + i, d.totalPraiseEver());
            i++;
        }
    }

    @Override
    public void deserialize(ValueInput in) {
        // Clearing first means loading into an instance that already has entries does not keep
        // shops from before.
        byPos.clear();
        // A negative stored count is clamped to 0 and a missing count reads as 0, so in both cases
        // the loop is skipped and the registry stays empty.
        int count = Math.max(0, in.getIntOr(KEY_COUNT, 0));
        for (int i = 0; i < count; i++) {
            // BlockPos 以 long 存储, Long.MIN_VALUE 作为缺失条目的哨兵值
            long packed = in.getLongOr(KEY_POS + i, Long.MIN_VALUE);
            if (packed == Long.MIN_VALUE) continue;
            BlockPos pos = BlockPos.of(packed);
            int star    = in.getIntOr (KEY_STAR  + i, 0);
            // A missing level defaults to 1 while star, praise and total default to 0; this is the
            // untouched state the service's migration check treats as no progress.
            int level   = in.getIntOr (KEY_LEVEL + i, 1);
            long praise = in.getLongOr(KEY_PRAISE+ i, 0L);
            long total  = in.getLongOr(KEY_TOTAL + i, 0L);
            ShopGrowthData d = new ShopGrowthData();
            d.restoreForLoad(star, level, praise, total);
            // If two indices hold the same position, the later index overwrites the earlier one.
            byPos.put(pos, d);
        }
    }
}
