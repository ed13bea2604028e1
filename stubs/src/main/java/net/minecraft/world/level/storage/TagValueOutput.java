// Stand-in for Minecraft (net.minecraft.world.level.storage), not its code: written from bakeries_sim's calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

/** ValueOutput writing into a CompoundTag (buildResult() gives it). */
public final class TagValueOutput implements ValueOutput {
    private final DynamicOps<Tag> ops;
    private final CompoundTag output;

    private TagValueOutput(DynamicOps<Tag> ops, CompoundTag output) {
        this.ops = ops;
        this.output = output;
    }

    public static TagValueOutput createWithContext(HolderLookup.Provider lookup) {
        return new TagValueOutput(lookup.createSerializationContext(NbtOps.INSTANCE), new CompoundTag());
    }

    /** Over the built-in registries. */
    public static TagValueOutput createWithoutContext() {
        // Unlike Minecraft's createWithoutContext, which takes a ProblemReporter and uses plain
        // NbtOps, this one encodes with a registry context over the built-in registries.
        return createWithContext(RegistryAccess.BUILT_IN);
    }

    public CompoundTag buildResult() {
        return output;
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        // An encoding failure is only logged here; Minecraft's TagValueOutput reports it to its
        // ProblemReporter instead.
        codec.encodeStart(ops, value).ifSuccess(t -> output.put(key, t))
                .ifError(e -> org.slf4j.LoggerFactory.getLogger(TagValueOutput.class).error("Failed to encode {}: {}", key, e.message()));
    }

    @Override
    public <T> void storeNullable(String key, Codec<T> codec, T value) {
        if (value != null) store(key, codec, value);
    }

    @Override
    public <T> void store(MapCodec<T> codec, T value) {
        output.store(codec, ops, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        output.put(key, ByteTag.valueOf(value));
    }

    @Override
    public void putByte(String key, byte value) {
        output.putByte(key, value);
    }

    @Override
    public void putShort(String key, short value) {
        output.putShort(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        output.putInt(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        output.putLong(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        output.putFloat(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        output.putDouble(key, value);
    }

    @Override
    public void putString(String key, String value) {
        output.putString(key, value);
    }

    @Override
    public void putIntArray(String key, int[] value) {
        output.putIntArray(key, value);
    }

    @Override
    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        output.put(key, child);
        return new TagValueOutput(ops, child);
    }

    @Override
    public ValueOutputList childrenList(String key) {
        ListTag list = new ListTag();
        output.put(key, list);
        return new ValueOutputList() {
            public ValueOutput addChild() {
                CompoundTag child = new CompoundTag();
                list.add(child);
                return new TagValueOutput(ops, child);
            }

            public void discardLast() {
                if (!list.isEmpty()) list.remove(list.size() - 1);
            }

            public boolean isEmpty() {
                return list.isEmpty();
            }
        };
    }

    @Override
    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        ListTag list = new ListTag();
        output.put(key, list);
        return new TypedOutputList<>() {
            public void add(T value) {
                // A value that fails to encode is skipped silently rather than reported.
                codec.encodeStart(ops, value).ifSuccess(list::add);
            }

            public boolean isEmpty() {
                return list.isEmpty();
            }
        };
    }

    @Override
    public void discard(String key) {
        output.remove(key);
    }

    @Override
    public boolean isEmpty() {
        return output.isEmpty();
    }
}
