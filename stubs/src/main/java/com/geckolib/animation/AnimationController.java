// Stand-in for GeckoLib (com.geckolib), not its code: written from bakeries_sim's calls.
package com.geckolib.animation;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.object.PlayState;

/**
 * A named animation controller. {@link #process} asks its state handler which animation plays;
 * nothing is drawn.
 */
public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationTest<A> test);
    }

    private final String name;
    private final AnimationStateHandler<T> stateHandler;

    public AnimationController(String name, int transitionTicks, AnimationStateHandler<T> stateHandler) {
        this.name = name;
        this.stateHandler = stateHandler;
    }

    public String getName() {
        return name;
    }

    /** Nothing plays or reads the animation in this host. */
    public void setAnimation(RawAnimation animation) {
    }

    /** Runs the state handler once. */
    public PlayState process(T animatable) {
        return stateHandler.handle(new AnimationTest<>(animatable, this));
    }
}
