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
    private final int transitionTicks;
    private final AnimationStateHandler<T> stateHandler;
    private RawAnimation currentAnimation;

    public AnimationController(String name, int transitionTicks, AnimationStateHandler<T> stateHandler) {
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.stateHandler = stateHandler;
    }

    public String getName() {
        return name;
    }

    public void setAnimation(RawAnimation animation) {
        this.currentAnimation = animation;
    }

    /** Runs the state handler once; STOP clears the current animation. */
    public PlayState process(T animatable) {
        PlayState state = stateHandler.handle(new AnimationTest<>(animatable, this));
        if (state != PlayState.CONTINUE) {
            currentAnimation = null;
        }
        return state;
    }
}
