/*
 * Registers a LambDynamicLights entity light source so bread spirit entities glow only while
 * equipped in a curios slot. onInitializeDynamicLights builds one luminance object and registers
 * it for the bread spirit entity type when the entity light source manager fires its register
 * event. Brightness is recomputed from the entity on each query, not fixed at registration.
 */
package com.pribevik.bakeries_sim.client.lambdynlights;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.registry.ModEntityTypes;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;

import dev.lambdaurora.lambdynlights.api.DynamicLightsContext;
import dev.lambdaurora.lambdynlights.api.DynamicLightsInitializer;
import dev.lambdaurora.lambdynlights.api.entity.luminance.EntityLuminance;
import dev.lambdaurora.lambdynlights.api.item.ItemLightSourceManager;

import net.minecraft.world.entity.Entity;

/**
 * DynamicLights 实体发光注册.
 *
 * <p>设计: 精灵的发光只在精灵被装备在饰品槽 (curios) 时才生效,
 * luminance 由 isEquippedInCurios 决定.
 *
 * <p>未装备时该精灵 luminance=0.
 */
public final class SpiritDynamicLightsInitializer implements DynamicLightsInitializer {

    /** 装备在饰品槽时的精灵发光强度 (0-15). */
    private static final int SPIRIT_LUMINANCE = 15;

    @Override
    public void onInitializeDynamicLights(DynamicLightsContext ctx) {
        // 条件发光: 仅在饰品槽中装备时返回 SPIRIT_LUMINANCE.
        EntityLuminance conditional = new EntityLuminance() {
            @Override
            public EntityLuminance.Type type() { return EntityLuminance.Type.VALUE; }

            @Override
            public int getLuminance(ItemLightSourceManager itemMgr, Entity entity) {
                // Any entity that is not a BreadSpiritEntity, or a spirit not equipped in curios,
                // gets 0, which means no emitted light.
                if (entity instanceof BreadSpiritEntity spirit && spirit.isEquippedInCurios()) {
                    return SPIRIT_LUMINANCE;
                }
                return 0;
            }
        };
        // The entity type is fetched from its registry holder only when the register event fires,
        // and the log line runs on each firing.
        ctx.entityLightSourceManager().onRegisterEvent().register(registerCtx -> {
            registerCtx.register(ModEntityTypes.BREAD_SPIRIT.get(), conditional);
            BakeriesSimulation.LOGGER.info(
                    "[BakeriesSim] [v1.310.78] [DynLights] Registered conditional light source for BreadSpiritEntity (curios-equipped only, luminance={})",
                    SPIRIT_LUMINANCE);
        });
    }
}
