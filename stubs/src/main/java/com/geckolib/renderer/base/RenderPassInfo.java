// Stand-in for GeckoLib (com.geckolib), not its code: written from bakeries_sim's calls.
package com.geckolib.renderer.base;

import com.mojang.blaze3d.vertex.PoseStack;

/** One render pass of a GeckoLib renderer: the render state it draws from and the pose stack it transforms. */
public final class RenderPassInfo<R> {
    private final R renderState;
    private final PoseStack poseStack;

    public RenderPassInfo(R renderState, PoseStack poseStack) {
        this.renderState = renderState;
        this.poseStack = poseStack;
    }

    public R renderState() {
        return renderState;
    }

    public PoseStack poseStack() {
        return poseStack;
    }
}
