// Stand-in for NeoForge (net.neoforged), not its code: written from bakeries_sim's calls.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A capability items can answer; providers are registered per item through RegisterCapabilitiesEvent. */
public final class ItemCapability<T, C> {
    private final Identifier name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;
    final Map<Item, ICapabilityProvider<ItemStack, C, T>> providers = new HashMap<>();

    private ItemCapability(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    public static <T, C> ItemCapability<T, C> create(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        return new ItemCapability<>(name, typeClass, contextClass);
    }

    public static <T> ItemCapability<T, Void> createVoid(Identifier name, Class<T> typeClass) {
        return create(name, typeClass, Void.class);
    }

    public Identifier name() { return name; }

    /** The capability of the stack from the provider registered for its item, or null. */
    public T getCapability(ItemStack stack, C context) {
        if (stack == null || stack.isEmpty()) return null;
        // One provider per item here, so a later registration replaces the earlier one; NeoForge
        // keeps a list and returns the first non-null answer.
        ICapabilityProvider<ItemStack, C, T> provider = providers.get(stack.getItem());
        return provider == null ? null : provider.getCapability(stack, context);
    }
}
