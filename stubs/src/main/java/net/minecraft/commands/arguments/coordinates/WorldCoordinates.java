// Stand-in for Minecraft (net.minecraft.commands), not its code: written from bakeries_sim's calls.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public record WorldCoordinates(WorldCoordinate x, WorldCoordinate y, WorldCoordinate z) implements Coordinates {
    @Override
    public BlockPos getBlockPos(CommandSourceStack source) {
        Vec3 origin = source.getPosition();
        return BlockPos.containing(x.get(origin.x), y.get(origin.y), z.get(origin.z));
    }
}
