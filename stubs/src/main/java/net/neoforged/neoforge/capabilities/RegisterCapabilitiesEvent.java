// Stand-in for NeoForge (net.neoforged), not its code: written from bakeries_sim's calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

/** Mod-bus event: register capability providers. */
public class RegisterCapabilitiesEvent extends Event {
    public RegisterCapabilitiesEvent() {}

    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider, ItemLike... items) {
        for (ItemLike item : items) {
            if (capability.providers.putIfAbsent(item.asItem(), provider) != null)
                throw new IllegalArgumentException("Duplicate provider for " + capability.name() + " on " + item.asItem());
        }
    }
}
