// Stand-in for GeckoLib (com.geckolib), not its code: written from bakeries_sim's calls.
package com.geckolib.util;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.instance.AnimatableInstanceCache;

/** GeckoLib helpers the mod calls. */
public final class GeckoLibUtil {
    private GeckoLibUtil() {
    }

    /**
     * GeckoLib gives animatables that are neither entities nor block entities an instanced cache.
     * This stub never does.
     */
    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
        return new AnimatableInstanceCache(animatable);
    }
}
