/*
 * Defines a horizontally facing block with its own StationBlockEntity, which the owner opens or
 * closes by right-clicking with an empty hand. On the server, a click looks up the station's
 * record in CustomerStationSavedData by dimension and position and compares the record's owner
 * with the clicking player. Only on a match does it toggle the block entity, then report the new
 * state to the player and to the log.
 */
package com.pribevik.bakeries_sim.block.station;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.customer.station.CustomerStationSavedData;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * 顾客机（车站）方块：水平朝向 = 顾客出现的一侧，方块实体 {@link StationBlockEntity} 记录营业状态。
 *
 * <p>店主右键车站 → 开门营业 / 打烊；只有营业中的车站才会刷新顾客。
 */
public class StationBlock extends Block implements EntityBlock {
    /**
     * The same four-way horizontal property as the other facing blocks; the constructor defaults
     * it to NORTH.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public StationBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** 朝向放置者：顾客从正面出来。 */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The facing is the opposite of the placer's look direction, so a player looking south
        // places a station that faces north, toward them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed station gets its own StationBlockEntity, which holds the open flag toggled
        // in useWithoutItem.
        return new StationBlockEntity(pos, state);
    }

    /** 外观由 GeckoLib 方块实体渲染器绘制。 */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // INVISIBLE stops the normal block model from being drawn at all.
        return RenderShape.INVISIBLE;
    }

    /** 店主右键：切换营业状态。 */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // On the client this only reports success; the ownership check, the toggle and the
        // messages run on the server alone.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(level instanceof ServerLevel sl) || !(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        // A missing block entity at pos, or one of another type, ends the click without any
        // change.
        if (!(sl.getBlockEntity(pos) instanceof StationBlockEntity station)) return InteractionResult.PASS;

        Optional<CustomerStationSavedData.StationRecord> record =
                CustomerStationSavedData.get(sl).findByPos(sl.dimension(), pos);
        // A station with no record and a station owned by someone else both get the same refusal
        // and FAIL, and the open state stays as it was.
        if (record.isEmpty() || !record.get().ownerUuid().equals(sp.getUUID())) {
            sp.sendSystemMessage(Component.literal("§c[营业] 这个车站不属于你, 无法开关营业。"));
            return InteractionResult.FAIL;
        }

        // The toggle runs first and isShopOpen is read afterwards, so both the chat message and
        // the log line describe the new state.
        station.toggleShopOpen();
        if (station.isShopOpen()) {
            sp.sendSystemMessage(Component.literal("§a[营业] 店铺已开门营业, 开始刷新顾客。"));
        } else {
            sp.sendSystemMessage(Component.literal("§7[营业] 店铺已打烊, 停止刷新顾客。"));
        }
        BakeriesSimulation.LOGGER.info("[BakeriesSim] [Station] {} toggled shop at {} open={}",
                sp.getName().getString(), pos, station.isShopOpen());
        return InteractionResult.SUCCESS;
    }
}
