// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    /** Creative mode: items are not used up. */
    public boolean instabuild;
}
