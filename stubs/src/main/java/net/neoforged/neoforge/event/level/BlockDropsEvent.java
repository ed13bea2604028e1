// Stand-in for NeoForge (net.neoforged), not its code: written from bakeries_sim's calls.
package net.neoforged.neoforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.ICancellableEvent;

/** The item entities a broken block is about to drop (editable); canceling drops nothing. */
public class BlockDropsEvent extends BlockEvent implements ICancellableEvent {
    private final ServerLevel level;
    private final BlockEntity blockEntity;
    private final List<ItemEntity> drops;
    /**
     * Breaker and tool have no getters here, unlike NeoForge's getBreaker() and getTool(), and
     * this stub has no dropped experience.
     */
    private final Entity breaker;
    private final ItemStack tool;

    public BlockDropsEvent(ServerLevel level, BlockPos pos, BlockState state, BlockEntity blockEntity,
                           List<ItemEntity> drops, Entity breaker, ItemStack tool) {
        super(level, pos, state);
        this.level = level;
        this.blockEntity = blockEntity;
        this.drops = drops;
        this.breaker = breaker;
        this.tool = tool;
    }

    @Override public ServerLevel getLevel() { return level; }
    public BlockEntity getBlockEntity() { return blockEntity; }
    public List<ItemEntity> getDrops() { return drops; }
}
