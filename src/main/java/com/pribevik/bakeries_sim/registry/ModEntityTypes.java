/*
 * Registers four entity types in one deferred entity register: three creatures and a skill
 * projectile. Each entry pairs a constructor with a hitbox size and a client tracking range of 8
 * chunks. The three creatures also set an eye height.
 */
package com.pribevik.bakeries_sim.registry;

import com.pribevik.bakeries_sim.customer.CustomerEntity;
import com.pribevik.bakeries_sim.manager.entity.StoreManagerEntity;
import com.pribevik.bakeries_sim.pve.battle.SkillProjectile;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 实体类型注册表。
 */
public final class ModEntityTypes {
    private static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("bakeries_sim");

    /**
     * Hitbox is 0.5 wide and 1.6 tall, with eyes at 1.45.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CustomerEntity>> CUSTOMER =
            ENTITIES.registerEntityType(
                    "customer",
                    CustomerEntity::new,
                    MobCategory.CREATURE,
                    builder -> builder.sized(0.50F, 1.60F)
                            .eyeHeight(1.45F)
                            .clientTrackingRange(8)
            );

    /** 店长实体。 */
    public static final DeferredHolder<EntityType<?>, EntityType<StoreManagerEntity>> STORE_MANAGER =
            ENTITIES.registerEntityType(
                    "store_manager",
                    StoreManagerEntity::new,
                    MobCategory.CREATURE,
                    builder -> builder.sized(0.60F, 1.95F)
                            .eyeHeight(1.75F)
                            .clientTrackingRange(8)
            );

    /** 面包精灵实体。 */
    public static final DeferredHolder<EntityType<?>, EntityType<BreadSpiritEntity>> BREAD_SPIRIT =
            ENTITIES.registerEntityType(
                    "bread_spirit",
                    BreadSpiritEntity::new,
                    MobCategory.CREATURE,
                    builder -> builder.sized(0.60F, 0.80F)
                            .eyeHeight(0.65F)
                            .clientTrackingRange(8)
            );

    /**
     * 技能投射物。{@code updateInterval(2)} 降低位置同步频率。
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SkillProjectile>> SKILL_PROJECTILE =
            ENTITIES.registerEntityType(
                    "skill_projectile",
                    SkillProjectile::new,
                    MobCategory.MISC,
                    builder -> builder.sized(0.3F, 0.3F)
                            .clientTrackingRange(8)
                            .updateInterval(2)
            );

    private ModEntityTypes() {
    }

    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
    }
}
