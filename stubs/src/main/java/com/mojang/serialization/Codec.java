// Stand-in for DataFixerUpper (com.mojang.serialization), not its code: written from bakeries_sim's calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.IntStream;

/** Encodes values of A to any DynamicOps format and decodes them back. */
public interface Codec<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default Codec<List<A>> listOf() {
        return Codec.list(this);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return self.encode(from.apply(input), ops, prefix);
            }

            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).map(p -> Pair.of(to.apply(p.getFirst()), p.getSecond()));
            }
        };
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                DataResult<? extends A> a = from.apply(input);
                if (a.isError()) return DataResult.error(() -> a.error().get().message());
                return self.encode(a.getOrThrow(), ops, prefix);
            }

            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> {
                    DataResult<? extends S> s = to.apply(p.getFirst());
                    if (s.isError()) return DataResult.error(() -> s.error().get().message());
                    return DataResult.success(Pair.of(s.getOrThrow(), p.getSecond()));
                });
            }
        };
    }

    /**
     * In DataFixerUpper, Codec itself extends Encoder and Decoder; here the Encoder and Decoder
     * taken are this file's own nested interfaces, which Codec does not extend.
     */
    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return new Codec<>() {
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return encoder.encode(input, ops, prefix);
            }

            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return decoder.decode(ops, input);
            }
        };
    }

    interface Encoder<A> {
        <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);
    }

    interface Decoder<A> {
        <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);
    }

    static <A> Codec<List<A>> list(Codec<A> element) {
        return new Codec<>() {
            // The prefix is ignored and a new list is returned, while DataFixerUpper's list codec
            // appends the elements onto the prefix.
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>();
                for (A a : input) {
                    DataResult<T> r = element.encodeStart(ops, a);
                    if (r.isError()) return DataResult.error(() -> r.error().get().message());
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }

            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                // Decoding stops at the first element that fails and returns no partial list,
                // whereas DataFixerUpper's list codec keeps the elements it decoded as a partial
                // result.
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    for (T t : stream.toList()) {
                        DataResult<A> r = element.parse(ops, t);
                        if (r.isError()) return DataResult.error(() -> r.error().get().message());
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(Pair.of(List.copyOf(out), input));
                });
            }
        };
    }

    private static <A> Codec<A> primitive(String what, Enc<A> enc, Dec<A> dec) {
        return new Codec<>() {
            // Primitive encoding here ignores the prefix, whereas DataFixerUpper merges the
            // created primitive into it.
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                if (input == null) return DataResult.error(() -> "null " + what);
                return DataResult.success(enc.create(ops, input));
            }

            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return dec.read(ops, input).map(a -> Pair.of(a, ops.empty()));
            }

            @Override
            public String toString() {
                return what;
            }
        };
    }

    interface Enc<A> {
        <T> T create(DynamicOps<T> ops, A value);
    }

    interface Dec<A> {
        <T> DataResult<A> read(DynamicOps<T> ops, T input);
    }

    Codec<Boolean> BOOL = primitive("Bool", new Enc<>() {
        public <T> T create(DynamicOps<T> ops, Boolean v) {
            return ops.createBoolean(v);
        }
    }, new Dec<>() {
        public <T> DataResult<Boolean> read(DynamicOps<T> ops, T in) {
            return ops.getBooleanValue(in);
        }
    });
    Codec<Integer> INT = primitive("Int", new Enc<>() {
        public <T> T create(DynamicOps<T> ops, Integer v) {
            return ops.createInt(v);
        }
    }, new Dec<>() {
        public <T> DataResult<Integer> read(DynamicOps<T> ops, T in) {
            return ops.getNumberValue(in).map(Number::intValue);
        }
    });
    Codec<Long> LONG = primitive("Long", new Enc<>() {
        public <T> T create(DynamicOps<T> ops, Long v) {
            return ops.createLong(v);
        }
    }, new Dec<>() {
        public <T> DataResult<Long> read(DynamicOps<T> ops, T in) {
            return ops.getNumberValue(in).map(Number::longValue);
        }
    });
    Codec<String> STRING = primitive("String", new Enc<>() {
        public <T> T create(DynamicOps<T> ops, String v) {
            return ops.createString(v);
        }
    }, new Dec<>() {
        public <T> DataResult<String> read(DynamicOps<T> ops, T in) {
            return ops.getStringValue(in);
        }
    });
    Codec<IntStream> INT_STREAM = primitive("IntStream", new Enc<>() {
        public <T> T create(DynamicOps<T> ops, IntStream v) {
            return ops.createIntList(v);
        }
    }, new Dec<>() {
        public <T> DataResult<IntStream> read(DynamicOps<T> ops, T in) {
            return ops.getIntStream(in);
        }
    });
}
