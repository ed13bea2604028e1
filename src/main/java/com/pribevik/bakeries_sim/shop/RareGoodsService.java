/*
 * Holds a fixed catalog of royal-grade rare goods with suggested prices and builds the
 * store-detail text about them, gated by the popularity unlock rule from ShopUnlockEffects. A
 * locked store gets one line showing the points still missing; an unlocked store gets a header,
 * one line per catalog entry and a closing hint.
 */
package com.pribevik.bakeries_sim.shop;

import java.util.ArrayList;
import java.util.List;

/**
 * 金牌旗舰店稀有货品目录.
 */
public final class RareGoodsService {

    public record RareGood(String displayName, String itemId, int suggestedPrice) {
    }

    /** 候选稀有货品目录 (皇家级), 金牌店专属. */
    private static final List<RareGood> CATALOG = List.of(
            new RareGood("皇家级 黄油可颂", "bakeries_sim:q_croissant_royal", 120),
            new RareGood("皇家级 芋泥咸蛋黄面包", "bakeries_sim:q_taro_salt_yolk_bread_royal", 150),
            new RareGood("皇家级 番茄芝士可颂三明治", "bakeries_sim:q_tomato_cheese_croissant_sandwich_royal", 180),
            new RareGood("皇家级 脏脏巧克力可颂", "bakeries_sim:q_dirty_choco_croissant_royal", 140),
            new RareGood("皇家级 蛋挞", "bakeries_sim:q_egg_tart_royal", 100)
    );

    private RareGoodsService() {
    }

    /** 店铺是否解锁稀有货品 (复用 ShopUnlockEffects 口径). */
    public static boolean unlocked(int popularityScore) {
        return ShopUnlockEffects.rareUnlocked(popularityScore);
    }

    public static List<RareGood> catalog() {
        // The catalog comes from List.of, so callers cannot modify it.
        return CATALOG;
    }

    /** 店铺详情里展示的稀有货品摘要. */
    public static List<String> storeDetailLines(int popularityScore) {
        if (!unlocked(popularityScore)) {
            // Gap to 100 points, clamped at 0: a score of 70 shows 30.
            int need = Math.max(0, 100 - popularityScore);
            return List.of("稀有招牌: 金牌旗舰 (5 星) 专属, 还差 " + need + " 分");
        }
        ArrayList<String> lines = new ArrayList<>();
        lines.add("★ 金牌旗舰稀有招牌限定单 (皇家级)");
        for (RareGood g : CATALOG) {
            lines.add("  " + g.displayName() + " 建议¥" + g.suggestedPrice());
        }
        lines.add("  把皇家级招牌摆上货架, 金牌旗舰客单更高。");
        // Copied into an unmodifiable list.
        return List.copyOf(lines);
    }
}
