/*
 * Gives each item a recommended price range and a refusal ceiling, and decides whether customers
 * refuse a unit price. Prices come from a BakeriesPricing tier when one exists for the item.
 * Otherwise the item's path is matched by keyword against a fixed set of price bands. Every result
 * is scaled by currentMultiplier and clamped to at least 1. The quality-aware overloads multiply
 * the refusal ceiling further.
 */
package com.pribevik.bakeries_sim.shop;

import com.pribevik.bakeries_sim.pricing.BakeriesPricing;

import java.util.Locale;

import net.minecraft.resources.Identifier;

/**
 * 基础定价与建议价格评级辅助服务。
 */
public final class PriceGuideService {
    private PriceGuideService() {
    }

    /**
     * 价格带描述。
     */
    public record PriceBand(String category, long baseMin, long baseMax, long baseRejectPrice) {
    }

    /**
     * Fallback bands used only when BakeriesPricing has no tier for the item. Each holds a
     * minimum, a maximum and a refusal price.
     */
    private static final PriceBand BASIC = new PriceBand("基础面包", 8, 15, 30);
    private static final PriceBand ADVANCED = new PriceBand("进阶面包", 12, 25, 50);
    private static final PriceBand DRINK = new PriceBand("饮品", 8, 18, 36);
    private static final PriceBand COMBO = new PriceBand("高阶套餐", 20, 35, 70);
    private static final PriceBand UNKNOWN = new PriceBand("其他商品", 10, 20, 40);

    /**
     * 取价乘数,当前统一返回 1.0。
     */
    public static double currentMultiplier(Identifier itemId) {
        // Every price method multiplies by this value, so it is the single point where a per-item
        // scaling would take effect.
        return 1.0;
    }

    /**
     * 根据物品 ID 获取对应的价格带。
     */
    public static PriceBand bandFor(Identifier itemId) {
        if (itemId == null) {
            return UNKNOWN;
        }
        // Matching is case-insensitive on the path only, ignoring the namespace.
        String path = itemId.getPath().toLowerCase(Locale.ROOT);
        // Categories are tested in a fixed order and the first match wins. Matching is by
        // substring, so "milk_bread" becomes DRINK before the BASIC check is reached.
        if (containsAny(path, "sandwich", "burger", "pizza", "combo", "meal", "set", "platter", "box")) {
            return COMBO;
        }
        // "chocolate" is stripped before the drink test so that it does not count as a drink
        // keyword. "chocolate_milk" still becomes DRINK through "milk", while "chocolate_bread"
        // falls through to ADVANCED.
        if (containsAny(path.replace("chocolate", ""), "coffee", "latte", "milk", "tea", "juice", "drink", "cocoa", "smoothie", "soda", "espresso", "mocha", "cola")) {
            return DRINK;
        }
        if (containsAny(path, "berry", "meat_floss", "floss", "cream", "cheese", "chocolate", "choco", "jam", "custard", "matcha", "red_bean", "sausage", "egg", "fruit", "nut", "honey", "caramel")) {
            return ADVANCED;
        }
        if (containsAny(path, "bread", "toast", "bagel", "croissant", "bun", "baguette", "roll", "loaf", "biscuit", "cracker")) {
            return BASIC;
        }
        return UNKNOWN;
    }

    /**
     * 获取乘以取价乘数后的推荐最低价格(至少为 1)。
     * <p>
     * 若 {@link BakeriesPricing} 中定义了该物品,则优先使用其 suggestedMin,否则使用价格带。
     */
    public static long currentRecommendedMin(Identifier itemId) {
        // A tier found here overrides the keyword band entirely. The same lookup-then-fallback
        // order is repeated in the max and reject methods.
        BakeriesPricing.PriceTier t = BakeriesPricing.tierOf(itemId);
        if (t != null) {
            return Math.max(1, Math.round(t.suggestedMin() * currentMultiplier(itemId)));
        }
        // Example for a BASIC item: round(8 * 1.0) = 8. The max(1, …) keeps a zero or negative
        // product from producing a free price.
        return Math.max(1, Math.round(bandFor(itemId).baseMin() * currentMultiplier(itemId)));
    }

    /**
     * 获取乘以取价乘数后的推荐最高价格(至少为 1)。
     * <p>
     * 若 {@link BakeriesPricing} 中定义了该物品,则优先使用其 suggestedMax,否则使用价格带。
     */
    public static long currentRecommendedMax(Identifier itemId) {
        BakeriesPricing.PriceTier t = BakeriesPricing.tierOf(itemId);
        if (t != null) {
            return Math.max(1, Math.round(t.suggestedMax() * currentMultiplier(itemId)));
        }
        return Math.max(1, Math.round(bandFor(itemId).baseMax() * currentMultiplier(itemId)));
    }

    /**
     * 获取乘以取价乘数后的价格红线(超过此价格售价,客户拒绝购买)。
     * <p>
     * 若 {@link BakeriesPricing} 中定义了该物品,则优先使用其 complaintThreshold 作为价格红线,
     * 否则使用价格带。
     */
    public static long currentRejectPrice(Identifier itemId) {
        BakeriesPricing.PriceTier t = BakeriesPricing.tierOf(itemId);
        if (t != null) {
            return Math.max(1, Math.round(t.complaintThreshold() * currentMultiplier(itemId)));
        }
        return Math.max(1, Math.round(bandFor(itemId).baseRejectPrice() * currentMultiplier(itemId)));
    }

    /**
     * 判断该单价是否超过红线，如果是则客户拒绝购买。
     */
    public static boolean shouldReject(Identifier itemId, long unitPrice) {
        // The comparison is strict, so a price exactly equal to the ceiling is still accepted.
        return unitPrice > currentRejectPrice(itemId);
    }

    /**
     * 按品质乘数缩放后的价格红线。
     *
     * @param qualityMultiplier 品质乘数,<= 0 时按 1.0 处理。
     */
    public static long currentRejectPrice(Identifier itemId, double qualityMultiplier) {
        // Example: a ceiling of 30 with quality 1.5 gives round(45.0) = 45. A quality of 0 or
        // below leaves the ceiling at 30.
        double m = qualityMultiplier <= 0 ? 1.0 : qualityMultiplier;
        return Math.max(1, Math.round(currentRejectPrice(itemId) * m));
    }

    /** 按品质修正后的红线判断客户是否拒绝购买。 */
    public static boolean shouldReject(Identifier itemId, long unitPrice, double qualityMultiplier) {
        return unitPrice > currentRejectPrice(itemId, qualityMultiplier);
    }

    /**
     * Returns true on the first key found in the path, and false when no keys are given.
     */
    private static boolean containsAny(String path, String... keys) {
        for (String k : keys) {
            if (path.contains(k)) return true;
        }
        return false;
    }
}
