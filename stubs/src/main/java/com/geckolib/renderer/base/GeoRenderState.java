// Stand-in for GeckoLib (com.geckolib), not its code: written from bakeries_sim's calls.
package com.geckolib.renderer.base;

/**
 * The render state GeckoLib renderers and models read (GeckoLib attaches it to the game's render states).
 * Nothing is drawn here, so it only marks such a state.
 */
public interface GeoRenderState {
}
