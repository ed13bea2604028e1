// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

/**
 * Renders one kind of entity: copies what it needs out of the entity into a render state
 * ({@link #createRenderState(Entity, float)}), then hands it to a {@link SubmitNodeCollector} ({@link #submit}).
 */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    private final Font font;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
        this.font = context.getFont();
    }

    public abstract S createRenderState();

    public S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        state.entityType = entity.getType();
        // The position is the entity's current one, not interpolated with partialTick as in the
        // game; only ageInTicks uses partialTick here.
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.ageInTicks = entity.tickCount + partialTick;
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        state.isPassenger = entity.isPassenger();
        state.nameTag = shouldShowName(entity) ? entity.getDisplayName() : null;
    }

    protected boolean shouldShowName(T entity) {
        return entity.hasCustomName() && entity.isCustomNameVisible();
    }

    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.nameTag != null) submitNameDisplay(state, poseStack, collector, camera);
    }

    protected void submitNameDisplay(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        poseStack.translate(0.0F, state.boundingBoxHeight + 0.5F, 0.0F);
        collector.submitNameTag(poseStack, state.nameTag, state.lightCoords, camera);
        poseStack.popPose();
    }

    public Font getFont() { return font; }
}
