// Stand-in for Minecraft (net.minecraft.commands), not its code: written from bakeries_sim's calls.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

/** Parsed x y z, resolved against a command source. */
public interface Coordinates {
    BlockPos getBlockPos(CommandSourceStack source);
}
