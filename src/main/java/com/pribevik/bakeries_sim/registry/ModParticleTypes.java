/*
 * Registers the floating_damage particle as a simple particle type that carries no options.
 */
package com.pribevik.bakeries_sim.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 粒子类型注册表。
 */
public final class ModParticleTypes {
  private static final DeferredRegister<ParticleType<?>> PARTICLES =
          DeferredRegister.create(Registries.PARTICLE_TYPE, "bakeries_sim");

  public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FLOATING_DAMAGE =
          PARTICLES.register("floating_damage", () -> new SimpleParticleType(false));

  private ModParticleTypes() {
  }

  public static void register(IEventBus modEventBus) {
    PARTICLES.register(modEventBus);
  }
}
