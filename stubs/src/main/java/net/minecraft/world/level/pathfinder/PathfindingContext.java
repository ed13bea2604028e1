// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The level a path search reads blocks from. */
public class PathfindingContext {
    private final Level level;
    private final Mob mob;

    public PathfindingContext(Level level, Mob mob) {
        this.level = level;
        this.mob = mob;
    }

    public Level level() { return level; }
    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }
}
