// Stand-in for Minecraft (net.minecraft.world.level.storage), not its code: written from bakeries_sim's calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/** ValueInput reading a CompoundTag. */
public final class TagValueInput implements ValueInput {
    private final HolderLookup.Provider lookup;
    private final DynamicOps<Tag> ops;
    private final CompoundTag input;

    /**
     * No ProblemReporter is taken, unlike Minecraft's TagValueInput, so a failed read below gives
     * only an empty result.
     */
    private TagValueInput(HolderLookup.Provider lookup, CompoundTag input) {
        this.lookup = lookup;
        this.ops = lookup.createSerializationContext(NbtOps.INSTANCE);
        this.input = input;
    }

    public static ValueInput create(HolderLookup.Provider lookup, CompoundTag input) {
        return new TagValueInput(lookup, input);
    }

    /** Over the built-in registries. */
    public static ValueInput create(CompoundTag input) {
        return new TagValueInput(RegistryAccess.BUILT_IN, input);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        return input.read(key, codec, ops);
    }

    @Override
    public <T> Optional<T> read(MapCodec<T> codec) {
        return input.read(codec, ops);
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return input.getCompound(key).map(c -> new TagValueInput(lookup, c));
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return child(key).orElseGet(() -> new TagValueInput(lookup, new CompoundTag()));
    }

    @Override
    public Optional<ValueInputList> childrenList(String key) {
        return input.getList(key).map(this::children);
    }

    @Override
    public ValueInputList childrenListOrEmpty(String key) {
        return childrenList(key).orElseGet(() -> children(new ListTag()));
    }

    private ValueInputList children(ListTag list) {
        List<ValueInput> items = new ArrayList<>();
        list.compoundStream().forEach(c -> items.add(new TagValueInput(lookup, c)));
        return new ValueInputList() {
            public boolean isEmpty() {
                return items.isEmpty();
            }

            public Stream<ValueInput> stream() {
                return items.stream();
            }

            public Iterator<ValueInput> iterator() {
                return items.iterator();
            }
        };
    }

    @Override
    public <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec) {
        return input.getList(key).map(list -> typed(list, codec));
    }

    @Override
    public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) {
        return list(key, codec).orElseGet(() -> typed(new ListTag(), codec));
    }

    private <T> TypedInputList<T> typed(ListTag list, Codec<T> codec) {
        List<T> items = new ArrayList<>();
        // Elements the codec fails to parse are dropped without a trace, while Minecraft's
        // TagValueInput reports each failure to the ProblemReporter it was created with.
        for (Tag t : list) codec.parse(ops, t).result().ifPresent(items::add);
        return new TypedInputList<>() {
            public boolean isEmpty() {
                return items.isEmpty();
            }

            public Stream<T> stream() {
                return items.stream();
            }

            public Iterator<T> iterator() {
                return items.iterator();
            }
        };
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return input.getBooleanOr(key, fallback);
    }

    @Override
    public byte getByteOr(String key, byte fallback) {
        return input.getByteOr(key, fallback);
    }

    @Override
    public int getShortOr(String key, short fallback) {
        return input.getShortOr(key, fallback);
    }

    @Override
    public Optional<Integer> getInt(String key) {
        return input.getInt(key);
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return input.getIntOr(key, fallback);
    }

    @Override
    public long getLongOr(String key, long fallback) {
        return input.getLongOr(key, fallback);
    }

    @Override
    public Optional<Long> getLong(String key) {
        return input.getLong(key);
    }

    @Override
    public float getFloatOr(String key, float fallback) {
        return input.getFloatOr(key, fallback);
    }

    @Override
    public double getDoubleOr(String key, double fallback) {
        return input.getDoubleOr(key, fallback);
    }

    @Override
    public Optional<String> getString(String key) {
        return input.getString(key);
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return input.getStringOr(key, fallback);
    }

    @Override
    public Optional<int[]> getIntArray(String key) {
        return input.getIntArray(key);
    }

    @Override
    public boolean isEmpty() {
        return input.isEmpty();
    }

    @Override
    public HolderLookup.Provider lookup() {
        return lookup;
    }
}
