// Stand-in for GeckoLib (com.geckolib), not its code: written from bakeries_sim's calls.
package com.geckolib.animation.object;

/** What a controller's state handler answers: keep playing or stop. */
public enum PlayState {
    CONTINUE,
    STOP
}
