// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.renderstate.AvatarRenderStateModifier;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Renders players: the state gets the registered avatar render-state modifiers applied,
 * and submitting posts RenderPlayerEvent.Pre (cancellable) and .Post on the game bus.
 */
public class AvatarRenderer<A extends Avatar & ClientAvatarEntity>
        extends LivingEntityRenderer<A, AvatarRenderState, HumanoidModel<AvatarRenderState>> {
    private static final Identifier DEFAULT_SKIN = Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png");
    private float partialTick;

    public AvatarRenderer(EntityRendererProvider.Context context) {
        // Always a plain humanoid model; the game picks a player model, slim or wide.
        super(context, new HumanoidModel<>(LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64).bakeRoot()), 0.5F);
    }

    @Override
    public AvatarRenderState createRenderState() { return new AvatarRenderState(); }

    @Override
    public void extractRenderState(A avatar, AvatarRenderState state, float partialTick) {
        super.extractRenderState(avatar, state, partialTick);
        this.partialTick = partialTick;
        state.id = avatar.getId();
        state.name = avatar.getName().getString();
        state.nameTag = avatar.getDisplayName();
        for (AvatarRenderStateModifier m : RegisterRenderStateModifiersEvent.standinAvatarModifiers()) m.accept(avatar, state);
    }

    /**
     * Always the default skin; the game uses the skin the state carries.
     */
    @Override
    public Identifier getTextureLocation(AvatarRenderState state) { return DEFAULT_SKIN; }

    @Override
    public void submit(AvatarRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(state, this, partialTick, poseStack, collector)).isCanceled()) return;
        super.submit(state, poseStack, collector, camera);
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post(state, this, partialTick, poseStack, collector));
    }
}
