// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

/** Finds a path for its mob and, each tick, sets the mob walking to the path's next node. */
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;
    protected NodeEvaluator nodeEvaluator;
    private final PathFinder pathFinder;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
        double range = mob.getAttributes().hasAttribute(Attributes.FOLLOW_RANGE)
                ? mob.getAttributeBaseValue(Attributes.FOLLOW_RANGE) : 16.0;
        this.pathFinder = createPathFinder((int) Math.floor(range * 16.0));
    }

    protected abstract PathFinder createPathFinder(int maxVisitedNodes);

    private float maxRange() {
        return mob.getAttributes().hasAttribute(Attributes.FOLLOW_RANGE)
                ? (float) mob.getAttributeValue(Attributes.FOLLOW_RANGE) : 16f;
    }

    public Path createPath(BlockPos target, int reachRange) {
        if (level == null || level.isClientSide()) return null;
        return pathFinder.findPath(level, mob, target, maxRange(), reachRange);
    }

    public Path createPath(double x, double y, double z, int reachRange) {
        return createPath(BlockPos.containing(x, y, z), reachRange);
    }

    public Path createPath(Entity entity, int reachRange) { return createPath(entity.blockPosition(), reachRange); }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(x, y, z, 1), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(createPath(entity, 1), speed);
    }

    public boolean moveTo(Path newPath, double speed) {
        if (newPath == null || newPath.getNodeCount() == 0) {
            this.path = null;
            return false;
        }
        this.path = newPath;
        this.speedModifier = speed;
        skipStartNode();
        return true;
    }

    private void skipStartNode() {
        Node first = path.getNode(0);
        if (path.getNodeCount() > 1 && first.x == mob.getBlockX() && first.z == mob.getBlockZ()) path.advance();
    }

    public Path getPath() { return path; }
    public boolean isDone() { return path == null || path.isDone(); }
    public void stop() { path = null; }

    /** Advances past reached nodes and sets the mob walking toward the next one. */
    public void tick() {
        if (isDone()) return;
        Vec3 next = path.getNextEntityPos();
        double dx = next.x - mob.getX(), dz = next.z - mob.getZ();
        // A node counts as reached only within 0.1 block horizontally here; Minecraft scales that
        // distance with the mob's width and also handles stuck mobs.
        if (dx * dx + dz * dz < 0.01 && Math.abs(next.y - mob.getY()) < 1.0) {
            path.advance();
            if (isDone()) return;
            next = path.getNextEntityPos();
        }
        mob.getMoveControl().setWantedPosition(next.x, next.y, next.z, speedModifier);
    }
}
