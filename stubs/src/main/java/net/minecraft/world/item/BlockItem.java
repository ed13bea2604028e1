// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() { return block; }

    /** Right-click on a block: places this block there (or on the clicked face), posting EntityPlaceEvent. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPlaceContext ctx = new BlockPlaceContext(context);
        if (!ctx.canPlace()) return InteractionResult.FAIL;
        // Minecraft also rejects a state that cannot survive at the position or that would overlap
        // an entity; this stub places the block's placement state without those checks.
        BlockState state = block.getStateForPlacement(ctx);
        if (state == null) return InteractionResult.FAIL;
        Level level = ctx.getLevel();
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;
        BlockPos pos = ctx.getClickedPos();
        Player player = ctx.getPlayer();
        BlockState against = level.getBlockState(context.getClickedPos());
        if (!serverLevel.standinPlaceBlock(pos, state, against, player)) return InteractionResult.FAIL;
        ItemStack stack = ctx.getItemInHand();
        block.setPlacedBy(level, pos, level.getBlockState(pos), player, stack);
        if (player == null || !player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResult.SUCCESS;
    }
}
