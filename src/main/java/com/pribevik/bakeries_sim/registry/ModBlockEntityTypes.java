/*
 * Registers the block entity type for the customer station, tying StationBlockEntity's constructor
 * to that one block. The type is built lazily, so ModBlocks must also be bound to the bus for the
 * block to resolve.
 */
package com.pribevik.bakeries_sim.registry;

import com.pribevik.bakeries_sim.block.station.StationBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 顾客机 BlockEntity 类型注册。
 *
 * <p>物理方块见 {@link ModBlocks#CUSTOMER_STATION}，BE 实例见 {@link StationBlockEntity}。
 */
public final class ModBlockEntityTypes {
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "bakeries_sim");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StationBlockEntity>> CUSTOMER_STATION =
            BLOCK_ENTITY_TYPES.register("customer_station",
                    () -> new BlockEntityType<>(StationBlockEntity::new, ModBlocks.CUSTOMER_STATION.get()));

    private ModBlockEntityTypes() {
    }

    public static void register(IEventBus modEventBus) {
        // Call this once from mod setup, together with the other registry classes.
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }
}
