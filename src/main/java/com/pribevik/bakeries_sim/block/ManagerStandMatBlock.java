/*
 * Defines a plain block whose only state is a horizontal facing, chosen at placement so that the
 * block faces back toward whoever placed it.
 */
package com.pribevik.bakeries_sim.block;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * 工号领取台（店长站位垫）：店长归位时站在垫上，并朝 {@link #FACING} 方向站立。
 */
public class ManagerStandMatBlock extends Block {
    /**
     * Reuses the vanilla horizontal facing property, so only the four compass directions are valid
     * values.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public ManagerStandMatBlock(Properties properties) {
        super(properties);
        // NORTH is the state used whenever the block is created without a placement context.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** 放置时朝向放置者，店长归位后面朝柜台外侧。 */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getHorizontalDirection is the way the placer is looking, and the opposite turns the mat
        // toward them: placing while looking east gives FACING=WEST.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }
}
