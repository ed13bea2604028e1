// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The vanilla particle types the mod names, registered under minecraft: ids. */
public final class ParticleTypes {
    public static final SimpleParticleType BUBBLE = register("bubble", false);
    public static final SimpleParticleType CLOUD = register("cloud", false);
    public static final SimpleParticleType CRIT = register("crit", false);
    public static final SimpleParticleType DAMAGE_INDICATOR = register("damage_indicator", false);
    public static final SimpleParticleType DUST_PLUME = register("dust_plume", false);
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark", false);
    public static final SimpleParticleType ENCHANT = register("enchant", false);
    public static final SimpleParticleType ENCHANTED_HIT = register("enchanted_hit", false);
    public static final SimpleParticleType END_ROD = register("end_rod", false);
    public static final SimpleParticleType FIREWORK = register("firework", false);
    public static final SimpleParticleType FLAME = register("flame", false);
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager", false);
    public static final SimpleParticleType HEART = register("heart", false);
    public static final SimpleParticleType MYCELIUM = register("mycelium", false);
    public static final SimpleParticleType SMOKE = register("smoke", false);
    public static final SimpleParticleType SNOWFLAKE = register("snowflake", false);

    private ParticleTypes() {}

    private static SimpleParticleType register(String name, boolean overrideLimiter) {
        // The flag is passed on, but this stub's ParticleType constructor discards it, whereas
        // Minecraft's ParticleType keeps it and returns it from getOverrideLimiter.
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), new SimpleParticleType(overrideLimiter));
    }
}
