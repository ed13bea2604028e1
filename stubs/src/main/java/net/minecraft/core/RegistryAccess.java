// Stand-in for Minecraft (net.minecraft.core), not its code: written from bakeries_sim's calls.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

import java.util.Optional;

/** All registries, looked up through the root registry. */
public interface RegistryAccess extends HolderLookup.Provider {
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    default <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
        // Always the built-in registries; the game's also holds data-driven ones.
        return (Optional) Optional.ofNullable(BuiltInRegistries.REGISTRY.getValue(registryKey.identifier()));
    }

    @Override
    default <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return this.<T>lookup(registryKey).orElseThrow(() -> new IllegalStateException("Missing registry: " + registryKey));
    }

    /** The built-in registries (the only ones this host has). */
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };
}
