// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.level.saveddata;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

/**
 * A level's saved data, by type id. {@link #save()} writes every entry through its codec to one tag and
 * {@link #load(CompoundTag)} keeps such a tag so each type decodes from it on first use (a world "reload").
 * (The game keeps this class in world.level.storage; here it sits beside SavedData.)
 */
public class DimensionDataStorage {
    private final Map<Identifier, SavedData> cache = new LinkedHashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new LinkedHashMap<>();
    private CompoundTag stored = new CompoundTag();

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T existing = get(type);
        if (existing != null) return existing;
        T created = type.constructor().get();
        set(type, created);
        return created;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        SavedData data = cache.get(type.id());
        if (data != null) return (T) data;
        Tag tag = stored.get(type.id().toString());
        if (tag == null) return null;
        T loaded = type.codec().parse(NbtOps.INSTANCE, tag).getOrThrow();
        cache.put(type.id(), loaded);
        types.put(type.id(), type);
        return loaded;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type.id(), data);
        types.put(type.id(), type);
        data.setDirty();
    }

    /** Every saved data encoded with its codec, keyed by id (also the tags loaded but not used yet). */
    public CompoundTag save() {
        CompoundTag out = stored.copy();
        for (Map.Entry<Identifier, SavedData> e : cache.entrySet()) {
            out.put(e.getKey().toString(), encode(types.get(e.getKey()), e.getValue()));
            e.getValue().setDirty(false);
        }
        return out;
    }

    public void load(CompoundTag tag) {
        cache.clear();
        types.clear();
        stored = tag.copy();
    }

    @SuppressWarnings("unchecked")
    private static <T extends SavedData> Tag encode(SavedDataType<T> type, SavedData data) {
        return type.codec().encodeStart(NbtOps.INSTANCE, (T) data).getOrThrow();
    }
}
