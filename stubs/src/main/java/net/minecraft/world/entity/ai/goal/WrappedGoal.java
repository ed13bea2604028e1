// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.entity.ai.goal;

/**
 * Equality is identity here, unlike the game's WrappedGoal, which equals and hashes by the wrapped
 * goal.
 */
public class WrappedGoal extends Goal {
    private final Goal goal;
    private final int priority;
    private boolean isRunning;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public boolean canBeReplacedBy(WrappedGoal other) { return isInterruptable() && other.getPriority() < getPriority(); }
    @Override public boolean canUse() { return goal.canUse(); }
    @Override public boolean canContinueToUse() { return goal.canContinueToUse(); }
    @Override public boolean isInterruptable() { return goal.isInterruptable(); }

    @Override
    public void start() {
        if (!isRunning) {
            isRunning = true;
            goal.start();
        }
    }

    @Override
    public void stop() {
        if (isRunning) {
            isRunning = false;
            goal.stop();
        }
    }

    @Override public void tick() { goal.tick(); }
    @Override public java.util.EnumSet<Flag> getFlags() { return goal.getFlags(); }
    public boolean isRunning() { return isRunning; }
    public int getPriority() { return priority; }
}
