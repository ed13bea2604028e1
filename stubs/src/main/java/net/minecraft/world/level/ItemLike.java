// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything with an item form (items, blocks). */
public interface ItemLike {
    Item asItem();
}
