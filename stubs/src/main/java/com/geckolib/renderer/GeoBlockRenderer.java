// Stand-in for GeckoLib (com.geckolib), not its code: written from bakeries_sim's calls.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.RenderPassInfo;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Renderer of a GeckoLib block entity: builds its render state and runs the animatable's controllers.
 * The model itself is not drawn (no geometry in this host).
 */
public class GeoBlockRenderer<T extends BlockEntity & GeoAnimatable, R extends BlockEntityRenderState>
        implements BlockEntityRenderer<T, R> {
    protected final GeoModel<T> model;

    public GeoBlockRenderer(BlockEntityRendererProvider.Context context, GeoModel<T> model) {
        this.model = model;
    }

    /** The render state for this animatable; renderers with their own state class override it. */
    @SuppressWarnings("unchecked")
    public R createRenderState(T animatable, Void relatedObject) {
        return (R) new BlockEntityRenderState();
    }

    @Override
    public R createRenderState() {
        return createRenderState(null, (Void) null);
    }

    @Override
    public void extractRenderState(T blockEntity, R state, float partialTick) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick);
        blockEntity.getAnimatableInstanceCache().getManagerForId(0).tickControllers();
    }

    @Override
    public void submit(R state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        scaleModelForRender(new RenderPassInfo<>(state, poseStack), 1.0F, 1.0F);
        poseStack.popPose();
    }

    /** Scales the pass's pose (width on x and z, height on y). */
    public void scaleModelForRender(RenderPassInfo<R> passInfo, float widthScale, float heightScale) {
        if (widthScale != 1.0F || heightScale != 1.0F) {
            passInfo.poseStack().scale(widthScale, heightScale, widthScale);
        }
    }
}
