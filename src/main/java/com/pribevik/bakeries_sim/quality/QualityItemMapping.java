/*
 * Maps each plain bakeries item to its four quality variants and answers lookups in both
 * directions over that one table. The table is built lazily by map() on the first call to any
 * public method. Plain items are resolved through the item registry by path in the bakeries
 * namespace, and variants through ModItems. Forward lookups (hasMapping, mappedForQuality,
 * mappedForVanilla) are hash lookups keyed on the plain item. Reverse lookups (nextTier,
 * tierIndex, baseItemForQuality, isOurQualityItem) scan every array with identity comparison. Each
 * array holds the fine, superior, exquisite and royal variants in that order, and the index-based
 * methods depend on that order.
 */
package com.pribevik.bakeries_sim.quality;

import com.pribevik.bakeries_sim.registry.ModItems;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 普通物品 → 各品质物品映射表。
 * 用法: QualityItemMapping.mappedForQuality(ItemStack stack, BreadQuality quality)
 * 返回 null 表示该物品不在映射表中（无对应品质物品为基底）。
 */
public final class QualityItemMapping {

    /**
     * Only static lookups are offered, so the constructor is private and no instances are made.
     */
    private QualityItemMapping() {}

    /** 普通 Item → [精制, 上等, 极品, 传奇] */
    private static Map<Item, Item[]> map;

    /**
     * Returns the table, building it on the first call. The registry lookups and ModItems.get()
     * calls therefore run when a lookup is first needed, not when the class loads. Later calls
     * return the same map object.
     */
    private static Map<Item, Item[]> map() {
        if (map == null) {
            // Map.ofEntries yields an unmodifiable map and throws if a key or value is null or if
            // two entries share a key, so every path passed to mod must resolve to a distinct
            // item. Each array must keep four items in fine, superior, exquisite, royal order:
            // mappedForQuality indexes 0 to 3, and nextTier and tierIndex read positions.
            map = Map.ofEntries(
                Map.entry(mod("bagel"), new Item[]{ModItems.Q_BAGEL_FINE.get(), ModItems.Q_BAGEL_SUPERIOR.get(), ModItems.Q_BAGEL_EXQUISITE.get(), ModItems.Q_BAGEL_ROYAL.get()}),
                Map.entry(mod("whole_wheat_bagel"), new Item[]{ModItems.Q_WHOLE_WHEAT_BAGEL_FINE.get(), ModItems.Q_WHOLE_WHEAT_BAGEL_SUPERIOR.get(), ModItems.Q_WHOLE_WHEAT_BAGEL_EXQUISITE.get(), ModItems.Q_WHOLE_WHEAT_BAGEL_ROYAL.get()}),
                Map.entry(mod("round_bread"), new Item[]{ModItems.Q_ROUND_BREAD_FINE.get(), ModItems.Q_ROUND_BREAD_SUPERIOR.get(), ModItems.Q_ROUND_BREAD_EXQUISITE.get(), ModItems.Q_ROUND_BREAD_ROYAL.get()}),
                Map.entry(mod("berry_bread"), new Item[]{ModItems.Q_BERRY_BREAD_FINE.get(), ModItems.Q_BERRY_BREAD_SUPERIOR.get(), ModItems.Q_BERRY_BREAD_EXQUISITE.get(), ModItems.Q_BERRY_BREAD_ROYAL.get()}),
                Map.entry(mod("cheese_cream_bread"), new Item[]{ModItems.Q_CHEESE_CREAM_BREAD_FINE.get(), ModItems.Q_CHEESE_CREAM_BREAD_SUPERIOR.get(), ModItems.Q_CHEESE_CREAM_BREAD_EXQUISITE.get(), ModItems.Q_CHEESE_CREAM_BREAD_ROYAL.get()}),
                Map.entry(mod("brown_sugar_roll"), new Item[]{ModItems.Q_BROWN_SUGAR_ROLL_FINE.get(), ModItems.Q_BROWN_SUGAR_ROLL_SUPERIOR.get(), ModItems.Q_BROWN_SUGAR_ROLL_EXQUISITE.get(), ModItems.Q_BROWN_SUGAR_ROLL_ROYAL.get()}),
                Map.entry(mod("pineapple_bun"), new Item[]{ModItems.Q_PINEAPPLE_BUN_FINE.get(), ModItems.Q_PINEAPPLE_BUN_SUPERIOR.get(), ModItems.Q_PINEAPPLE_BUN_EXQUISITE.get(), ModItems.Q_PINEAPPLE_BUN_ROYAL.get()}),
                Map.entry(mod("pineapple_oil"), new Item[]{ModItems.Q_PINEAPPLE_OIL_FINE.get(), ModItems.Q_PINEAPPLE_OIL_SUPERIOR.get(), ModItems.Q_PINEAPPLE_OIL_EXQUISITE.get(), ModItems.Q_PINEAPPLE_OIL_ROYAL.get()}),
                Map.entry(mod("meat_floss_bread_roll"), new Item[]{ModItems.Q_MEAT_FLOSS_BREAD_ROLL_FINE.get(), ModItems.Q_MEAT_FLOSS_BREAD_ROLL_SUPERIOR.get(), ModItems.Q_MEAT_FLOSS_BREAD_ROLL_EXQUISITE.get(), ModItems.Q_MEAT_FLOSS_BREAD_ROLL_ROYAL.get()}),
                Map.entry(mod("croissant"), new Item[]{ModItems.Q_CROISSANT_FINE.get(), ModItems.Q_CROISSANT_SUPERIOR.get(), ModItems.Q_CROISSANT_EXQUISITE.get(), ModItems.Q_CROISSANT_ROYAL.get()}),
                Map.entry(mod("dirty_choco_croissant"), new Item[]{ModItems.Q_DIRTY_CHOCO_CROISSANT_FINE.get(), ModItems.Q_DIRTY_CHOCO_CROISSANT_SUPERIOR.get(), ModItems.Q_DIRTY_CHOCO_CROISSANT_EXQUISITE.get(), ModItems.Q_DIRTY_CHOCO_CROISSANT_ROYAL.get()}),
                Map.entry(mod("salt_croissant"), new Item[]{ModItems.Q_SALT_CROISSANT_FINE.get(), ModItems.Q_SALT_CROISSANT_SUPERIOR.get(), ModItems.Q_SALT_CROISSANT_EXQUISITE.get(), ModItems.Q_SALT_CROISSANT_ROYAL.get()}),
                Map.entry(mod("flat_croissant"), new Item[]{ModItems.Q_FLAT_CROISSANT_FINE.get(), ModItems.Q_FLAT_CROISSANT_SUPERIOR.get(), ModItems.Q_FLAT_CROISSANT_EXQUISITE.get(), ModItems.Q_FLAT_CROISSANT_ROYAL.get()}),
                Map.entry(mod("toast"), new Item[]{ModItems.Q_TOAST_FINE.get(), ModItems.Q_TOAST_SUPERIOR.get(), ModItems.Q_TOAST_EXQUISITE.get(), ModItems.Q_TOAST_ROYAL.get()}),
                Map.entry(mod("sliced_toast"), new Item[]{ModItems.Q_SLICED_TOAST_FINE.get(), ModItems.Q_SLICED_TOAST_SUPERIOR.get(), ModItems.Q_SLICED_TOAST_EXQUISITE.get(), ModItems.Q_SLICED_TOAST_ROYAL.get()}),
                Map.entry(mod("bake_sliced_toast"), new Item[]{ModItems.Q_BAKE_SLICED_TOAST_FINE.get(), ModItems.Q_BAKE_SLICED_TOAST_SUPERIOR.get(), ModItems.Q_BAKE_SLICED_TOAST_EXQUISITE.get(), ModItems.Q_BAKE_SLICED_TOAST_ROYAL.get()}),
                Map.entry(mod("honey_butter_spread_toast"), new Item[]{ModItems.Q_HONEY_BUTTER_SPREAD_TOAST_FINE.get(), ModItems.Q_HONEY_BUTTER_SPREAD_TOAST_SUPERIOR.get(), ModItems.Q_HONEY_BUTTER_SPREAD_TOAST_EXQUISITE.get(), ModItems.Q_HONEY_BUTTER_SPREAD_TOAST_ROYAL.get()}),
                Map.entry(mod("cheese_cocoa_toast"), new Item[]{ModItems.Q_CHEESE_COCOA_TOAST_FINE.get(), ModItems.Q_CHEESE_COCOA_TOAST_SUPERIOR.get(), ModItems.Q_CHEESE_COCOA_TOAST_EXQUISITE.get(), ModItems.Q_CHEESE_COCOA_TOAST_ROYAL.get()}),
                Map.entry(mod("sliced_cheese_cocoa_toast"), new Item[]{ModItems.Q_SLICED_CHEESE_COCOA_TOAST_FINE.get(), ModItems.Q_SLICED_CHEESE_COCOA_TOAST_SUPERIOR.get(), ModItems.Q_SLICED_CHEESE_COCOA_TOAST_EXQUISITE.get(), ModItems.Q_SLICED_CHEESE_COCOA_TOAST_ROYAL.get()}),
                Map.entry(mod("country_bread_slice"), new Item[]{ModItems.Q_COUNTRY_BREAD_SLICE_FINE.get(), ModItems.Q_COUNTRY_BREAD_SLICE_SUPERIOR.get(), ModItems.Q_COUNTRY_BREAD_SLICE_EXQUISITE.get(), ModItems.Q_COUNTRY_BREAD_SLICE_ROYAL.get()}),
                Map.entry(mod("honey_butter_spread_country_bread"), new Item[]{ModItems.Q_HONEY_BUTTER_SPREAD_COUNTRY_BREAD_FINE.get(), ModItems.Q_HONEY_BUTTER_SPREAD_COUNTRY_BREAD_SUPERIOR.get(), ModItems.Q_HONEY_BUTTER_SPREAD_COUNTRY_BREAD_EXQUISITE.get(), ModItems.Q_HONEY_BUTTER_SPREAD_COUNTRY_BREAD_ROYAL.get()}),
                Map.entry(mod("mould_toast"), new Item[]{ModItems.Q_MOULD_TOAST_FINE.get(), ModItems.Q_MOULD_TOAST_SUPERIOR.get(), ModItems.Q_MOULD_TOAST_EXQUISITE.get(), ModItems.Q_MOULD_TOAST_ROYAL.get()}),
                Map.entry(mod("mould_cheese_cocoa_toast"), new Item[]{ModItems.Q_MOULD_CHEESE_COCOA_TOAST_FINE.get(), ModItems.Q_MOULD_CHEESE_COCOA_TOAST_SUPERIOR.get(), ModItems.Q_MOULD_CHEESE_COCOA_TOAST_EXQUISITE.get(), ModItems.Q_MOULD_CHEESE_COCOA_TOAST_ROYAL.get()}),
                Map.entry(mod("ciabatta"), new Item[]{ModItems.Q_CIABATTA_FINE.get(), ModItems.Q_CIABATTA_SUPERIOR.get(), ModItems.Q_CIABATTA_EXQUISITE.get(), ModItems.Q_CIABATTA_ROYAL.get()}),
                Map.entry(mod("focaccia"), new Item[]{ModItems.Q_FOCACCIA_FINE.get(), ModItems.Q_FOCACCIA_SUPERIOR.get(), ModItems.Q_FOCACCIA_EXQUISITE.get(), ModItems.Q_FOCACCIA_ROYAL.get()}),
                Map.entry(mod("berry_bagel"), new Item[]{ModItems.Q_BERRY_BAGEL_FINE.get(), ModItems.Q_BERRY_BAGEL_SUPERIOR.get(), ModItems.Q_BERRY_BAGEL_EXQUISITE.get(), ModItems.Q_BERRY_BAGEL_ROYAL.get()}),
                Map.entry(mod("bagel_filled_sauce"), new Item[]{ModItems.Q_BAGEL_FILLED_SAUCE_FINE.get(), ModItems.Q_BAGEL_FILLED_SAUCE_SUPERIOR.get(), ModItems.Q_BAGEL_FILLED_SAUCE_EXQUISITE.get(), ModItems.Q_BAGEL_FILLED_SAUCE_ROYAL.get()}),
                Map.entry(mod("baguette_with_filling"), new Item[]{ModItems.Q_BAGUETTE_WITH_FILLING_FINE.get(), ModItems.Q_BAGUETTE_WITH_FILLING_SUPERIOR.get(), ModItems.Q_BAGUETTE_WITH_FILLING_EXQUISITE.get(), ModItems.Q_BAGUETTE_WITH_FILLING_ROYAL.get()}),
                Map.entry(mod("tomato_cheese_croissant_sandwich"), new Item[]{ModItems.Q_TOMATO_CHEESE_CROISSANT_SANDWICH_FINE.get(), ModItems.Q_TOMATO_CHEESE_CROISSANT_SANDWICH_SUPERIOR.get(), ModItems.Q_TOMATO_CHEESE_CROISSANT_SANDWICH_EXQUISITE.get(), ModItems.Q_TOMATO_CHEESE_CROISSANT_SANDWICH_ROYAL.get()}),
                Map.entry(mod("baguette"), new Item[]{ModItems.Q_BAGUETTE_FINE.get(), ModItems.Q_BAGUETTE_SUPERIOR.get(), ModItems.Q_BAGUETTE_EXQUISITE.get(), ModItems.Q_BAGUETTE_ROYAL.get()}),
                Map.entry(mod("country_bread"), new Item[]{ModItems.Q_COUNTRY_BREAD_FINE.get(), ModItems.Q_COUNTRY_BREAD_SUPERIOR.get(), ModItems.Q_COUNTRY_BREAD_EXQUISITE.get(), ModItems.Q_COUNTRY_BREAD_ROYAL.get()}),
                Map.entry(mod("egg_tart"), new Item[]{ModItems.Q_EGG_TART_FINE.get(), ModItems.Q_EGG_TART_SUPERIOR.get(), ModItems.Q_EGG_TART_EXQUISITE.get(), ModItems.Q_EGG_TART_ROYAL.get()}),
                Map.entry(mod("taro_salt_yolk_bread"), new Item[]{ModItems.Q_TARO_SALT_YOLK_BREAD_FINE.get(), ModItems.Q_TARO_SALT_YOLK_BREAD_SUPERIOR.get(), ModItems.Q_TARO_SALT_YOLK_BREAD_EXQUISITE.get(), ModItems.Q_TARO_SALT_YOLK_BREAD_ROYAL.get()})
            );
        }
        return map;
    }

    /**
     * Looks up a plain item by path in the bakeries namespace of the built-in item registry; for
     * example, mod("bagel") resolves the identifier bakeries:bagel.
     */
    private static Item mod(String path) {
        return BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("bakeries", path));
    }

    /** 判断该 ItemStack 是否在映射表中 */
    public static boolean hasMapping(ItemStack stack) {
        // Null or empty stacks never match, so callers may pass a blank slot directly.
        if (stack == null || stack.isEmpty()) return false;
        // Only plain base items are keys, so a quality variant such as the fine bagel returns
        // false here; isOurQualityItem is the check that covers variants.
        return map().containsKey(stack.getItem());
    }

    /** 获取映射的目标 QualityFoodItem（qid 1-4） */
    public static Item mappedForQuality(ItemStack stack, BreadQuality quality) {
        // Returns null for null or empty stacks and for items that are not plain keys, which
        // includes the quality variants themselves.
        if (stack == null || stack.isEmpty()) return null;
        Item[] arr = map().get(stack.getItem());
        if (arr == null) return null;
        // Clamps the quality id into 1..4 and shifts it to a 0-based index. Id 2 gives index 1
        // (superior), id 0 is clamped to 1 and yields the fine variant, and any id above 4 yields
        // the royal one. The quality must not be null because id() is called on it.
        int idx = Math.max(1, Math.min(4, quality.id())) - 1;
        return arr[idx];
    }

    /** 获取映射的第一个品质物品（精制，qid=1） */
    public static Item mappedForVanilla(ItemStack stack) {
        // Same key lookup as mappedForQuality, but it always picks the first column, the fine
        // variant.
        if (stack == null || stack.isEmpty()) return null;
        Item[] arr = map().get(stack.getItem());
        // The length check turns an empty array into a null result instead of an out-of-bounds
        // read.
        return (arr == null || arr.length == 0) ? null : arr[0];
    }

    /** 给定一个品质 Item（如 EGG_TART_FINE），返回同一基底物品的下一个品质 Item。
     *  如果 item 是传奇（ROYAL）或不在映射表中，返回 null。 */
    public static Item nextTier(Item item) {
        if (item == null) return null;
        // The table is keyed only by plain items, so reverse lookups are a linear scan over every
        // entry, comparing by identity.
        for (Item[] vals : map().values()) {
            // The loop stops one short of the end, so the royal variant, which has no successor,
            // falls through to null. Example: the fine croissant at index 0 returns index 1, the
            // superior croissant.
            for (int i = 0; i < vals.length - 1; i++) {
                if (vals[i] == item) return vals[i + 1];
            }
        }
        // Plain base items also land here, because keys are never searched.
        return null;
    }

    /** 给定一个品质 Item，返回它在品质等级中的索引（0-3），-1 表示不在映射表中 */
    public static int tierIndex(Item item) {
        if (item == null) return -1;
        for (Item[] vals : map().values()) {
            for (int i = 0; i < vals.length; i++) {
                // The position in the array is the tier: fine 0, superior 1, exquisite 2, royal 3.
                if (vals[i] == item) return i;
            }
        }
        // Plain base items are keys, not array members, so they give -1 here rather than 0.
        return -1;
    }

    /** 给定一个品质 Item（如 EGG_TART_FINE），返回它的基底普通 Item（如 egg_tart）。
     *  如果该 Item 不在映射表中则返回 null。 */
    public static Item baseItemForQuality(Item qualityItem) {
        if (qualityItem == null) return null;
        // Returns the key of the first array that holds the item; for example, the exquisite egg
        // tart leads back to the plain egg_tart item. Passing a plain item returns null because
        // keys are not searched.
        for (Map.Entry<Item, Item[]> entry : map().entrySet()) {
            for (Item val : entry.getValue()) {
                if (val == qualityItem) return entry.getKey();
            }
        }
        return null;
    }

    /**
     * 判断给定物品是否为映射表中的某个品质变体（qid 1-4）。
     */
    public static boolean isOurQualityItem(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        Item item = stack.getItem();

        // 任何品质变体（在映射表的任一列表中）
        for (Item[] vals : map().values()) {
            for (Item val : vals) {
                // Identity match against any of the four columns; plain base items are keys only
                // and so return false.
                if (val == item) return true;
            }
        }

        return false;
    }
}
