// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

/** One block cell of a path. */
public class Node {
    public final int x;
    public final int y;
    public final int z;
    public PathType type = PathType.BLOCKED;
    public float costMalus;
    public Node cameFrom;
    public float g;
    public float h;
    public float f;
    public boolean closed;

    public Node(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float distanceTo(Node other) {
        float dx = other.x - x, dy = other.y - y, dz = other.z - z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public int distanceManhattan(BlockPos pos) {
        return Math.abs(pos.getX() - x) + Math.abs(pos.getY() - y) + Math.abs(pos.getZ() - z);
    }

    /**
     * Packs the cell as BlockPos.asLong does, with 26-bit x and z and 12-bit y; the game's Node
     * hashes with its own int packing instead.
     */
    static long key(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    @Override
    public boolean equals(Object o) { return o instanceof Node n && n.x == x && n.y == y && n.z == z; }

    @Override
    public int hashCode() { return Long.hashCode(key(x, y, z)); }

    @Override
    public String toString() { return "Node{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
