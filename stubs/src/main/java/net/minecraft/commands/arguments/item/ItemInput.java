// Stand-in for Minecraft (net.minecraft.commands), not its code: written from bakeries_sim's calls.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A parsed item argument: the item and the components given in [...]. */
public class ItemInput {
    private final Holder<Item> item;
    private final DataComponentPatch components;

    public ItemInput(Holder<Item> item, DataComponentPatch components) {
        this.item = item;
        this.components = components;
    }

    public Holder<Item> item() {
        return item;
    }

    /** A stack of the item with the parsed components; more than a stack's maximum is refused. */
    public ItemStack createItemStack(int count) throws CommandSyntaxException {
        ItemStack stack = new ItemStack(item.value(), count);
        stack.applyComponents(components);
        // Always checked here; the game's takes a flag that allows oversized stacks.
        if (count > stack.getMaxStackSize()) {
            throw new CommandSyntaxException(new LiteralMessage("Can't give more than " + stack.getMaxStackSize() + " of " + item.getRegisteredName()));
        }
        return stack;
    }

    @Override
    public String toString() {
        return item.getRegisteredName() + (components.isEmpty() ? "" : components.toString());
    }
}
