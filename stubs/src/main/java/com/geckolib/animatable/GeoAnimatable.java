// Stand-in for GeckoLib (com.geckolib), not its code: written from bakeries_sim's calls.
package com.geckolib.animatable;

import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;

/** Anything GeckoLib animates: declares its controllers and keeps its instance cache. */
public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();
}
