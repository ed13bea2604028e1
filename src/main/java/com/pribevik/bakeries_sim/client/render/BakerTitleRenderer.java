/*
 * Draws a rank badge above each player's head on the client. A registered avatar render-state
 * modifier copies the title level and visibility attachments into the render state. The
 * post-render player handler reads them back, clamps the level to one of five ranks, and submits a
 * 48×12 textured quad. If that rank's image is not among the loaded resources, it submits the rank
 * name as colored text instead. Both paths draw in camera-facing space that is pushed onto and
 * popped off the pose stack around the submission.
 */
package com.pribevik.bakeries_sim.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pribevik.bakeries_sim.data.ModDataAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.Avatar;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.renderstate.AvatarRenderStateModifier;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;

import org.joml.Matrix4fc;

/**
 * 无 Team 的外显：头顶渲染等级对应的等级图片；图片缺失时回退为彩色文字。
 * 等级图片位于 assets/bakeries_sim/textures/rank/rank1~5.png
 */
@EventBusSubscriber(modid = "bakeries_sim", value = Dist.CLIENT)
public final class BakerTitleRenderer {

    /**
     * Render-data keys shared between the modifier that writes them and onRenderPlayer, which
     * reads them.
     */
    private static final ContextKey<Integer> TITLE_LEVEL_KEY =
        new ContextKey<>(Identifier.fromNamespaceAndPath("bakeries_sim", "baker_title_level"));
    private static final ContextKey<Boolean> TITLE_VISIBLE_KEY =
        new ContextKey<>(Identifier.fromNamespaceAndPath("bakeries_sim", "baker_title_visible"));

    private static Identifier tex(String name) {
        return Identifier.fromNamespaceAndPath("bakeries_sim", "textures/rank/" + name + ".png");
    }

    private static final Identifier[] RANK_TEXTURES = {
        tex("rank1"), tex("rank2"), tex("rank3"), tex("rank4"), tex("rank5"),
    };

    // 贴图显示尺寸
    private static final float ICON_WIDTH  = 48F;
    private static final float ICON_HEIGHT = 12F;
    // 头顶高度偏移（图标/文字的底边位置）
    private static final float VERTICAL_OFFSET = -38F;

    /**
     * -1 is 0xFFFFFFFF, opaque white, so the vertex color leaves the texture's own colors
     * unchanged.
     */
    private static final int TINT = -1;

    /**
     * Indexed by the same clamped rank index as RANK_TEXTURES, as is FALLBACK_COLORS, so all three
     * arrays need five entries in matching order.
     */
    private static final String[] FALLBACK_NAMES = {
        "[初级烘焙师]", "[中级烘焙师]", "[高级烘焙师]", "[大师烘焙师]", "[皇家御级烘焙师]",
    };
    private static final int[] FALLBACK_COLORS = {
        0xFFB0B0B0, 0xFF6FD18A, 0xFF4FA3FF, 0xFFB07BFF, 0xFFFFD24A,
    };

    private BakerTitleRenderer() {}

    @SubscribeEvent
    public static void onRegisterModifiers(RegisterRenderStateModifiersEvent event) {
        event.registerAvatarEntityModifier(new AvatarRenderStateModifier() {
            @Override
            public <T extends Avatar & ClientAvatarEntity> void accept(T avatar, AvatarRenderState state) {
                // Runs during render-state extraction, so the draw handler never reads the entity
                // and sees only these copied values.
                int level = avatar.getData(ModDataAttachments.BAKER_TITLE_LEVEL);
                boolean visible = avatar.getData(ModDataAttachments.BAKER_TITLE_VISIBLE);
                state.setRenderData(TITLE_LEVEL_KEY, level);
                state.setRenderData(TITLE_VISIBLE_KEY, visible);
            }
        });
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Post event) {
        AvatarRenderState state = event.getRenderState();
        Integer level = state.getRenderDataOrDefault(TITLE_LEVEL_KEY, null);
        // A state without the level key is skipped, while a missing visibility key counts as
        // visible.
        Boolean visible = state.getRenderDataOrDefault(TITLE_VISIBLE_KEY, true);
        if (level == null || !visible) return;

        // Clamps the level into 1..5, then makes it zero-based: level 0 or below gives index 0,
        // level 3 gives 2, and level 9 gives 4.
        int idx = Math.max(1, Math.min(RANK_TEXTURES.length, level)) - 1;
        PoseStack poseStack = event.getPoseStack();
        SubmitNodeCollector collector = event.getSubmitNodeCollector();
        event.getPartialTick();

        poseStack.pushPose();
        // Starts 0.3 blocks below the top of the bounding box, and the camera rotation then turns
        // the badge to face the viewer.
        float offset = state.boundingBoxHeight - 0.3F;
        poseStack.translate(0.0F, offset, 0.0F);
        poseStack.mulPose(Minecraft.getInstance().gameRenderer.getMainCamera().rotation());

        // At 0.025 blocks per unit, negating Y makes the negative VERTICAL_OFFSET point upward, so
        // the bottom edge at -38 sits 0.95 blocks above the offset point.
        poseStack.scale(-0.025F, -0.025F, 0.025F);

        Identifier tex = RANK_TEXTURES[idx];

        // Looked up on every call, so the branch taken follows whatever resources are loaded at
        // that moment.
        if (textureExists(tex)) {
            // 通过 submitCustomGeometry 提交贴图四边形
            RenderType type = RenderTypes.entityCutout(tex, false);
            float x = -ICON_WIDTH / 2F;
            // The quad spans x -24..24 and y -50..-38: centered horizontally, with its bottom edge
            // on VERTICAL_OFFSET.
            float y = VERTICAL_OFFSET - ICON_HEIGHT;
            collector.submitCustomGeometry(poseStack, type, (pose, buffer) ->
                drawTexturedQuad(pose.pose(), buffer, x, y, ICON_WIDTH, ICON_HEIGHT, TINT)
            );
        } else {
            Font font = Minecraft.getInstance().font;
            Component text = Component.literal(FALLBACK_NAMES[idx]);
            // Centers the text and places the bottom of its line on VERTICAL_OFFSET, like the
            // badge; 0xF000F0 is the same full-bright light used for the quad.
            float textX = -font.width(text) / 2.0F;
            float textY = VERTICAL_OFFSET - font.lineHeight;
            collector.submitText(poseStack, textX, textY, text.getVisualOrderText(),
                false, Font.DisplayMode.NORMAL, 0xF000F0, FALLBACK_COLORS[idx], 0, 0);
        }

        poseStack.popPose();
    }

    private static boolean textureExists(Identifier tex) {
        return Minecraft.getInstance().getResourceManager().getResource(tex).isPresent();
    }

    // 顶点属性顺序：addVertex(x,y,z) → setColor → setUv → setOverlay → setLight → setNormal
    private static void drawTexturedQuad(Matrix4fc pose, VertexConsumer buffer,
                                         float x, float y, float width, float height, int color) {
        // Corners run bottom-left, bottom-right, top-right, top-left. U goes from 1 at x to 0 at x
        // + width, the reverse of the negative X scale set in onRenderPlayer. Every corner's
        // normal faces -Z.
        int light = 0xF000F0; // full sky+block（标签恒亮，不受世界光照影响）
        // 左下
        buffer.addVertex(pose, x, y + height, 0F)
            .setColor(color)
            .setUv(1F, 1F)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light)
            .setNormal(0F, 0F, -1F);
        // 右下
        buffer.addVertex(pose, x + width, y + height, 0F)
            .setColor(color)
            .setUv(0F, 1F)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light)
            .setNormal(0F, 0F, -1F);
        // 右上
        buffer.addVertex(pose, x + width, y, 0F)
            .setColor(color)
            .setUv(0F, 0F)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light)
            .setNormal(0F, 0F, -1F);
        // 左上
        buffer.addVertex(pose, x, y, 0F)
            .setColor(color)
            .setUv(1F, 0F)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light)
            .setNormal(0F, 0F, -1F);
    }
}
