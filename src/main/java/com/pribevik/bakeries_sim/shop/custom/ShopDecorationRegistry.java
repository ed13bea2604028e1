/*
 * Holds the decoration-shop catalogue. The static initializer registers each entry once, at class
 * load. Each entry goes into an insertion-ordered list for listing and into a map under the
 * entry's key for lookup.
 */
package com.pribevik.bakeries_sim.shop.custom;

import com.pribevik.bakeries_sim.registry.ModItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.Item;

/**
 * 装饰商城商品注册器. 当前只注册 "大红灯笼" 一条.
 */
public final class ShopDecorationRegistry {

    private static final List<ShopCustomEntry> ENTRIES = new ArrayList<>();
    private static final Map<String, ShopCustomEntry> BY_KEY = new LinkedHashMap<>();

    static {
        register("red_lantern",  ModItems.RED_LANTERN.get(),  500, "大红灯笼");
    }

    private ShopDecorationRegistry() {}

    private static void register(String suffix, Item item, int price, String displayName) {
        String id = "bakeries_sim:" + suffix;
        // The id is the suffix under the "bakeries_sim:" namespace, so "red_lantern" becomes
        // "bakeries_sim:red_lantern". That is the same key the price template lists.
        ShopCustomEntry e = new ShopCustomEntry(id, item, price, 0, displayName, DataComponentPatch.EMPTY);
        ENTRIES.add(e);
        // A repeated key replaces the map value, while the list keeps both entries.
        BY_KEY.put(e.key(), e);
    }

    public static List<ShopCustomEntry> entries() {
        return Collections.unmodifiableList(ENTRIES);
    }

    public static ShopCustomEntry find(String key) {
        // Returns null for a key that was never registered.
        return BY_KEY.get(key);
    }
}
