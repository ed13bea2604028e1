// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

/** Makes particles (never drawn). */
public class ParticleEngine {
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        return new Particle(options, x, y, z, xd, yd, zd);
    }
}
