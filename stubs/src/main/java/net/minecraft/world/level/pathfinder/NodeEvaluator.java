// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.level.pathfinder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class NodeEvaluator {
    protected PathfindingContext currentContext;
    protected Mob mob;
    protected final Map<Long, Node> nodes = new HashMap<>();
    protected boolean canPassDoors = true;
    protected boolean canOpenDoors;
    protected boolean canFloat;

    /**
     * The context is built straight from the level, where the game passes a cached region of
     * chunks.
     */
    public void prepare(Level level, Mob mob) {
        this.currentContext = new PathfindingContext(level, mob);
        this.mob = mob;
        this.nodes.clear();
    }

    public void done() {
        this.currentContext = null;
        this.mob = null;
    }

    protected Node getNode(int x, int y, int z) {
        return nodes.computeIfAbsent(Node.key(x, y, z), k -> new Node(x, y, z));
    }

    public abstract Node getStart();

    public abstract List<Node> getNeighbors(Node node);

    public void setCanPassDoors(boolean b) { this.canPassDoors = b; }
    public void setCanOpenDoors(boolean b) { this.canOpenDoors = b; }
    public void setCanFloat(boolean b) { this.canFloat = b; }
}
