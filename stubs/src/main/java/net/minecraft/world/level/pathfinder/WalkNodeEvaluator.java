// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Walking on block tops: a cell is WALKABLE when the mob's height of air is free there and the block below
 * has a collision shape; a BLOCKED neighbour may be stepped onto one block up, an OPEN one is fallen down (max 3).
 */
public class WalkNodeEvaluator extends NodeEvaluator {
    private static final int MAX_FALL = 3;

    public WalkNodeEvaluator() { }

    @Override
    public Node getStart() {
        BlockPos pos = mob.blockPosition();
        int y = pos.getY();
        if (!isFree(pos.getX(), y, pos.getZ()) && isFree(pos.getX(), y + 1, pos.getZ())) y++;
        for (int i = 0; i < MAX_FALL && isFree(pos.getX(), y - 1, pos.getZ()) && !isSolid(pos.getX(), y - 1, pos.getZ()); i++) {
            if (getPathType(pos.getX(), y, pos.getZ()) == PathType.WALKABLE) break;
            y--;
        }
        Node start = getNode(pos.getX(), y, pos.getZ());
        start.type = getPathType(start.x, start.y, start.z);
        return start;
    }

    @Override
    public List<Node> getNeighbors(Node node) {
        List<Node> out = new ArrayList<>(4);
        int jump = isFree(node.x, node.y + headroom(), node.z) ? 1 : 0;
        for (Direction dir : new Direction[] {Direction.SOUTH, Direction.WEST, Direction.EAST, Direction.NORTH}) {
            Node n = findAcceptedNode(node.x + dir.getStepX(), node.y, node.z + dir.getStepZ(), jump, node.y, dir, node.type);
            if (n != null && !n.closed) out.add(n);
        }
        return out;
    }

    /** The node to walk to at (x, y, z) coming from a floor at basePosY, or null if there is none. */
    protected Node findAcceptedNode(int x, int y, int z, int remainingJumpHeight, double basePosY, Direction dir,
                                    PathType facingType) {
        PathType type = getPathType(x, y, z);
        if (type == PathType.WALKABLE || (type == PathType.WATER && canFloat)) {
            Node node = getNode(x, y, z);
            node.type = type;
            node.costMalus = Math.max(node.costMalus, type.getMalus());
            return node;
        }
        if (type == PathType.BLOCKED) {
            if (remainingJumpHeight > 0 && y + 1 - basePosY <= 1.5) {
                return findAcceptedNode(x, y + 1, z, remainingJumpHeight - 1, basePosY, dir, facingType);
            }
            return null;
        }
        // OPEN: air without ground, fall down to the first floor
        for (int dy = 1; dy <= MAX_FALL; dy++) {
            PathType below = getPathType(x, y - dy, z);
            if (below == PathType.WALKABLE) {
                Node node = getNode(x, y - dy, z);
                node.type = below;
                return node;
            }
            if (below == PathType.BLOCKED) return null;
        }
        return null;
    }

    /** WALKABLE: free for the mob's height with a solid floor; OPEN: free without floor; BLOCKED otherwise. */
    public PathType getPathType(int x, int y, int z) {
        for (int i = 0; i < headroom(); i++) {
            if (!isFree(x, y + i, z)) return PathType.BLOCKED;
        }
        if (isSolid(x, y - 1, z)) return PathType.WALKABLE;
        return PathType.OPEN;
    }

    private int headroom() {
        return mob == null ? 2 : Math.max(1, (int) Math.ceil(mob.getBbHeight()));
    }

    private final BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();

    protected boolean isFree(int x, int y, int z) {
        scratch.set(x, y, z);
        return currentContext.getBlockState(scratch).getCollisionShape(currentContext.level(), scratch).isEmpty();
    }

    protected boolean isSolid(int x, int y, int z) { return !isFree(x, y, z); }
}
