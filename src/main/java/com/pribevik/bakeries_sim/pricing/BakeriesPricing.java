/*
 * A static table of suggested single-item price ranges keyed by bakeries item ids, filled once by
 * the static blocks through put. put sets each complaint threshold to three times the range
 * maximum. Lookups by id or by stack return null for items not in the table, and the complaint
 * checks then return false, so unlisted items are never treated as complaint prices.
 */
package com.pribevik.bakeries_sim.pricing;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * 面包店的"上架价区间"。
 *
 * <p>仅作参考，玩家自由定价。
 * 若实际价格达到本区间上限的 3 倍，视为抱怨价。
 */
public final class BakeriesPricing {

    /** 上架价区间（单件）。 */
    public record PriceTier(int suggestedMin, int suggestedMax, int complaintThreshold) {
        public boolean isComplaintPrice(long priceRmb) {
            // The comparison is inclusive: a price exactly equal to the threshold already counts
            // as a complaint.
            return priceRmb >= complaintThreshold;
        }
    }

    /**
     * Written only by put from the static blocks; after class initialisation it is only read.
     */
    private static final Map<Identifier, PriceTier> PRICES = new HashMap<>();

    private static void put(String path, int min, int max) {
        // Example: croissant (24, 30) gets threshold 90, so 89 passes and 90 complains. A second
        // put for the same path replaces the first entry.
        PRICES.put(Identifier.fromNamespaceAndPath("bakeries", path),
                new PriceTier(min, max, max * 3));
    }

    // ─── 面包 ───────────────────────────────────────────────────────
    static {
        put("round_bread", 8, 10);
        put("berry_bread", 9, 12);
        put("sliced_toast", 8, 10);
        put("country_bread_slice", 8, 10);
        put("ciabatta", 8, 10);

        put("baguette", 10, 13);

        put("whole_wheat_bagel", 12, 16);
        put("bagel", 12, 16);

        put("sliced_cheese_cocoa_toast", 13, 17);
        put("brown_sugar_roll", 14, 18);

        put("honey_butter_spread_country_bread", 18, 22);
        put("honey_butter_spread_toast", 18, 22);

        put("egg_tart", 16, 21);
        put("bake_sliced_toast", 16, 20);

        put("bagel_filled_sauce", 19, 25);
        put("berry_bagel", 20, 25);

        put("baguette_with_filling", 21, 26);
        put("meat_floss_bread_roll", 21, 26);

        put("cheese_cream_bread", 24, 30);
        put("croissant", 24, 30);
        put("salt_croissant", 24, 30);
        put("flat_croissant", 24, 30);
        put("dirty_choco_croissant", 26, 32);

        put("focaccia", 32, 40);

        put("pineapple_bun", 36, 45);
        put("tomato_cheese_croissant_sandwich", 38, 48);
        put("taro_salt_yolk_bread", 42, 52);

        put("pineapple_oil", 48, 60);
    }

    // ─── 饮品 ───────────────────────────────────────────────────────
    static {
        put("iced_american", 12, 15);
        put("iced_latte", 14, 18);
        put("brown_sugar_latte", 15, 20);
        put("cream_bingle_coffee", 16, 22);
        put("matcha_latte", 16, 22);
        put("matcha_parfait", 24, 32);
        put("taro_milk", 22, 30);
    }

    private BakeriesPricing() {}

    // ─── 查询接口 ────────────────────────────────────────────────────

    /** 获取指定物品的上架价区间，无配置返回 null（不验价）。 */
    public static PriceTier tierOf(Identifier itemId) {
        return PRICES.get(itemId);
    }

    /** 获取指定物品栈的上架价区间。 */
    public static PriceTier tierOf(ItemStack stack) {
        // A null or empty stack returns null without a registry lookup.
        if (stack == null || stack.isEmpty()) return null;
        return tierOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    /** 判定实际价格是否触发抱怨。 */
    public static boolean isComplaintPrice(Identifier itemId, long actualPriceRmb) {
        PriceTier t = tierOf(itemId);
        // An item with no tier yields false rather than failing.
        return t != null && t.isComplaintPrice(actualPriceRmb);
    }

    public static boolean isComplaintPrice(ItemStack stack, long actualPriceRmb) {
        // Same rule as the id overload, reached through the stack's registry key.
        PriceTier t = tierOf(stack);
        return t != null && t.isComplaintPrice(actualPriceRmb);
    }
}
