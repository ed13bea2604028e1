// Stand-in for Minecraft (net.minecraft.core), not its code: written from bakeries_sim's calls.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/** The registry implementation: insertion-ordered, with an optional default entry (air for items/blocks). */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultKey;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byNumber = new ArrayList<>();
    private final Map<ResourceKey<T>, T> entries = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Identifier defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized <V extends T> V registerEntry(ResourceKey<T> entryKey, V value) {
        if (value == null) throw new IllegalArgumentException("Null value for " + entryKey);
        Identifier id = entryKey.identifier();
        if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key.identifier());
        Holder.Reference<T> ref = new Holder.Reference<>(entryKey, value);
        byId.put(id, ref);
        byValue.put(value, ref);
        byNumber.add(value);
        entries.put(entryKey, value);
        return value;
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().identifier() : defaultKey;
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? Optional.empty() : Optional.of(ref.key());
    }

    @Override
    public T getValue(Identifier id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref != null) return ref.value();
        Holder.Reference<T> def = defaultKey == null ? null : byId.get(defaultKey);
        return def == null ? null : def.value();
    }

    @Override
    public T getValue(ResourceKey<T> entryKey) {
        return entryKey == null ? getValue((Identifier) null) : getValue(entryKey.identifier());
    }

    @Override
    public Optional<T> getOptional(Identifier id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref == null ? Optional.empty() : Optional.of(ref.value());
    }

    @Override
    public Optional<T> getOptional(ResourceKey<T> entryKey) {
        return getOptional(entryKey.identifier());
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return get(entryKey.identifier());
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        return List.copyOf(byId.values()).stream();
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public int getId(T value) {
        return byNumber.indexOf(value);
    }

    @Override
    public T byId(int id) {
        // An id out of range always gives null here, even for the item and block registries that
        // have an air default; Minecraft's defaulted registries return the default entry instead.
        return id >= 0 && id < byNumber.size() ? byNumber.get(id) : null;
    }

    @Override
    public int size() {
        return byId.size();
    }

    @Override
    public Set<Identifier> keySet() {
        return java.util.Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return java.util.Collections.unmodifiableSet(entries.entrySet());
    }

    @Override
    public Stream<T> stream() {
        return List.copyOf(byNumber).stream();
    }

    @Override
    public Iterator<T> iterator() {
        return List.copyOf(byNumber).iterator();
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + " (" + size() + ")]";
    }
}
