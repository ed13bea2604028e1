// Stand-in for DataFixerUpper (com.mojang.serialization), not its code: written from bakeries_sim's calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/** A data format codecs write to and read from (NBT here). */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    T createString(String value);

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    DataResult<String> getStringValue(T input);

    T createList(Stream<T> input);

    DataResult<Stream<T>> getStream(T input);

    T createMap(Stream<Pair<T, T>> map);

    default T createMap(Map<T, T> map) {
        return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())));
    }

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    /** Adds key=value to a map (or to empty()), giving a new map. */
    DataResult<T> mergeToMap(T map, T key, T value);

    default T createIntList(IntStream input) {
        return createList(input.mapToObj(this::createInt));
    }

    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(s -> {
            java.util.List<T> list = s.toList();
            int[] out = new int[list.size()];
            for (int i = 0; i < out.length; i++) {
                DataResult<Number> n = getNumberValue(list.get(i));
                if (n.isError()) return DataResult.error(() -> "Some elements are not ints: " + input);
                out[i] = n.getOrThrow().intValue();
            }
            return DataResult.success(IntStream.of(out));
        });
    }

    default T createLongList(LongStream input) {
        return createList(input.mapToObj(this::createLong));
    }

    default DataResult<LongStream> getLongStream(T input) {
        return getStream(input).flatMap(s -> {
            java.util.List<T> list = s.toList();
            long[] out = new long[list.size()];
            for (int i = 0; i < out.length; i++) {
                DataResult<Number> n = getNumberValue(list.get(i));
                if (n.isError()) return DataResult.error(() -> "Some elements are not longs: " + input);
                out[i] = n.getOrThrow().longValue();
            }
            return DataResult.success(LongStream.of(out));
        });
    }

    /** Copies a value of this format into another format. */
    default <U> U convertTo(DynamicOps<U> outOps, T input) {
        // DataFixerUpper declares convertTo abstract for each format to implement; this stub
        // instead gives a default that tries map, then string, then number, then list, and returns
        // outOps.empty() for null, for empty() or for anything none of these read.
        if (input == null || input.equals(empty())) return outOps.empty();
        DataResult<Stream<Pair<T, T>>> map = getMapValues(input);
        if (map.isSuccess()) {
            Map<U, U> out = new LinkedHashMap<>();
            map.getOrThrow().forEach(p -> out.put(convertTo(outOps, p.getFirst()), convertTo(outOps, p.getSecond())));
            return outOps.createMap(out);
        }
        DataResult<String> s = getStringValue(input);
        if (s.isSuccess()) return outOps.createString(s.getOrThrow());
        DataResult<Number> n = getNumberValue(input);
        if (n.isSuccess()) {
            Number v = n.getOrThrow();
            // Boxed Byte, Short, Integer, Long and Float keep their width; any other Number, such
            // as a Double, goes through createDouble.
            if (v instanceof Byte b) return outOps.createByte(b);
            if (v instanceof Short sh) return outOps.createShort(sh);
            if (v instanceof Integer i) return outOps.createInt(i);
            if (v instanceof Long l) return outOps.createLong(l);
            if (v instanceof Float f) return outOps.createFloat(f);
            return outOps.createDouble(v.doubleValue());
        }
        DataResult<Stream<T>> list = getStream(input);
        if (list.isSuccess()) return outOps.createList(list.getOrThrow().map(e -> convertTo(outOps, e)));
        return outOps.empty();
    }
}
