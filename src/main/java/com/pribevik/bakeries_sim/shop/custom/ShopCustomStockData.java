/*
 * Persists the remaining count of each finite-stock custom shop item as world saved data, always
 * stored on the overworld. Entries with stock of zero or less are unlimited and are never
 * recorded. remaining and tryConsume lazily seed a count to the entry's stock limit; tryConsume
 * then decrements it and marks the data dirty. reconcileAfterReload, called when the registry
 * snapshot is replaced, clamps counts to the new limits and drops keys that are no longer finite
 * entries. The codec stores the map as a list of key/left pairs.
 */
package com.pribevik.bakeries_sim.shop.custom;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * 自定义商店容器的"独立剩余库存"持久化 (仅作用于无限库存之外的有限商品).
 *
 * <p>用法:</p>
 * <ul>
 *   <li>首次见到某商品 key → {@link #remaining(ShopCustomEntry)} 懒初始化为其上限</li>
 *   <li>购买时 {@link #tryConsume(ShopCustomEntry)} 减一, 0 后 false</li>
 *   <li>热重载后 {@link #reconcileAfterReload(List)} 遍历新快照, 把不在内的 key 清除</li>
 * </ul>
 *
 * <p>注意: 该数据<b>不</b>把无限库存 (stock=0) 也记录 — 无限直接短路返回 true.</p>
 */
public final class ShopCustomStockData extends SavedData {

    public static final String DATA_ID = "shop_custom_stock";

    /**
     * Serialized form of one map entry; it exists only for the codec.
     */
    private record Entry(String key, int left) {
        private static final Codec<Entry> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.STRING.fieldOf("key").forGetter(Entry::key),
                Codec.INT.fieldOf("left").forGetter(Entry::left)
        ).apply(inst, Entry::new));
    }

    /**
     * A save without an "entries" field decodes as an empty list and so as empty stock.
     */
    public static final Codec<ShopCustomStockData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Entry.CODEC.listOf().optionalFieldOf("entries", List.of()).forGetter(ShopCustomStockData::entriesForCodec)
    ).apply(inst, ShopCustomStockData::new));

    /**
     * The no-arg constructor supplies fresh empty data when nothing is stored yet.
     */
    public static final SavedDataType<ShopCustomStockData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", DATA_ID),
            ShopCustomStockData::new,
            CODEC
    );

    /**
     * Keyed by storageKey, not key; unlimited entries never appear here.
     */
    private final Map<String, Integer> stockLeft = new HashMap<>();

    public ShopCustomStockData() {}

    private ShopCustomStockData(List<Entry> loaded) {
        // If the loaded list repeats a key, the last pair wins.
        for (Entry e : loaded) stockLeft.put(e.key(), e.left());
    }

    private List<Entry> entriesForCodec() {
        // Output order follows HashMap iteration and is unspecified.
        List<Entry> out = new java.util.ArrayList<>(stockLeft.size());
        stockLeft.forEach((k, v) -> out.add(new Entry(k, v)));
        return out;
    }

    /** 无限库存直接返回-1; 有限库存懒初始化到上限后返回剩余量. */
    public int remaining(ShopCustomEntry entry) {
        if (entry.stock() <= 0) return -1;
        // The seeded value is stored without setDirty, so it is written only when another change
        // marks the data dirty.
        return stockLeft.computeIfAbsent(entry.storageKey(), k -> entry.stock());
    }

    /**
     * 尝试扣减一份库存. 返回 true=扣成功(购买继续), false=已卖空.
     * <ul>
     *   <li>初始化为 stock (懒)</li>
     *   <li>剩余 &lt;=0 返回 false</li>
     * </ul>
     */
    public boolean tryConsume(ShopCustomEntry entry) {
        if (entry.stock() <= 0) return true;
        String key = entry.storageKey();
        // With stock 3 the first call seeds 3 and stores 2; after three purchases left is 0 and
        // the fourth call returns false.
        int left = stockLeft.computeIfAbsent(key, k -> entry.stock());
        if (left <= 0) return false;
        stockLeft.put(key, left - 1);
        setDirty();
        return true;
    }

    /**
     * 热重载后调用: 把新快照里没出现的 key 清掉; 没有记录或剩余量超过新上限的 key 置为新上限.
     * 不动未超限的剩余量 (保留已卖出的历史进度).
     */
    public void reconcileAfterReload(List<ShopCustomEntry> currentEntries) {
        Set<String> validKeys = new HashSet<>();
        for (ShopCustomEntry e : currentEntries) {
            // Unlimited entries are left out of validKeys, so a key changed from finite to
            // unlimited loses its record below.
            if (e.stock() > 0) {
                validKeys.add(e.storageKey());
                // 无旧记录, 或旧记录的剩余量超过新上限 (商家下调了上限), 置为新上限
                Integer left = stockLeft.get(e.storageKey());
                // Old left 7 with a new stock of 5 becomes 5; old left 2 with a new stock of 5
                // stays 2.
                if (left == null || left > e.stock()) {
                    stockLeft.put(e.storageKey(), e.stock());
                }
            }
        }
        // 清理已不存在的 key
        stockLeft.keySet().removeIf(k -> !validKeys.contains(k));
        // Marked dirty even when nothing changed.
        setDirty();
    }

    public static ShopCustomStockData get(ServerLevel level) {
        // Always resolves the overworld's storage, so every dimension shares one instance.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
    }
}
