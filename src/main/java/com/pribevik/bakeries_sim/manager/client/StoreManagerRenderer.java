/*
 * Renders the store manager entity as a humanoid model with a fixed skin and adds a speech bubble
 * above the name display. extractRenderState copies the entity's bubble text into the per-frame
 * render state as a dark-gray literal component, or null when the text is missing or blank.
 * submitNameDisplay then works only from that render state: it submits the normal name display
 * first, then, if a bubble is present, queues it through TalkBalloonRenderer in a pose that faces
 * the camera.
 */
package com.pribevik.bakeries_sim.manager.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pribevik.bakeries_sim.client.ModModelLayers;
import com.pribevik.bakeries_sim.client.render.TalkBalloonRenderer;
import com.pribevik.bakeries_sim.manager.entity.StoreManagerEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;

/**
 * 店长渲染器: 基于 {@link HumanoidMobRenderer}, 使用 {@code ModModelLayers.MANAGER} 模型层
 * 和 {@code textures/entity/manager/store_manager.png} 纹理.
 *
 * <p>气泡渲染: {@link #submitNameDisplay} 用
 * {@link TalkBalloonRenderer#submit} 在头顶入队, 无气泡文本时跳过.
 */
public final class StoreManagerRenderer extends HumanoidMobRenderer<StoreManagerEntity, StoreManagerRenderer.ManagerRenderState, HumanoidModel<StoreManagerRenderer.ManagerRenderState>> {

    /** 店长皮肤纹理. */
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("bakeries_sim", "textures/entity/manager/store_manager.png");

    /**
     * Bakes the MANAGER model layer into a humanoid model; 0.5F is the shadow radius passed to the
     * mob renderer.
     */
    public StoreManagerRenderer(EntityRendererProvider.Context ctx) {
        // 用 ModModelLayers.MANAGER 的模型层.
        super(ctx, new HumanoidModel<>(ctx.bakeLayer(ModModelLayers.MANAGER)), 0.5F);
    }

    @Override
    public ManagerRenderState createRenderState() {
        return new ManagerRenderState();
    }

    @Override
    public void extractRenderState(StoreManagerEntity entity, ManagerRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // 把气泡文本从实体复制到 render state 上.
        String text = entity.bubbleText();
        // Null or whitespace-only text becomes null, which is the signal submitNameDisplay uses to
        // skip the bubble.
        state.bubble = (text == null || text.isBlank())
                ? null
                : Component.literal(text).withStyle((Style style) -> style.withColor(0x222222));
    }

    @Override
    public Identifier getTextureLocation(ManagerRenderState state) {
        return TEXTURE;
    }

    /**
     * 头顶: 名字 (super) + 气泡. 气泡基于
     * {@link net.minecraft.client.renderer.state.level.CameraRenderState#orientation}
     * 正对相机, scale 0.025 缩到合适大小.
     *
     * <p>气泡画在 {@code boundingBoxHeight} 上方 0.2 处.
     */
    @Override
    protected void submitNameDisplay(ManagerRenderState state, PoseStack pose,
                                     SubmitNodeCollector collector, CameraRenderState cameraState) {
        super.submitNameDisplay(state, pose, collector, cameraState);
        Component bubble = state.bubble;
        if (bubble == null) return;
        // Push and pop keep the bubble's transforms from affecting later submissions. The steps
        // lift the bubble to 0.2 above the bounding box, turn it to the camera orientation, then
        // scale it down, with a negative y so text coordinates, which grow downward, appear
        // upright.
        pose.pushPose();
        pose.translate(0.0D, state.boundingBoxHeight + 0.2D, 0.0D);
        pose.mulPose(cameraState.orientation);
        pose.scale(0.025F, -0.025F, 0.025F);
        TalkBalloonRenderer.submit(pose, collector, this.getFont(), bubble, state.lightCoords);
        pose.popPose();
    }

    /** Render state, 多一个字段 (气泡文本). */
    public static final class ManagerRenderState extends HumanoidRenderState {
        /**
         * Stays null when the entity has no bubble text for this frame.
         */
        public Component bubble;
    }
}
