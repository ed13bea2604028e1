/*
 * Registers a single harmful mob effect for customer anger under the mod id.
 */
package com.pribevik.bakeries_sim.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 生物状态注册表。
 *
 * <p>当前只登记顾客怒气状态。
 */
public final class ModMobEffects {
    private static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "bakeries_sim");

    public static final DeferredHolder<MobEffect, MobEffect> CUSTOMER_ANGER =
            MOB_EFFECTS.register("customer_anger", () -> new CustomerAngerEffect(MobEffectCategory.HARMFUL, 0xC83232));

    private ModMobEffects() {
    }

    public static void register(IEventBus modEventBus) {
        MOB_EFFECTS.register(modEventBus);
    }

    /**
     * The subclass exists because MobEffect's constructor is not public. It overrides nothing, so
     * the effect has no per-tick action of its own.
     */
    private static final class CustomerAngerEffect extends MobEffect {
        private CustomerAngerEffect(MobEffectCategory category, int color) {
            super(category, color);
        }
    }
}
