// Stand-in for GeckoLib (com.geckolib), not its code: written from bakeries_sim's calls.
package com.geckolib.animatable.manager;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.AnimationController;

import java.util.LinkedHashMap;
import java.util.Map;

/** Holds the controllers an animatable registered; {@link #tickControllers()} runs each controller's handler. */
public class AnimatableManager<T extends GeoAnimatable> {
    private final GeoAnimatable animatable;
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    public AnimatableManager(GeoAnimatable animatable) {
        this.animatable = animatable;
        ControllerRegistrar registrar = new ControllerRegistrar();
        animatable.registerControllers(registrar);
        for (AnimationController<?> controller : registrar.controllers.values()) {
            addController(controller);
        }
    }

    @SuppressWarnings("unchecked")
    public void addController(AnimationController<?> controller) {
        controllers.put(controller.getName(), (AnimationController<T>) controller);
    }

    /** Runs every controller's state handler once (what a render frame does in GeckoLib). */
    @SuppressWarnings("unchecked")
    public void tickControllers() {
        for (AnimationController<T> controller : controllers.values()) {
            controller.process((T) animatable);
        }
    }

    /** Collects the controllers an animatable declares in registerControllers. */
    public static final class ControllerRegistrar {
        private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

        public ControllerRegistrar add(AnimationController<?> controller) {
            controllers.put(controller.getName(), controller);
            return this;
        }
    }
}
