// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        this.nodeEvaluator = new WalkNodeEvaluator();
        this.nodeEvaluator.setCanPassDoors(true);
        return new PathFinder(this.nodeEvaluator, maxVisitedNodes);
    }

    public void setCanOpenDoors(boolean canOpenDoors) { this.nodeEvaluator.setCanOpenDoors(canOpenDoors); }
    public void setCanPassDoors(boolean canPassDoors) { this.nodeEvaluator.setCanPassDoors(canPassDoors); }
    public void setCanFloat(boolean canFloat) { this.nodeEvaluator.setCanFloat(canFloat); }
}
