// Stand-in for DataFixerUpper (com.mojang.serialization), not its code: written from bakeries_sim's calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/** Codec of a value kept as named fields of a map (records, fieldOf). */
public abstract class MapCodec<A> {
    /** Reads the value from the fields of a map. */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> fields);

    /** Writes the value's fields into {@code out}. */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> fields) {
                return self.decode(ops, fields).map(to);
            }

            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> out) {
                return self.encode(from.apply(input), ops, out);
            }
        };
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                Map<String, T> fields = new LinkedHashMap<>();
                DataResult<Map<String, T>> r = self.encode(input, ops, fields);
                if (r.isError()) return DataResult.error(() -> r.error().get().message());
                if (prefix == null || prefix.equals(ops.empty())) {
                    Map<T, T> m = new LinkedHashMap<>();
                    fields.forEach((k, v) -> m.put(ops.createString(k), v));
                    return DataResult.success(ops.createMap(m));
                }
                DataResult<T> out = DataResult.success(prefix);
                for (Map.Entry<String, T> e : fields.entrySet()) {
                    out = out.flatMap(p -> ops.mergeToMap(p, ops.createString(e.getKey()), e.getValue()));
                }
                return out;
            }

            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(stream -> {
                    Map<String, T> fields = new LinkedHashMap<>();
                    for (Pair<T, T> p : stream.toList()) {
                        DataResult<String> key = ops.getStringValue(p.getFirst());
                        // A map with any key that is not a string fails the whole decode in this
                        // stub, while DataFixerUpper's map codecs read fields through a MapLike,
                        // where such a key simply matches no field name.
                        if (key.isError()) return DataResult.error(() -> "Map key is not a string: " + p.getFirst());
                        fields.put(key.getOrThrow(), p.getSecond());
                    }
                    return self.decode(ops, fields).map(a -> Pair.of(a, input));
                });
            }

            @Override
            public String toString() {
                return "MapCodec[" + self + "]";
            }
        };
    }

    public static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> fields) {
                T value = fields.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + fields.keySet());
                return codec.parse(ops, value).mapError(m -> name + ": " + m);
            }

            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                DataResult<T> r = codec.encodeStart(ops, input);
                if (r.isError()) return DataResult.error(() -> name + ": " + r.error().get().message());
                out.put(name, r.getOrThrow());
                return DataResult.success(out);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    public static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> codec) {
        return new MapCodec<>() {
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> fields) {
                T value = fields.get(name);
                if (value == null) return DataResult.success(Optional.empty());
                return codec.parse(ops, value).map(Optional::of).mapError(m -> name + ": " + m);
            }

            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> out) {
                if (input.isEmpty()) return DataResult.success(out);
                DataResult<T> r = codec.encodeStart(ops, input.get());
                if (r.isError()) return DataResult.error(() -> name + ": " + r.error().get().message());
                out.put(name, r.getOrThrow());
                return DataResult.success(out);
            }

            @Override
            public String toString() {
                return name + "?";
            }
        };
    }
}
