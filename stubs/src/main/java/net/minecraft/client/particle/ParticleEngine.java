// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.particles.ParticleOptions;

/** Makes particles and keeps them (in order) so a run can count/print them. */
public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();

    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        Particle p = new Particle(options, x, y, z, xd, yd, zd);
        particles.add(p);
        return p;
    }


    public List<Particle> standinParticles() { return Collections.unmodifiableList(particles); }
    public void standinClear() { particles.clear(); }
}
