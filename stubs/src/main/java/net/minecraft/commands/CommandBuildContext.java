// Stand-in for Minecraft (net.minecraft.commands), not its code: written from bakeries_sim's calls.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

import java.util.Optional;

/** The registries commands are built against (item ids for ItemArgument). */
public interface CommandBuildContext extends HolderLookup.Provider {
    /**
     * Unlike the game's, takes no feature-flag set.
     */
    static CommandBuildContext simple(HolderLookup.Provider registries) {
        return new CommandBuildContext() {
            @Override
            public <T> Optional<? extends HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                return registries.lookup(key);
            }
        };
    }
}
