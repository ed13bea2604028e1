// Stand-in for GeckoLib (com.geckolib), not its code: written from bakeries_sim's calls.
package com.geckolib.animatable;

/** A block entity animated by GeckoLib. */
public interface GeoBlockEntity extends GeoAnimatable {
}
