// Stand-in for GeckoLib (com.geckolib), not its code: written from bakeries_sim's calls.
package com.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

/** A chain of named animation stages, built with {@link #begin()} and the then... methods. */
public final class RawAnimation {
    public record Stage(String animationName, boolean loop) {
    }

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, true));
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("RawAnimation{");
        for (int i = 0; i < stages.size(); i++) {
            if (i > 0) sb.append(" -> ");
            sb.append(stages.get(i).animationName()).append(stages.get(i).loop() ? "(loop)" : "");
        }
        return sb.append('}').toString();
    }
}
