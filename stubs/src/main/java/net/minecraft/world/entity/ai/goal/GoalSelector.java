// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashSet;
import java.util.Set;

/** Goals by priority (lower runs first); goals sharing a flag do not run together. */
public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public Set<WrappedGoal> getAvailableGoals() { return availableGoals; }

    public void tick() {
        for (WrappedGoal w : availableGoals) {
            if (w.isRunning() && !w.canContinueToUse()) w.stop();
        }
        for (WrappedGoal w : availableGoals) {
            // Here canUse is asked before the flag check. The game calls canUse only after every
            // conflicting running goal proves replaceable.
            if (w.isRunning() || !w.canUse()) continue;
            boolean blocked = false;
            for (WrappedGoal other : availableGoals) {
                if (other == w || !other.isRunning()) continue;
                boolean shares = other.getFlags().stream().anyMatch(w.getFlags()::contains);
                if (shares && !other.canBeReplacedBy(w)) blocked = true;
            }
            if (blocked) continue;
            for (WrappedGoal other : availableGoals) {
                if (other != w && other.isRunning() && other.getFlags().stream().anyMatch(w.getFlags()::contains)) other.stop();
            }
            w.start();
        }
        for (WrappedGoal w : availableGoals) {
            if (w.isRunning()) w.tick();
        }
    }
}
