// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

/** A particle made by the engine: its kind, place and speed (never drawn, never moved). */
public class Particle {
    private final ParticleOptions options;
    protected double x, y, z, xd, yd, zd;

    public Particle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        this.options = options;
        this.x = x; this.y = y; this.z = z; this.xd = xd; this.yd = yd; this.zd = zd;
    }

    @Override public String toString() { return "Particle[" + options + " @ " + x + "," + y + "," + z + "]"; }
}
