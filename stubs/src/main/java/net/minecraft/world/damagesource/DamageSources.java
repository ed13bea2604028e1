// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSources() { }

    public DamageSource generic() { return new DamageSource("generic"); }
    public DamageSource magic() { return new DamageSource("magic"); }
    public DamageSource indirectMagic(Entity direct, Entity causing) { return new DamageSource("indirectMagic", direct, causing); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource("player", player); }
    public DamageSource fellOutOfWorld() { return new DamageSource("outOfWorld"); }
}
