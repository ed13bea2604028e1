package com.pribevik.bakeries_sim.spirit.data;

import java.util.Map;

/**
 * 皮肤价格表：每种皮肤主键（即 {@link SpiritSkinLibrary.SkinEntry#id()}）对应一个整数金额。
 */
public final class SpiritSkinPrices {

    private SpiritSkinPrices() {}

    /** 皮肤 id → 价格（整数）。未列出的皮肤按 {@code 1000} 兜底，调用方可调用 {@link #priceOf} 获取。 */
    private static final Map<String, Long> PRICES = Map.of(
            "sweet_dough_default", 0L,
            "tiramisu", 1000L
    );

    /** 给定皮肤 id 的价格；查不到时按兜底值回。 */
    public static long priceOf(String skinId) {
        return PRICES.getOrDefault(skinId, 1000L);
    }
}
