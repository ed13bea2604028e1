// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public enum Direction {
    DOWN(0, 1, -1, "down", 0, -1, 0),
    UP(1, 0, -1, "up", 0, 1, 0),
    NORTH(2, 3, 2, "north", 0, 0, -1),
    SOUTH(3, 2, 0, "south", 0, 0, 1),
    WEST(4, 5, 1, "west", -1, 0, 0),
    EAST(5, 4, 3, "east", 1, 0, 0);

    private final int data3d, opposite, data2d, sx, sy, sz;
    private final String name;

    Direction(int data3d, int opposite, int data2d, String name, int sx, int sy, int sz) {
        this.data3d = data3d; this.opposite = opposite; this.data2d = data2d; this.name = name;
        this.sx = sx; this.sy = sy; this.sz = sz;
    }

    public int get3DDataValue() { return data3d; }
    public Direction getOpposite() { return values()[opposite]; }
    public int getStepX() { return sx; }
    public int getStepY() { return sy; }
    public int getStepZ() { return sz; }
    public String getName() { return name; }

    public static Direction from3DDataValue(int v) { return values()[Math.abs(v % 6)]; }

    /** Horizontal direction for a yaw in degrees (0 = south, 90 = west), as the game turns rotations into facings. */
    public static Direction fromYRot(double yRot) {
        return switch ((int) Math.floor(yRot / 90.0 + 0.5) & 3) { case 0 -> SOUTH; case 1 -> WEST; case 2 -> NORTH; default -> EAST; };
    }

    /**
     * UP and DOWN hold -1 here, so they give -90; Minecraft masks the value with & 3 first and
     * gives 270 for them.
     */
    public float toYRot() { return data2d * 90.0F; }

    @Override public String toString() { return name; }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST));

        private final List<Direction> faces;
        Plane(List<Direction> faces) { this.faces = faces; }
        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
