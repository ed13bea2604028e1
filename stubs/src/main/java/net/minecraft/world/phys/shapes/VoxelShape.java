// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/** A block's shape, kept as its bounding box in block-local coordinates (null = empty). */
public final class VoxelShape {
    private final AABB box;

    VoxelShape(AABB box) { this.box = box; }

    public boolean isEmpty() { return box == null; }
}
