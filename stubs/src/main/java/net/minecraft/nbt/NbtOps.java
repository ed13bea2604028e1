// Stand-in for Minecraft (net.minecraft.nbt), not its code: written from bakeries_sim's calls.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/** Codecs over NBT tags. */
public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number value) {
        return DoubleTag.valueOf(value.doubleValue());
    }

    @Override
    public Tag createByte(byte value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createShort(short value) {
        return ShortTag.valueOf(value);
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    @Override
    public Tag createFloat(float value) {
        return FloatTag.valueOf(value);
    }

    @Override
    public Tag createDouble(double value) {
        return DoubleTag.valueOf(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.box()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public Tag createList(Stream<Tag> input) {
        return new ListTag(new ArrayList<>(input.toList()));
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag l) return DataResult.success(l.stream());
        if (input instanceof IntArrayTag a) return DataResult.success(Arrays.stream(a.getAsArray()).mapToObj(IntTag::valueOf));
        if (input instanceof LongArrayTag a) return DataResult.success(Arrays.stream(a.getAsArray()).mapToObj(LongTag::valueOf));
        if (input instanceof ByteArrayTag a) {
            List<Tag> out = new ArrayList<>();
            for (byte b : a.getAsArray()) out.add(ByteTag.valueOf(b));
            return DataResult.success(out.stream());
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public Tag createIntList(IntStream input) {
        return new IntArrayTag(input.toArray());
    }

    @Override
    public Tag createLongList(LongStream input) {
        return new LongArrayTag(input.toArray());
    }

    @Override
    public DataResult<IntStream> getIntStream(Tag input) {
        if (input instanceof IntArrayTag a) return DataResult.success(Arrays.stream(a.getAsArray()));
        return DynamicOps.super.getIntStream(input);
    }

    @Override
    public DataResult<LongStream> getLongStream(Tag input) {
        if (input instanceof LongArrayTag a) return DataResult.success(Arrays.stream(a.getAsArray()));
        return DynamicOps.super.getLongStream(input);
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach(p -> tag.put(keyOf(p.getFirst()), p.getSecond()));
        return tag;
    }

    private static String keyOf(Tag key) {
        if (key instanceof StringTag s) return s.value();
        throw new IllegalArgumentException("Key is not a string: " + key);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        return DataResult.success(c.entrySet().stream().map(e -> Pair.of((Tag) StringTag.valueOf(e.getKey()), e.getValue())));
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(key instanceof StringTag s)) return DataResult.error(() -> "Key is not a string: " + key, map);
        if (map instanceof EndTag) {
            CompoundTag c = new CompoundTag();
            c.put(s.value(), value);
            return DataResult.success(c);
        }
        if (map instanceof CompoundTag c) {
            CompoundTag out = c.copy();
            out.put(s.value(), value);
            return DataResult.success(out);
        }
        return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (outOps == this) {
            @SuppressWarnings("unchecked") U same = (U) input;
            return same;
        }
        return switch (input) {
            case EndTag e -> outOps.empty();
            case ByteTag b -> outOps.createByte(b.value());
            case ShortTag s -> outOps.createShort(s.value());
            case IntTag i -> outOps.createInt(i.value());
            case LongTag l -> outOps.createLong(l.value());
            case FloatTag f -> outOps.createFloat(f.value());
            case DoubleTag d -> outOps.createDouble(d.value());
            case StringTag s -> outOps.createString(s.value());
            case IntArrayTag a -> outOps.createIntList(Arrays.stream(a.getAsArray()));
            case LongArrayTag a -> outOps.createLongList(Arrays.stream(a.getAsArray()));
            default -> DynamicOps.super.convertTo(outOps, input);
        };
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
