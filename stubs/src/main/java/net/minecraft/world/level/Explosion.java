// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** An explosion's center, radius and source (ServerLevel.standinExplode runs it). */
public record Explosion(Vec3 center, float radius, Entity source) {}
