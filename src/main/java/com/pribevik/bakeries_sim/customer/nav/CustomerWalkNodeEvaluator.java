/*
 * Limits how customers climb while pathfinding: a step that rises more than half a block is
 * refused unless stairs, slabs or dirt paths are involved. The override of findAcceptedNode checks
 * the target cell and the cell below it with isTraversable, then checks the cell the mob steps
 * from for stairs. Any match hands the node to the normal walk logic. Otherwise it counts the
 * refusal and returns null. All instances share one counter and one scratch position.
 */
package com.pribevik.bakeries_sim.customer.nav;

import com.pribevik.bakeries_sim.util.DevLogger;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.DirtPathBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

/**
 * 顾客寻路节点评估器.
 *
 * <h3>规则</h3>
 * 在 {@link #findAcceptedNode} 里, 目标节点比当前高度高出 0.5 以上时默认拒绝,
 * 除非目标格或其下方是楼梯 / 台阶 / 土径, 或当前所在格及其下方是楼梯,
 * 这些情况交给 super 正常处理.
 *
 * <h3>诊断日志</h3>
 * 被拒绝时每 500 次打一次 INFO 日志包含 "[CustomerNav v118] denied",
 * 让调试能从 log 里数量判断是否还在被拒.
 */
public class CustomerWalkNodeEvaluator extends WalkNodeEvaluator {

    /**
     * Static, so refusals from every evaluator add to one total; AtomicLong keeps concurrent
     * increments from being lost.
     */
    private static final AtomicLong denied = new AtomicLong(0);

    /**
     * Reused for each block lookup to avoid allocating positions; every set overwrites the last
     * coordinates, so each state must be read before the next set.
     */
    private static final BlockPos.MutableBlockPos SCRATCH = new BlockPos.MutableBlockPos();

    /** 主要 hook 点: 返回结点时加放行规则. */
    @Override
    protected Node findAcceptedNode(int x, int y, int z, int remainingJumpHeight,
                                    double basePosY, Direction dir, PathType facingType) {
        // Example: standing at basePosY 64.0 with a target at y 65 gives diff 1.0, which is
        // checked below; standing on a slab at 64.5 gives 0.5, which goes straight to super.
        double diff = y - basePosY;
        if (diff > 0.5) {
            // 升高超过 0.5 默认拒绝; 仅当相关方块是楼梯 / 台阶 / 土径时放行(委托 super 正常处理)
            if (currentContext != null) {
                // 查目标格下方和目标格本身, 只要是楼梯/台阶/土径就放行
                if (isTraversable(currentContext.getBlockState(SCRATCH.set(x, y - 1, z)))) {
                    // The block under the target is checked first, such as a stair or slab the
                    // customer would stand on.
                    return super.findAcceptedNode(x, y, z, remainingJumpHeight, basePosY, dir, facingType);
                }
                if (isTraversable(currentContext.getBlockState(SCRATCH.set(x, y, z)))) {
                    return super.findAcceptedNode(x, y, z, remainingJumpHeight, basePosY, dir, facingType);
                }
                // 再看当前所在格及其下方: 有楼梯则放行
                int curX = x - dir.getStepX();
                // The current cell is rebuilt by stepping back one block against dir.
                int curZ = z - dir.getStepZ();
                // Flooring maps a half-block height such as 64.5 to block row 64.
                int curY = (int) Math.floor(basePosY);
                // Only stairs count for the current cell, not slabs or dirt paths.
                if (currentContext.getBlockState(SCRATCH.set(curX, curY, curZ)).getBlock() instanceof StairBlock
                        || currentContext.getBlockState(SCRATCH.set(curX, curY - 1, curZ)).getBlock() instanceof StairBlock) {
                    return super.findAcceptedNode(x, y, z, remainingJumpHeight, basePosY, dir, facingType);
                }
            }
            // 拒绝 + 采样日志
            long n = denied.incrementAndGet();
            // Logs the first refusal and then every 500th (n = 1, 501, 1001, ...), so the log
            // shows the total without one line per refusal.
            if (n % 500 == 1) {
                DevLogger.info("[CustomerNav v118] denied jump y=" + y
                        + " basePosY=" + basePosY
                        + " diff=" + diff
                        + " (deniedTotal=" + n + ")");
            }
            // Null rejects the node. With no currentContext, every rise above 0.5 lands here.
            return null;
        }
        // Rises of 0.5 or less, and all drops, keep the normal walk behaviour.
        return super.findAcceptedNode(x, y, z, remainingJumpHeight, basePosY, dir, facingType);
    }

    /** 方块是顾客可上走的: StairBlock / SlabBlock / DirtPathBlock. */
    private static boolean isTraversable(BlockState state) {
        // Uses instanceof, so subclasses of these block types also count.
        return state.getBlock() instanceof StairBlock
                || state.getBlock() instanceof SlabBlock
                || state.getBlock() instanceof DirtPathBlock;
    }
}
