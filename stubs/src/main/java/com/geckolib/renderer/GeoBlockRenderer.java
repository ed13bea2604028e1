// Stand-in for GeckoLib (com.geckolib), not its code: written from bakeries_sim's calls.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.model.GeoModel;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Renderer of a GeckoLib block entity: runs the animatable's controllers and finds the model's files.
 * The model itself is not drawn (no geometry in this host).
 */
public class GeoBlockRenderer<T extends BlockEntity & GeoAnimatable, R extends BlockEntityRenderState>
        implements BlockEntityRenderer<T, R> {
    protected final GeoModel<T> model;

    public GeoBlockRenderer(BlockEntityRendererProvider.Context context, GeoModel<T> model) {
        this.model = model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public R createRenderState() {
        return (R) new BlockEntityRenderState();
    }

    @Override
    public void extractRenderState(T blockEntity, R state, float partialTick) {
        blockEntity.getAnimatableInstanceCache().getManagerForId(0).tickControllers();
        model.standinFindAnimations(blockEntity);
    }

    @Override
    public void submit(R state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        model.standinFindModelAndTexture(state);
    }
}
