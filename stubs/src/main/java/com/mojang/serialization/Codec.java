// Stand-in for DataFixerUpper (com.mojang.serialization), not its code: written from bakeries_sim's calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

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

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this);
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

    default <S> Codec<S> flatComapMap(Function<? super A, ? extends S> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), from);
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

    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    default Codec<A> orElse(A fallback) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return self.encode(input, ops, prefix);
            }

            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<A, T>> r = self.decode(ops, input);
                return r.isSuccess() ? r : DataResult.success(Pair.of(fallback, input));
            }
        };
    }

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

    static <A> Codec<A> unit(A value) {
        return unit(() -> value);
    }

    static <A> Codec<A> unit(Supplier<A> value) {
        return new Codec<>() {
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return DataResult.success(prefix);
            }

            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return DataResult.success(Pair.of(value.get(), input));
            }
        };
    }

    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> delegate) {
        return new Codec<>() {
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return delegate.get().encode(input, ops, prefix);
            }

            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return delegate.get().decode(ops, input);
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

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                Map<T, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    DataResult<T> k = keyCodec.encodeStart(ops, e.getKey());
                    DataResult<T> v = valueCodec.encodeStart(ops, e.getValue());
                    if (k.isError()) return DataResult.error(() -> k.error().get().message());
                    if (v.isError()) return DataResult.error(() -> v.error().get().message());
                    out.put(k.getOrThrow(), v.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }

            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(stream -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Pair<T, T> p : stream.toList()) {
                        DataResult<K> k = keyCodec.parse(ops, p.getFirst());
                        DataResult<V> v = valueCodec.parse(ops, p.getSecond());
                        if (k.isError()) return DataResult.error(() -> k.error().get().message());
                        if (v.isError()) return DataResult.error(() -> v.error().get().message());
                        out.put(k.getOrThrow(), v.getOrThrow());
                    }
                    return DataResult.success(Pair.of(Map.copyOf(out), input));
                });
            }
        };
    }

    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(f -> first.encode(f, ops, prefix), s -> second.encode(s, ops, prefix));
            }

            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<F, T>> f = first.decode(ops, input);
                if (f.isSuccess()) return f.map(p -> Pair.of(Either.left(p.getFirst()), p.getSecond()));
                return second.decode(ops, input).map(p -> Pair.of(Either.right(p.getFirst()), p.getSecond()));
            }
        };
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    private static <A> Codec<A> primitive(String what, Enc<A> enc, Dec<A> dec) {
        return new Codec<>() {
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
    Codec<Byte> BYTE = primitive("Byte", new Enc<>() {
        public <T> T create(DynamicOps<T> ops, Byte v) {
            return ops.createByte(v);
        }
    }, new Dec<>() {
        public <T> DataResult<Byte> read(DynamicOps<T> ops, T in) {
            return ops.getNumberValue(in).map(Number::byteValue);
        }
    });
    Codec<Short> SHORT = primitive("Short", new Enc<>() {
        public <T> T create(DynamicOps<T> ops, Short v) {
            return ops.createShort(v);
        }
    }, new Dec<>() {
        public <T> DataResult<Short> read(DynamicOps<T> ops, T in) {
            return ops.getNumberValue(in).map(Number::shortValue);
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
    Codec<Float> FLOAT = primitive("Float", new Enc<>() {
        public <T> T create(DynamicOps<T> ops, Float v) {
            return ops.createFloat(v);
        }
    }, new Dec<>() {
        public <T> DataResult<Float> read(DynamicOps<T> ops, T in) {
            return ops.getNumberValue(in).map(Number::floatValue);
        }
    });
    Codec<Double> DOUBLE = primitive("Double", new Enc<>() {
        public <T> T create(DynamicOps<T> ops, Double v) {
            return ops.createDouble(v);
        }
    }, new Dec<>() {
        public <T> DataResult<Double> read(DynamicOps<T> ops, T in) {
            return ops.getNumberValue(in).map(Number::doubleValue);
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
    Codec<LongStream> LONG_STREAM = primitive("LongStream", new Enc<>() {
        public <T> T create(DynamicOps<T> ops, LongStream v) {
            return ops.createLongList(v);
        }
    }, new Dec<>() {
        public <T> DataResult<LongStream> read(DynamicOps<T> ops, T in) {
            return ops.getLongStream(in);
        }
    });
}
