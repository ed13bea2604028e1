/*
 * Persists, per world, how many times each block position has been used, keyed by the BlockPos
 * packed into a long. get() fetches or creates the one stored instance through the level's data
 * storage using TYPE. incrementUses, clear and getUses read and change the map, and every change
 * calls setDirty so the storage writes it back. On save, CODEC turns the map into a list of
 * entries through snapshot; on load, the private constructor rebuilds the map from that list.
 */
package com.pribevik.bakeries_sim.furniture;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * 咖啡桌顶面饮品的"已使用次数"持久化状态。
 *
 * 按方块位置记录它已经被使用过多少次。
 */
public final class CoffeeDrinkUsesSavedData extends SavedData {
    public static final int MAX_USES = 10;
    public static final String DATA_ID = "coffee_drink_uses";

    /**
     * Serialized shape of one map entry: the packed position under "pos" and its count under
     * "uses".
     */
    private record Entry(long packed, int uses) {
        private static final Codec<Entry> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.LONG.fieldOf("pos").forGetter(Entry::packed),
                Codec.INT.fieldOf("uses").forGetter(Entry::uses)
        ).apply(inst, Entry::new));
    }

    /**
     * A missing "entries" field decodes as an empty list, so the data then loads as an empty map.
     */
    public static final Codec<CoffeeDrinkUsesSavedData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Entry.CODEC.listOf().optionalFieldOf("entries", List.of()).forGetter(CoffeeDrinkUsesSavedData::snapshot)
    ).apply(inst, CoffeeDrinkUsesSavedData::new));

    public static final SavedDataType<CoffeeDrinkUsesSavedData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", DATA_ID),
            CoffeeDrinkUsesSavedData::new,
            CODEC
    );

    private final Map<Long, Integer> usesByPacked = new HashMap<>();

    public CoffeeDrinkUsesSavedData() {
    }

    /**
     * If the loaded list holds the same packed position twice, the later entry wins because put
     * overwrites the earlier one.
     */
    private CoffeeDrinkUsesSavedData(List<Entry> loaded) {
        for (Entry e : loaded) {
            usesByPacked.put(e.packed(), e.uses());
        }
    }

    /**
     * computeIfAbsent returns the instance already stored under TYPE, or builds one with the
     * no-argument constructor, so callers share one map per level.
     */
    public static CoffeeDrinkUsesSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /** 已使用次数 +1。返回更新后的次数。 */
    public int incrementUses(BlockPos pos) {
        long key = pos.asLong();
        // A position with no record counts from 0, so the first call for a position stores and
        // returns 1.
        int next = usesByPacked.getOrDefault(key, 0) + 1;
        usesByPacked.put(key, next);
        setDirty();
        return next;
    }

    public void clear(BlockPos pos) {
        // setDirty runs only when a record was actually removed, so clearing an unknown position
        // marks nothing for saving.
        if (usesByPacked.remove(pos.asLong()) != null) {
            setDirty();
        }
    }

    public int getUses(BlockPos pos) {
        return usesByPacked.getOrDefault(pos.asLong(), 0);
    }

    /**
     * Copies the map into a fresh list for the codec; the order follows HashMap iteration and is
     * not stable between saves.
     */
    private List<Entry> snapshot() {
        List<Entry> out = new ArrayList<>(usesByPacked.size());
        for (Map.Entry<Long, Integer> e : usesByPacked.entrySet()) {
            out.add(new Entry(e.getKey(), e.getValue()));
        }
        return out;
    }
}
