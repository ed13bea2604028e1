// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.flag;

import java.util.Set;

/** A set of feature flags (by name). */
public final class FeatureFlagSet {
    private final Set<String> flags;

    FeatureFlagSet(Set<String> flags) { this.flags = Set.copyOf(flags); }

    @Override public boolean equals(Object o) { return o instanceof FeatureFlagSet f && f.flags.equals(flags); }
    @Override public int hashCode() { return flags.hashCode(); }
    @Override public String toString() { return "FeatureFlagSet" + flags; }
}
