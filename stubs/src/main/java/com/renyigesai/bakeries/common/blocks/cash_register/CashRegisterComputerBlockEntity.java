// Stand-in for Bakeries (com.renyigesai.bakeries), not its code: written from bakeries_sim's calls.
package com.renyigesai.bakeries.common.blocks.cash_register;

import com.renyigesai.bakeries.common.init.BakeriesBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The cash register computer's block entity (its own state is not read by bakeries_sim). */
public class CashRegisterComputerBlockEntity extends BlockEntity {
    public CashRegisterComputerBlockEntity(BlockPos pos, BlockState state) {
        super(BakeriesBlockEntityTypes.CASH_REGISTER_COMPUTER.get(), pos, state);
    }
}
