// Stand-in for Minecraft (net.minecraft.resources), not its code: written from bakeries_sim's calls.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;

import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/** A DynamicOps that also carries the registries (passes all data operations to the wrapped ops). */
public class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    /**
     * The lookup is stored but never read, so codecs get no registry or holder lookup (owner,
     * getter) from this stub. The game's RegistryOps offers that lookup.
     */
    private final HolderLookup.Provider lookupProvider;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        this.delegate = delegate;
        this.lookupProvider = lookupProvider;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        return new RegistryOps<>(delegate instanceof RegistryOps<T> r ? r.delegate : delegate, lookupProvider);
    }

    public T empty() {
        return delegate.empty();
    }

    public T createNumeric(Number value) {
        return delegate.createNumeric(value);
    }

    public T createByte(byte value) {
        return delegate.createByte(value);
    }

    public T createShort(short value) {
        return delegate.createShort(value);
    }

    public T createInt(int value) {
        return delegate.createInt(value);
    }

    public T createLong(long value) {
        return delegate.createLong(value);
    }

    public T createFloat(float value) {
        return delegate.createFloat(value);
    }

    public T createDouble(double value) {
        return delegate.createDouble(value);
    }

    public T createBoolean(boolean value) {
        return delegate.createBoolean(value);
    }

    public T createString(String value) {
        return delegate.createString(value);
    }

    public DataResult<Number> getNumberValue(T input) {
        return delegate.getNumberValue(input);
    }

    public DataResult<Boolean> getBooleanValue(T input) {
        return delegate.getBooleanValue(input);
    }

    public DataResult<String> getStringValue(T input) {
        return delegate.getStringValue(input);
    }

    public T createList(Stream<T> input) {
        return delegate.createList(input);
    }

    public DataResult<Stream<T>> getStream(T input) {
        return delegate.getStream(input);
    }

    public T createMap(Stream<Pair<T, T>> map) {
        return delegate.createMap(map);
    }

    public DataResult<Stream<Pair<T, T>>> getMapValues(T input) {
        return delegate.getMapValues(input);
    }

    public DataResult<T> mergeToMap(T map, T key, T value) {
        return delegate.mergeToMap(map, key, value);
    }

    public T createIntList(IntStream input) {
        return delegate.createIntList(input);
    }

    public DataResult<IntStream> getIntStream(T input) {
        return delegate.getIntStream(input);
    }

    public T createLongList(LongStream input) {
        return delegate.createLongList(input);
    }

    public DataResult<LongStream> getLongStream(T input) {
        return delegate.getLongStream(input);
    }

    public <U> U convertTo(DynamicOps<U> outOps, T input) {
        return delegate.convertTo(outOps instanceof RegistryOps<U> r ? r.delegate : outOps, input);
    }
}
