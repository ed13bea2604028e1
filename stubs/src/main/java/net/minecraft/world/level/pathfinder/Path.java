// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** A found path: its nodes, the index of the next node to walk to, whether it reaches the target. */
public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
        this.target = target;
        this.reached = reached;
    }

    public void advance() { nextNodeIndex++; }
    public boolean isDone() { return nextNodeIndex >= nodes.size(); }
    public Node getNode(int index) { return nodes.get(index); }
    public int getNodeCount() { return nodes.size(); }
    public Node getNextNode() { return nodes.get(nextNodeIndex); }

    /**
     * Unlike Minecraft's, this takes no entity: it always gives the block centre at the node's y.
     */
    public Vec3 getNextEntityPos() {
        Node n = getNextNode();
        return new Vec3(n.x + 0.5, n.y, n.z + 0.5);
    }

    @Override
    public String toString() { return "Path(length=" + nodes.size() + ", target=" + target + ", reached=" + reached + ")"; }
}
