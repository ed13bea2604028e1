/*
 * Renders customer mobs as humanoids using the seated model, a skin and an optional text bubble.
 * Extraction resolves the skin identifier and builds a colored feedback component in
 * CustomerRenderState. getTextureLocation and submitNameDisplay later read only those fields,
 * falling back to the wide Steve texture or skipping the bubble when a field is null.
 */
package com.pribevik.bakeries_sim.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pribevik.bakeries_sim.client.CustomerSkinClient;
import com.pribevik.bakeries_sim.client.ModModelLayers;
import com.pribevik.bakeries_sim.customer.CustomerEntity;
import com.pribevik.bakeries_sim.customer.CustomerSkinLoader;

import java.nio.file.Path;
import java.util.function.UnaryOperator;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;

/**
 * 顾客渲染器：支持自定义皮肤 + 反馈气泡。
 *
 * <p>皮肤注册复用 {@link CustomerSkinClient}，
 * 并在名称标签上方叠加顾客的反馈文字气泡。</p>
 */
public final class CustomerRenderer extends HumanoidMobRenderer<CustomerEntity, CustomerRenderer.CustomerRenderState, SeatedHumanoidModel> {
    private static final Identifier STEVE_FALLBACK = Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png");

    public CustomerRenderer(EntityRendererProvider.Context context) {
        super(context, new SeatedHumanoidModel(context.bakeLayer(ModModelLayers.CUSTOMER)), 0.5F);
    }

    @Override
    public CustomerRenderState createRenderState() {
        return new CustomerRenderState();
    }

    @Override
    public void extractRenderState(CustomerEntity entity, CustomerRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // 1) 皮肤：优先实体自带的 identifier；如果没有但有 username，
        // 则按 username 从本地缓存目录注册皮肤。
        state.skinIdentifier = entity.skinIdentifier();
        // Runs only when the entity has no identifier, and repeats on every extraction while that
        // stays null; a null result still ends in the Steve fallback.
        if (state.skinIdentifier == null && entity.skinUsername() != null) {
            Path cacheDir = CustomerSkinLoader.defaultCacheDir();
            state.skinIdentifier = CustomerSkinClient.registerCachedTexture(entity.skinUsername(), cacheDir);
        }
        // 2) 叠加反馈气泡
        String text = entity.feedbackText();
        // 想握手时 (#FF3030 红色) / 其它 (#222222 浅黑色)
        boolean handshake = entity.wantsHandshake();
        int color = handshake ? 0xFF3030 : 0x222222;
        // Null or blank text gives no component, which is what submitNameDisplay checks before
        // skipping the bubble; the bubble is red when the customer wants a handshake and dark grey
        // otherwise.
        state.customerFeedback = (text != null && !text.isBlank())
            ? Component.literal(text).withStyle((UnaryOperator<Style>) style -> style.withColor(color))
            : null;
    }

    @Override
    public Identifier getTextureLocation(CustomerRenderState state) {
        return state.skinIdentifier != null ? state.skinIdentifier : STEVE_FALLBACK;
    }

    @Override
    protected void submitNameDisplay(CustomerRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        // 保留名称标签，并在其上方叠加反馈气泡。
        super.submitNameDisplay(state, poseStack, submitNodeCollector, cameraRenderState);
        Component bubble = state.customerFeedback;
        if (bubble == null) {
            return;
        }
        poseStack.pushPose();
        // Places the bubble 0.2 blocks above the bounding box, turns it toward the camera, and
        // negates Y so that text laid out downward appears upright.
        poseStack.translate(0.0, state.boundingBoxHeight + 0.20, 0.0);
        poseStack.mulPose(cameraRenderState.orientation);
        poseStack.scale(0.025F, -0.025F, 0.025F);
        // Passes the entity's sampled light coordinates rather than a fixed full-bright value.
        TalkBalloonRenderer.submit(poseStack, submitNodeCollector, this.getFont(), bubble, state.lightCoords);
        poseStack.popPose();
    }

    /**
     * Extraction refills both fields every frame, and either one may be null.
     */
    public static final class CustomerRenderState extends HumanoidRenderState {
        public Identifier skinIdentifier;
        public Component customerFeedback;
    }
}
