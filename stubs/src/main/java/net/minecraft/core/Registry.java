// Stand-in for Minecraft (net.minecraft.core), not its code: written from bakeries_sim's calls.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/** Id <-> value table of one kind of game object (items, blocks, ...). */
public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {
    @Override
    ResourceKey<? extends Registry<T>> key();

    Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    T getValue(Identifier id);

    T getValue(ResourceKey<T> key);

    default Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    default Optional<T> getOptional(ResourceKey<T> key) {
        return Optional.ofNullable(getValue(key));
    }

    Optional<Holder.Reference<T>> get(Identifier id);

    boolean containsKey(Identifier id);

    /**
     * Only the key's identifier is checked here, so a key for another registry with the same id
     * counts as present; Minecraft's MappedRegistry matches the whole key, registry included.
     */
    default boolean containsKey(ResourceKey<T> key) {
        return containsKey(key.identifier());
    }

    int getId(T value);

    T byId(int id);

    int size();

    Set<Identifier> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    Stream<T> stream();

    Holder<T> wrapAsHolder(T value);

    /** Adds a value under an id (to a registry that is not frozen). */
    <V extends T> V registerEntry(ResourceKey<T> key, V value);

    static <V, T extends V> T register(Registry<V> registry, String name, T value) {
        return register(registry, Identifier.parse(name), value);
    }

    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create((ResourceKey<? extends Registry<V>>) registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return registry.registerEntry(key, value);
    }

    @SuppressWarnings("unchecked")
    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registerForHolder(registry, ResourceKey.create((ResourceKey<? extends Registry<T>>) registry.key(), id), value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        registry.registerEntry(key, value);
        return registry.get(key).orElseThrow();
    }
}
