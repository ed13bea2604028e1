package com.pribevik.bakeries_sim.shop.growth;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * 客座率装饰 bonus 缓存 (轻量, 全局单例).
 *
 * key = (dimension, 收银机pos)             value = 0~10000 装饰品累加
 *
 * 由 {@link FurnitureCounterTicker} 周期扫描写入, 避免每次读取都触发区块扫描.
 * 运行时缓存, 不持久化, 重启后由 ticker 重新扫描填充.
 */
public final class FurnitureBonusCache {

    /** 装饰 bonus 累加上限. */
    public static final int MAX_FURNITURE_BONUS = 10_000;

    /** 复合键: 维度资源键 + 收银机 BlockPos (作为店铺锚点). */
    public record ShopKey(ResourceKey<Level> dim, BlockPos cashRegisterPos) {}

    private static final ConcurrentHashMap<ShopKey, AtomicInteger> CACHE = new ConcurrentHashMap<>();

    private FurnitureBonusCache() {}

    /** 写入该店铺算出的 bonus 总和. 自动 clamp 到 [0, MAX]. */
    public static void put(ShopKey key, int bonus) {
        int clamped = Math.max(0, Math.min(MAX_FURNITURE_BONUS, bonus));
        CACHE.computeIfAbsent(key, k -> new AtomicInteger()).set(clamped);
    }

    /** 未命中返回 0. */
    public static int get(ShopKey key) {
        AtomicInteger v = CACHE.get(key);
        return v == null ? 0 : v.get();
    }

    /** 清理该店条目, 防止老数据残留. */
    public static void remove(ShopKey key) {
        CACHE.remove(key);
    }

    public static void clearAll() {
        CACHE.clear();
    }

    public static int size() {
        return CACHE.size();
    }
}
