// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.level.block;

/** The sounds of a block (not played by this stand-in). */
public class SoundType {
    public static final SoundType STONE = new SoundType(1.0F, 1.0F);
    public static final SoundType WOOL = new SoundType(1.0F, 1.0F);
    public static final SoundType LANTERN = new SoundType(1.0F, 1.0F);

    /**
     * Discards both; the game keeps them.
     */
    public SoundType(float volume, float pitch) {}
}
