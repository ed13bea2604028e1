// Stand-in for Bakeries (com.renyigesai.bakeries), not its code: written from bakeries_sim's calls.
package com.renyigesai.bakeries.common.init;

import com.renyigesai.bakeries.BakeriesMod;
import com.renyigesai.bakeries.common.blocks.bread_rack.BreadRackBlockEntity;
import com.renyigesai.bakeries.common.blocks.cash_register.CashRegisterComputerBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Bakeries' block entity types: the racks' (and basket's) item slots, the cash register computer. */
public final class BakeriesBlockEntityTypes {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, BakeriesMod.MODID);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BreadRackBlockEntity>> BREAD_RACK =
            BLOCK_ENTITY_TYPES.register("bread_rack", () -> new BlockEntityType<>(BreadRackBlockEntity::new,
                    BakeriesBlocks.BREAD_RACK.get(), BakeriesBlocks.GLASS_BREAD_RACK.get(), BakeriesBlocks.BREAD_BASKET.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CashRegisterComputerBlockEntity>> CASH_REGISTER_COMPUTER =
            BLOCK_ENTITY_TYPES.register("cash_register_computer", () -> new BlockEntityType<>(CashRegisterComputerBlockEntity::new,
                    BakeriesBlocks.CASH_REGISTER_COMPUTER.get()));

    private BakeriesBlockEntityTypes() {
    }

    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }
}
