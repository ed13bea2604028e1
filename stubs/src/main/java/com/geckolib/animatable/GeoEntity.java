// Stand-in for GeckoLib (com.geckolib), not its code: written from bakeries_sim's calls.
package com.geckolib.animatable;

/** An entity animated by GeckoLib. */
public interface GeoEntity extends GeoAnimatable {
}
