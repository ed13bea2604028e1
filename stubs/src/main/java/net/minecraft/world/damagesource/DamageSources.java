// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    public DamageSources() { }

    public DamageSource indirectMagic(Entity direct, Entity causing) { return new DamageSource("indirectMagic", direct, causing); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", mob); }
}
