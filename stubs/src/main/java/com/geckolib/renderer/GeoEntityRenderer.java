// Stand-in for GeckoLib (com.geckolib), not its code: written from bakeries_sim's calls.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.RenderPassInfo;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

/**
 * Renderer of a GeckoLib entity: builds its render state, runs the animatable's controllers, finds the model's
 * files and scales the pose for the pass. The model itself is not drawn (no geometry in this host).
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable, R extends EntityRenderState> extends EntityRenderer<T, R> {
    protected final GeoModel<T> model;
    protected float scaleWidth = 1.0F;
    protected float scaleHeight = 1.0F;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    /** The render state for this animatable; renderers with their own state class override it. */
    @SuppressWarnings("unchecked")
    public R createRenderState(T animatable, Void relatedObject) {
        return (R) new EntityRenderState();
    }

    @Override
    public R createRenderState() {
        return createRenderState(null, (Void) null);
    }

    @Override
    public R createRenderState(T entity, float partialTick) {
        R state = createRenderState(entity, (Void) null);
        extractRenderState(entity, state, partialTick);
        return state;
    }

    @Override
    public void extractRenderState(T entity, R state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        entity.getAnimatableInstanceCache().getManagerForId(entity.getId()).tickControllers();
        model.standinFindAnimations(entity);
    }

    @Override
    public void submit(R state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        model.standinFindModelAndTexture(state);
        poseStack.pushPose();
        scaleModelForRender(new RenderPassInfo<>(state, poseStack), scaleWidth, scaleHeight);
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }

    /** Scales the pass's pose (width on x and z, height on y). */
    public void scaleModelForRender(RenderPassInfo<R> passInfo, float widthScale, float heightScale) {
        if (widthScale != 1.0F || heightScale != 1.0F) {
            passInfo.poseStack().scale(widthScale, heightScale, widthScale);
        }
    }
}
