/*
 * Maps Bakeries block and item identifiers to the yes/no checks the rest of the mod relies on.
 * Fixed sets of identifiers are built once, when the class loads, through id(). Each check looks
 * up the registry key of a block or item and tests it against one of these sets. Items registered
 * under bakeries_sim whose path starts with "q_" also pass the rack and trade checks, even though
 * no list names them. isIntermediate works differently: it matches substrings in a Bakeries path
 * instead of looking anything up in a set.
 */
package com.pribevik.bakeries_sim.compat;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Bakeries ID 中央注册表 —— 所有 Bakeries 物品/方块的 {@link Identifier} 在此集中定义。
 */
public final class BakeriesIds {
    /**
     * id() puts this namespace on every Bakeries identifier, and isIntermediate only accepts keys
     * in it.
     */
    public static final String BAKERIES = "bakeries";

    // ── 方块 ──────────────────────────────────────────────────────────────
    public static final Identifier CASH_REGISTER_COMPUTER = id("cash_register_computer");
    public static final Identifier GLASS_BREAD_RACK = id("glass_bread_rack");
    /**
     * isBreadRack accepts this key or GLASS_BREAD_RACK, so both rack blocks count as shop entries.
     */
    public static final Identifier BREAD_RACK = id("bread_rack");
    public static final Identifier BREAD_BASKET = id("bread_basket");
    public static final Identifier MENU = id("menu");


    public static final Identifier SWEET_DOUGH = id("sweet_dough");

    public static final Identifier COFFEE_TABLE = id("coffee_table");

    // ── 可驻留家具 ─────────────────────────────────────────────────────────
    public static final Set<Identifier> LINGER_FURNITURE = new HashSet<>(Arrays.asList(
            id("sofa_light_gray"),
            id("sofa_red"),
            id("sofa_white"),
            Identifier.fromNamespaceAndPath("bakeries_sim", "red_lantern")

    ));

    // ── 饮品白名单 ────────────────────────────────────────────────────────
    public static final Set<Identifier> COMMON_DRINKS = Set.of(
            id("iced_american"), id("iced_latte"), id("brown_sugar_latte"),
            id("cream_bingle_coffee"), id("matcha_latte")
    );
    /**
     * A Set.of set throws a NullPointerException from contains(null), which is why isRareDrink
     * checks for null before the lookup.
     */
    public static final Set<Identifier> RARE_DRINKS = Set.of(
            id("matcha_parfait"), id("taro_milk")
    );
    public static final Set<Identifier> DRINK_ITEMS;

    static {
        // This block has to stay below COMMON_DRINKS and RARE_DRINKS. Static fields are set in
        // source order, so above them addAll would get null and loading the class would fail.
        HashSet<Identifier> merged = new HashSet<>();
        merged.addAll(COMMON_DRINKS);
        merged.addAll(RARE_DRINKS);
        // The union holds seven identifiers (five common, two rare), and callers get a read-only
        // view of it.
        DRINK_ITEMS = Collections.unmodifiableSet(merged);
    }

    // ── 可购买食品/饮品 ──────────────────────────────────────────────────
    public static final Set<Identifier> TRADEABLE_FOOD_AND_DRINKS = Set.of(
            id("bagel"), id("whole_wheat_bagel"), id("round_bread"), id("berry_bread"),
            id("cheese_cream_bread"), id("brown_sugar_roll"), id("pineapple_bun"),id("pineapple_oil"),id("meat_floss_bread_roll"),

            id("croissant"), id("dirty_choco_croissant"), id("salt_croissant"),id("flat_croissant"),

            id("sliced_toast"), id("bake_sliced_toast"), id("honey_butter_spread_toast"), id("sliced_cheese_cocoa_toast"),

            id("country_bread_slice"),id("honey_butter_spread_country_bread"), id("ciabatta"), id("focaccia"),

            id("berry_bagel"), id("bagel_filled_sauce"),

            id("baguette_with_filling"),id("tomato_cheese_croissant_sandwich"),

            id("baguette"),
            id("egg_tart"), id("taro_salt_yolk_bread"),

            id("iced_american"), id("iced_latte"), id("brown_sugar_latte"),
            id("cream_bingle_coffee"), id("matcha_latte"), id("matcha_parfait"), id("taro_milk")
    );

    /**
     * None of these paths is in TRADEABLE_FOOD_AND_DRINKS. The sliced forms, such as sliced_toast
     * and country_bread_slice, are the ones listed there.
     */
    public static final Set<Identifier> UNSELLABLE_MOULD_ITEMS = Set.of(
            id("toast"), id("mould_toast"),
            id("country_bread"),
            id("cheese_cocoa_toast"), id("mould_cheese_cocoa_toast")
    );

    // ── 面包架可放置物品 ──────────────────────────────────────────────────
    // 这些 Bakeries 面包类物品可放置在面包架上。
    public static final Set<Identifier> RACK_BREAD_ITEMS = Set.of(
            // BAGEL
            id("bagel"),id("whole_wheat_bagel"),id("berry_bagel"), id("bagel_filled_sauce"),
            // CROISSANT
            id("croissant"),id("dirty_choco_croissant"),id("salt_croissant"),id("flat_croissant"),
            // SLICED_TOAST
            id("sliced_toast"),id("bake_sliced_toast"),id("honey_butter_spread_toast"),id("sliced_cheese_cocoa_toast"),
            // EGG_TART
            id("egg_tart"),
            // TARO_SALT_YOLK_BREAD
            id("taro_salt_yolk_bread"),
            // CHEESE_CREAM_BREAD
            id("cheese_cream_bread"),
            // BERRY_BREAD
            id("berry_bread"),
            // MEAT_FLOSS_BREAD_ROLL
            id("meat_floss_bread_roll"),
            // BROWN_SUGAR_ROLL
            id("brown_sugar_roll"),
            // PINEAPPLE_BUN
            id("pineapple_bun"),id("pineapple_oil"),
            id("tomato_cheese_croissant_sandwich")
    );

    // ── 面包篮可放置物品 ──────────────────────────────────────────────────
    // 这些 Bakeries 物品可放入面包篮。
    public static final Set<Identifier> BASKET_BREAD_ITEMS = Set.of(
            // BAGUETTE
            id("baguette"),id("baguette_with_filling"),
            // COUNTRY_BREAD
            id("country_bread_slice"),id("honey_butter_spread_country_bread"),
            // ROUND_BREAD
            id("round_bread"),
            // CIABATTA
            id("ciabatta"),
            // FOCACCIA
            id("focaccia")
    );

    // ── 甜品专用盘物品 ────────────────────────────────────────────────────
    public static final Set<Identifier> DESSERT_CUP_ITEMS = Set.of(
            id("matcha_parfait")
    );



    // ── 构造与工厂 ────────────────────────────────────────────────────────
    private BakeriesIds() {}

    /**
     * Field initialisers call this, so it must stay static. For example, id("menu") gives
     * bakeries:menu.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(BAKERIES, path);
    }

    // ── 方块检查 ──────────────────────────────────────────────────────────
    public static boolean isCashRegisterComputer(Block block) {
        return CASH_REGISTER_COMPUTER.equals(BuiltInRegistries.BLOCK.getKey(block));
    }

    public static boolean isGlassBreadRack(Block block) {
        return GLASS_BREAD_RACK.equals(BuiltInRegistries.BLOCK.getKey(block));
    }

    public static boolean isBreadRack(Block block) {
        Identifier key = BuiltInRegistries.BLOCK.getKey(block);
        return GLASS_BREAD_RACK.equals(key) || BREAD_RACK.equals(key);
    }

    public static boolean isBreadBasket(Block block) {
        return BREAD_BASKET.equals(BuiltInRegistries.BLOCK.getKey(block));
    }

    /**
     * An empty stack returns false at once, before its item is looked up.
     */
    public static boolean isRackBreadItem(ItemStack stack) {
        return !stack.isEmpty() && isRackBreadItem(stack.getItem());
    }

    /**
     * Quality items pass before the list lookup, so RACK_BREAD_ITEMS never needs to name them.
     */
    public static boolean isRackBreadItem(Item item) {
        // 我们的品质物品或列表中的 Bakeries 面包都可以上面包架
        if (isOurQualityFood(item)) return true;
        Identifier key = BuiltInRegistries.ITEM.getKey(item);
        return RACK_BREAD_ITEMS.contains(key);
    }

    public static boolean isBasketBreadItem(ItemStack stack) {
        return !stack.isEmpty() && isBasketBreadItem(stack.getItem());
    }

    /**
     * Unlike the rack check, this has no quality-item bypass, so "q_" items are never accepted
     * into a basket.
     */
    public static boolean isBasketBreadItem(Item item) {
        Identifier key = BuiltInRegistries.ITEM.getKey(item);
        return BASKET_BREAD_ITEMS.contains(key);
    }

    public static boolean isMenu(Block block) {
        return MENU.equals(BuiltInRegistries.BLOCK.getKey(block));
    }

    /**
     * The set mixes namespaces: three Bakeries sofas plus bakeries_sim:red_lantern.
     */
    public static boolean isLingerFurniture(Block block) {
        return LINGER_FURNITURE.contains(BuiltInRegistries.BLOCK.getKey(block));}

    /**
     * Only registers, both kinds of rack, baskets and menus count as shop entries. Linger
     * furniture and COFFEE_TABLE do not.
     */
    public static boolean isShopEntry(Block block) {
        return  isCashRegisterComputer(block)
                || isBreadRack(block)
                || isBreadBasket(block)
                || isMenu(block);
    }

    public static boolean isTradeableFoodOrDrink(ItemStack stack) {
        return !stack.isEmpty() && isTradeableFoodOrDrink(stack.getItem());
    }

    /**
     * Quality items are accepted before TRADEABLE_FOOD_AND_DRINKS is consulted, in the same order
     * as isRackBreadItem.
     */
    public static boolean isTradeableFoodOrDrink(Item item) {
        // 我们命名空间的品质物品可以交易
        if (isOurQualityFood(item)) {
            return true;
        }
        Identifier key = BuiltInRegistries.ITEM.getKey(item);
        return TRADEABLE_FOOD_AND_DRINKS.contains(key);
    }

    public static boolean isDrink(Identifier key) {
        // The null guard keeps the result consistent with isRareDrink.
        return key != null && DRINK_ITEMS.contains(key);
    }

    public static boolean isRareDrink(Identifier key) {
        return key != null && RARE_DRINKS.contains(key);
    }

    public static boolean isUnsellableMould(Item item) {
        // A null item returns false before the registry lookup happens.
        return item != null && UNSELLABLE_MOULD_ITEMS.contains(BuiltInRegistries.ITEM.getKey(item));
    }

    public static boolean isUnsellableMould(ItemStack stack) {
        return !stack.isEmpty() && isUnsellableMould(stack.getItem());
    }

    /**
     * 检查物品是否为本模组注册的品质物品（命名空间 bakeries_sim 且路径以 q_ 开头）。
     */
    public static boolean isOurQualityFood(Item item) {
        // bakeries_sim:red_lantern fails because its path lacks the "q_" prefix, and a Bakeries
        // item fails on its namespace.
        Identifier key = BuiltInRegistries.ITEM.getKey(item);
        // 只匹配我们自己注册的品质物品：满足  命名空间=bakeries_sim  且  路径以 "q_" 开头
        return key != null
                && "bakeries_sim".equals(key.getNamespace())
                && key.getPath().startsWith("q_");
    }

    /**
     * 检查物品是否属于 Bakeries 中间产物（面团、半成品等）。
     */
    public static boolean isIntermediate(ItemStack stack) {
        return !stack.isEmpty() && isIntermediate(stack.getItem());
    }

    /**
     * 检查物品是否属于 Bakeries 中间产物（面团、半成品等）。
     */
    public static boolean isIntermediate(Item item) {
        Identifier key = BuiltInRegistries.ITEM.getKey(item);
        // Keys outside the bakeries namespace, including this mod's own quality items, are never
        // treated as intermediates.
        if (key == null || !BAKERIES.equals(key.getNamespace())) {
            return false;
        }
        // These are plain substring tests. For example, sweet_dough matches "dough", and any path
        // containing "half" also matches.
        String p = key.getPath();
        // 面团 / 半成品 / 生坯 / 未填充 / 未烤制等中间产物
        return p.contains("dough")
                || p.startsWith("raw_")
                || p.contains("_raw")
                || p.contains("half")
                || p.contains("unfilled")
                || p.contains("uncooked")
                || p.contains("unshaped")
                || p.contains("unbaked")
                || p.contains("batter")
                || p.contains("mixture");
    }
}
