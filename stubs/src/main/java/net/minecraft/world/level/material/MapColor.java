// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor COLOR_RED = new MapColor(28, 0x993333);
    public static final MapColor COLOR_YELLOW = new MapColor(18, 0xE5E533);

    public final int id;
    public final int col;

    private MapColor(int id, int col) { this.id = id; this.col = col; }
}
