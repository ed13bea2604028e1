// Stand-in for Bakeries (com.renyigesai.bakeries), not its code: written from bakeries_sim's calls.
package com.renyigesai.bakeries.common.init;

import com.renyigesai.bakeries.BakeriesMod;
import com.renyigesai.bakeries.common.blocks.sofa.SofaEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Bakeries' entity types: the invisible seat a sofa sitter rides. */
public final class BakeriesEntityTypes {
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities(BakeriesMod.MODID);

    public static final DeferredHolder<EntityType<?>, EntityType<SofaEntity>> SOFA =
            ENTITIES.registerEntityType("sofa", SofaEntity::new, MobCategory.MISC,
                    builder -> builder.sized(0.01F, 0.01F).clientTrackingRange(8));

    private BakeriesEntityTypes() {
    }

    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
    }
}
