/*
 * Owns a deferred register for block entity types under the mod id and binds it to the mod event
 * bus; it declares no entries of its own.
 */
package com.pribevik.bakeries_sim.registry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 方块实体类型注册表。
 *
 * <p>当前只保留注册入口。
 */
public final class ModBlockEntities {
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "bakeries_sim");

    private ModBlockEntities() {
    }

    /**
     * 将本注册表绑定到 Mod 事件总线。
     *
     * @param modEventBus NeoForge 提供给 Mod 的事件总线
     */
    public static void register(IEventBus modEventBus) {
        // Call this once during mod construction; the register takes no new entries after its
        // registry event has fired.
        BLOCK_ENTITIES.register(modEventBus);
    }
}
