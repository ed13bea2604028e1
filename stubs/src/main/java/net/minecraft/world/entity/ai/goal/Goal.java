// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    /**
     * Unlike the game's Goal, this stub has no setFlags.
     */
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean canUse();

    public boolean canContinueToUse() { return canUse(); }
    public boolean isInterruptable() { return true; }
    public void start() { }
    public void stop() { }
    public void tick() { }

    public EnumSet<Flag> getFlags() { return flags; }

    public enum Flag {
        MOVE,
        LOOK,
        JUMP,
        TARGET
    }
}
