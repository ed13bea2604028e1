// Stand-in for Bakeries (com.renyigesai.bakeries), not its code: written from bakeries_sim's calls.
package com.renyigesai.bakeries.common.init;

import com.renyigesai.bakeries.BakeriesMod;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Bakeries' items that bakeries_sim names by id (bakeries:...): breads, doughs, drinks, furniture block items. */
public final class BakeriesItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(BakeriesMod.MODID);

    /** Baked goods (food). */
    public static final List<String> BREAD_IDS = List.of(
            "bagel", "whole_wheat_bagel", "berry_bagel", "bagel_filled_sauce",
            "croissant", "dirty_choco_croissant", "salt_croissant", "flat_croissant",
            "toast", "sliced_toast", "bake_sliced_toast", "honey_butter_spread_toast",
            "cheese_cocoa_toast", "sliced_cheese_cocoa_toast",
            "country_bread", "country_bread_slice", "honey_butter_spread_country_bread",
            "round_bread", "berry_bread", "cheese_cream_bread", "brown_sugar_roll",
            "pineapple_bun", "pineapple_oil", "meat_floss_bread_roll",
            "ciabatta", "focaccia", "baguette", "baguette_with_filling",
            "tomato_cheese_croissant_sandwich", "egg_tart", "taro_salt_yolk_bread");
    /** Mouldy breads and doughs (not food). */
    public static final List<String> MATERIAL_IDS = List.of("mould_toast", "mould_cheese_cocoa_toast", "sweet_dough");

    public static final Map<String, DeferredItem<Item>> BREADS = new LinkedHashMap<>();
    public static final Map<String, DeferredItem<Item>> MATERIALS = new LinkedHashMap<>();
    public static final Map<String, DeferredItem<BlockItem>> BLOCK_ITEMS = new LinkedHashMap<>();

    static {
        for (String id : BREAD_IDS) {
            BREADS.put(id, ITEMS.registerItem(id, p -> new Item(p.stacksTo(64).food(
                    new FoodProperties.Builder().nutrition(5).saturationModifier(0.6F).build()))));
        }
        for (String id : MATERIAL_IDS) {
            MATERIALS.put(id, ITEMS.registerItem(id, p -> new Item(p.stacksTo(64))));
        }
        Map<String, DeferredBlock<?>> blocks = new LinkedHashMap<>();
        blocks.put("cash_register_computer", BakeriesBlocks.CASH_REGISTER_COMPUTER);
        blocks.put("bread_rack", BakeriesBlocks.BREAD_RACK);
        blocks.put("glass_bread_rack", BakeriesBlocks.GLASS_BREAD_RACK);
        blocks.put("bread_basket", BakeriesBlocks.BREAD_BASKET);
        blocks.put("menu", BakeriesBlocks.MENU);
        blocks.put("coffee_table", BakeriesBlocks.COFFEE_TABLE);
        blocks.put("sofa_light_gray", BakeriesBlocks.SOFA_LIGHT_GRAY);
        blocks.put("sofa_red", BakeriesBlocks.SOFA_RED);
        blocks.put("sofa_white", BakeriesBlocks.SOFA_WHITE);
        blocks.putAll(BakeriesBlocks.DRINKS);
        blocks.forEach((id, block) -> BLOCK_ITEMS.put(id, ITEMS.registerSimpleBlockItem(block)));
    }

    public static final DeferredItem<Item> SWEET_DOUGH = MATERIALS.get("sweet_dough");

    private BakeriesItems() {
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
