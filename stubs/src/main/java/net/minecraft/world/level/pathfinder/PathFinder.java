// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** A* over the node evaluator's cells, visiting at most maxVisitedNodes. */
public class PathFinder {
    private final NodeEvaluator nodeEvaluator;
    private final int maxVisitedNodes;

    public PathFinder(NodeEvaluator nodeEvaluator, int maxVisitedNodes) {
        this.nodeEvaluator = nodeEvaluator;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    /** A path to within reachRange (Manhattan) of target, or to the closest cell found; null if none. */
    public Path findPath(Level level, Mob mob, BlockPos target, float maxRange, int reachRange) {
        // This takes one target and a fixed node limit, where the game takes a set of targets and
        // scales the limit by a multiplier.
        nodeEvaluator.prepare(level, mob);
        try {
            Node start = nodeEvaluator.getStart();
            if (start == null) return null;
            PriorityQueue<Node> open = new PriorityQueue<>((a, b) -> Float.compare(a.f, b.f));
            start.g = 0;
            start.h = heuristic(start, target);
            start.f = start.h;
            open.add(start);
            Node best = start;
            int visited = 0;
            Node reached = null;
            while (!open.isEmpty() && visited < maxVisitedNodes) {
                Node current = open.poll();
                if (current.closed) continue;
                current.closed = true;
                visited++;
                if (current.distanceManhattan(target) <= reachRange) {
                    reached = current;
                    break;
                }
                if (current.h < best.h) best = current;
                for (Node next : nodeEvaluator.getNeighbors(current)) {
                    if (next.closed) continue;
                    float g = current.g + current.distanceTo(next) + next.costMalus;
                    // Neighbours are cut off when the path cost exceeds twice maxRange plus 16,
                    // where the game cuts off by walked distance against maxRange itself.
                    if (g > maxRange * 2 + 16) continue;
                    if (next.cameFrom == null && next != start || g < next.g) {
                        next.cameFrom = current;
                        next.g = g;
                        next.h = heuristic(next, target);
                        next.f = g + next.h;
                        open.add(next);
                    }
                }
            }
            Node end = reached != null ? reached : best;
            List<Node> nodes = new ArrayList<>();
            for (Node n = end; n != null; n = n.cameFrom) nodes.add(n);
            Collections.reverse(nodes);
            return new Path(nodes, target, reached != null);
        } finally {
            nodeEvaluator.done();
        }
    }

    private static float heuristic(Node n, BlockPos target) {
        float dx = target.getX() - n.x, dy = target.getY() - n.y, dz = target.getZ() - n.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
