// Stand-in for GeckoLib (com.geckolib), not its code: written from bakeries_sim's calls.
package com.geckolib.animation;

import com.geckolib.animation.object.PlayState;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** What a controller's state handler receives: the animatable and its controller, to set the animation. */
public final class AnimationTest<T> {
    private final T animatable;
    private final AnimationController<?> controller;

    public AnimationTest(T animatable, AnimationController<?> controller) {
        this.animatable = animatable;
        this.controller = controller;
    }

    /** Whether the animatable (an entity) moved horizontally since its last tick or is being pushed. */
    public boolean isMoving() {
        if (!(animatable instanceof Entity entity)) return false;
        double dx = entity.getX() - entity.xo;
        double dz = entity.getZ() - entity.zo;
        if (dx * dx + dz * dz > 1.0E-6) return true;
        Vec3 motion = entity.getDeltaMovement();
        return motion.x * motion.x + motion.z * motion.z > 1.0E-6;
    }

    public void setAnimation(RawAnimation animation) {
        controller.setAnimation(animation);
    }

    public PlayState setAndContinue(RawAnimation animation) {
        setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
