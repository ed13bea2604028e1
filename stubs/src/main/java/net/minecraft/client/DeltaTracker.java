// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client;

/** Frame timing. The stand-in draws no frames between ticks, so the part of a tick passed is always 0. */
public class DeltaTracker {
    public float getGameTimeDeltaPartialTick(boolean ignoreFrozen) { return 0F; }
}
