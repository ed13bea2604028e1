/*
 * Turns a damage packet into a short burst of vanilla particles above the target entity on the
 * client. spawn resolves the packet's entity id in the current client level, logs the hit, then
 * picks a particle type and count and scatters that many particles near the top of the entity's
 * bounding box. When no client level exists, the packet is only logged.
 */
package com.pribevik.bakeries_sim.client.hooks;

import com.pribevik.bakeries_sim.network.SpawnDamageParticlePacket;

/**
 * 客户端粒子渲染 hook。
 *
 * <p>粒子类型（按命中情况）：
 * <ul>
 *   <li>暴击 → ParticleTypes.CRIT</li>
 *   <li>伤害 → ParticleTypes.DAMAGE_INDICATOR</li>
 *   <li>治疗 → ParticleTypes.HEART</li>
 *   <li>闪避 → 不渲染粒子</li>
 * </ul>
 * 生成位置：目标实体头顶上方（pos.y + bbHeight*0.7）。
 * 用 ParticleEngine 直接生成粒子。
 */
public final class DamageParticleClientHook {

    private DamageParticleClientHook() {}

    public static void spawn(SpawnDamageParticlePacket p) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();

        if (mc != null && mc.level != null) {
            // Returns silently, without logging, when there is no local player or the id does not
            // resolve to an entity in this client's level.
            if (mc.player == null) return;
            net.minecraft.world.entity.Entity target = mc.level.getEntity(p.targetEntityId());
            if (target == null) return;

            com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.info(
                "[BakeriesSim] [v1.310.49] [DamageParticle-C] target={} dmg={} crit={} miss={} heal={}",
                p.targetEntityId(), p.damage(), p.isCrit(), p.isMiss(), p.isHeal());

            // A miss is still logged above before this early return.
            if (p.isMiss()) return;  // 闪避不渲染粒子

            net.minecraft.core.particles.ParticleOptions particleType;
            int count;
            // Crit is tested before heal, so a packet flagged both crit and heal shows 8 CRIT
            // particles and no hearts.
            if (p.isCrit()) {
                particleType = net.minecraft.core.particles.ParticleTypes.CRIT;
                count = 8;
            } else if (p.isHeal()) {
                particleType = net.minecraft.core.particles.ParticleTypes.HEART;
                count = 4;
            } else {
                particleType = net.minecraft.core.particles.ParticleTypes.DAMAGE_INDICATOR;
                count = 3;
            }

            net.minecraft.client.particle.ParticleEngine engine = mc.particleEngine;
            // Anchor at 70% of the bounding box height; an entity 1.8 tall gets particles starting
            // 1.26 above its feet.
            net.minecraft.world.phys.Vec3 pos = target.position().add(0, target.getBbHeight() * 0.7, 0);
            java.util.Random rng = new java.util.Random();
            for (int i = 0; i < count; i++) {
                // Offsets fall in [-0.3, 0.3) for x and z and [0, 0.4) for y; velocity is half the
                // horizontal offset plus 0.05 upward, so particles drift outward and rise.
                double dx = (rng.nextDouble() - 0.5) * 0.6;
                double dy = rng.nextDouble() * 0.4;
                double dz = (rng.nextDouble() - 0.5) * 0.6;
                engine.createParticle(particleType,
                    pos.x + dx, pos.y + dy, pos.z + dz,
                    dx * 0.5, 0.05, dz * 0.5);
            }
            // Skips the fallback log below, which runs only when there is no client or level.
            return;
        }

        // No client level available: only log
        com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.info(
            "[BakeriesSim] [v1.310.49] [DamageParticle-S] target={} dmg={} crit={} miss={} heal={}",
            p.targetEntityId(), p.damage(), p.isCrit(), p.isMiss(), p.isHeal());
    }
}
