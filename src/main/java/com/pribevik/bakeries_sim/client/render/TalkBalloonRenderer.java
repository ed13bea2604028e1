/*
 * Builds a speech balloon around an origin point: a nine-slice textured box, a small arrow under
 * it, and wrapped text centred on the box. `submit` wraps the message, sizes the box from the
 * widest line, and hands the collector two custom-geometry jobs and one text job per line. The
 * geometry lambdas later receive the collector's pose and buffer and draw through `drawNineSlice`
 * and `drawTexturedQuad`. Negative Y offsets place everything on the far side of the origin from
 * positive Y.
 */
package com.pribevik.bakeries_sim.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4fc;

public final class TalkBalloonRenderer {
    private static final Identifier BALLOON_TEXTURE = Identifier.fromNamespaceAndPath(
            "bakeries_sim",
            "textures/gui/talk_balloons/classic/rounded.png"
    );
    private static final Identifier ARROW_TEXTURE = Identifier.fromNamespaceAndPath(
            "bakeries_sim",
            "textures/gui/talk_balloons/classic/arrow.png"
    );
    /**
     * Balloon and arrow use separate textures, so each needs its own render type and its own
     * geometry submission.
     */
    private static final RenderType BALLOON_RENDER_TYPE = RenderTypes.entityCutout(BALLOON_TEXTURE, false);
    private static final RenderType ARROW_RENDER_TYPE = RenderTypes.entityCutout(ARROW_TEXTURE, false);

    private static final int TEXT_COLOR = 0xFF222222;
    /**
     * Long messages wrap at this width. Short ones are widened to MIN_BALLOON_WIDTH, so the box is
     * never narrower than 28 + 2 * 7 = 42 units.
     */
    private static final int MAX_TEXT_WIDTH = 96;
    private static final int MIN_BALLOON_WIDTH = 28;
    private static final int HORIZONTAL_PADDING = 7;
    private static final int VERTICAL_PADDING = 5;
    /**
     * Corner size in layout units and also in texels, because the UVs divide it by 16.
     */
    private static final int SLICE_BORDER = 3;
    private static final float BALLOON_Z = 0.0F;
    /**
     * Moves the text off the balloon's depth plane so the two surfaces do not share a depth value.
     */
    private static final float TEXT_Z = 0.08F;
    /**
     * The arrow spans Y -20 to -16, and the balloon's bottom edge is also at -20, so the two meet
     * exactly.
     */
    private static final float VERTICAL_OFFSET = -16.0F;
    private static final int BALLOON_TINT = 0xFFFFFFFF;
    private static final int ARROW_TINT = 0xFFFFFFFF;
    private static final int ARROW_WIDTH = 7;
    private static final int ARROW_HEIGHT = 4;

    private TalkBalloonRenderer() {
    }

    public static void submit(PoseStack poseStack,
                              SubmitNodeCollector submitNodeCollector,
                              Font font,
                              Component message,
                              int lightCoords) {
        List<FormattedCharSequence> lines = font.split(message, MAX_TEXT_WIDTH);
        // If wrapping yields no lines, nothing at all is submitted, not even the box.
        if (lines.isEmpty()) {
            return;
        }
        // Full-bright light; the passed lightCoords is not used.
        int displayLight = 0x00F000F0;

        int textWidth = MIN_BALLOON_WIDTH;
        for (FormattedCharSequence line : lines) {
            textWidth = Math.max(textWidth, font.width(line));
        }
        int balloonWidth = textWidth + HORIZONTAL_PADDING * 2;
        int balloonHeight = lines.size() * font.lineHeight + VERTICAL_PADDING * 2;

        // For width 64 the box runs from X -32 to 32, centred on the origin.
        float balloonX = -balloonWidth / 2.0F;
        // With height 28, balloonY = -16 - 28 - 4 = -48, and the bottom lands at -20, on the
        // arrow's top edge.
        float balloonY = VERTICAL_OFFSET - balloonHeight - 4.0F;
        float arrowX = -ARROW_WIDTH / 2.0F;
        float arrowY = VERTICAL_OFFSET - ARROW_HEIGHT;

        // The lambdas capture the computed sizes and positions; drawing happens when the collector
        // runs them with its own pose and buffer.
        submitNodeCollector.submitCustomGeometry(
                poseStack,
                BALLOON_RENDER_TYPE,
                (pose, buffer) -> drawNineSlice(pose.pose(), buffer, balloonX, balloonY, balloonWidth, balloonHeight, displayLight)
        );
        submitNodeCollector.submitCustomGeometry(
                poseStack,
                ARROW_RENDER_TYPE,
                (pose, buffer) -> drawTexturedQuad(
                        pose.pose(),
                        buffer,
                        arrowX,
                        arrowY,
                        BALLOON_Z,
                        ARROW_WIDTH,
                        ARROW_HEIGHT,
                        0.0F,
                        0.0F,
                        1.0F,
                        1.0F,
                        ARROW_TINT,
                        displayLight
                )
        );

        // Text starts one padding below the box top. Each line is centred on its own width, not on
        // the widest line.
        float textY = balloonY + VERTICAL_PADDING;
        for (FormattedCharSequence line : lines) {
            float textX = -font.width(line) / 2.0F;
            // The push/pop keeps the TEXT_Z shift limited to this text submission, leaving the
            // caller's pose unchanged afterwards.
            poseStack.pushPose();
            poseStack.translate(0.0F, 0.0F, TEXT_Z);
            submitNodeCollector.submitText(
                    poseStack,
                    textX,
                    textY,
                    line,
                    false,
                    Font.DisplayMode.NORMAL,
                    displayLight,
                    TEXT_COLOR,
                    0,
                    0
            );
            poseStack.popPose();
            // The step matches the lineHeight used in balloonHeight, so the last line ends
            // VERTICAL_PADDING above the bottom.
            textY += font.lineHeight;
        }
    }

    /**
     * Splits the box into a 3x3 grid. Corners keep a fixed SLICE_BORDER size and map to the outer
     * 3/16 of the texture, while edges and centre stretch to fill the rest. Rows are drawn top,
     * middle, bottom; columns are drawn left, centre, right. Below 6 units in a dimension, the
     * centre size clamps to 0 and those quads are skipped.
     */
    private static void drawNineSlice(Matrix4fc pose,
                                      VertexConsumer buffer,
                                      float x,
                                      float y,
                                      int width,
                                      int height,
                                      int lightCoords) {
        int leftWidth = SLICE_BORDER;
        int rightWidth = SLICE_BORDER;
        int topHeight = SLICE_BORDER;
        int bottomHeight = SLICE_BORDER;
        int centerWidth = Math.max(0, width - leftWidth - rightWidth);
        int centerHeight = Math.max(0, height - topHeight - bottomHeight);
        // With SLICE_BORDER 3, u1 = v1 = 0.1875 and u2 = v2 = 0.8125.
        float u1 = leftWidth / 16.0F;
        float u2 = 1.0F - rightWidth / 16.0F;
        float v1 = topHeight / 16.0F;
        float v2 = 1.0F - bottomHeight / 16.0F;

        // The right column starts at x + 3 + centerWidth, which equals x + width - 3 whenever
        // width is at least 6.
        drawTexturedQuad(pose, buffer, x, y, BALLOON_Z, leftWidth, topHeight, 0.0F, 0.0F, u1, v1, BALLOON_TINT, lightCoords);
        drawTexturedQuad(pose, buffer, x + leftWidth, y, BALLOON_Z, centerWidth, topHeight, u1, 0.0F, u2, v1, BALLOON_TINT, lightCoords);
        drawTexturedQuad(pose, buffer, x + leftWidth + centerWidth, y, BALLOON_Z, rightWidth, topHeight, u2, 0.0F, 1.0F, v1, BALLOON_TINT, lightCoords);

        drawTexturedQuad(pose, buffer, x, y + topHeight, BALLOON_Z, leftWidth, centerHeight, 0.0F, v1, u1, v2, BALLOON_TINT, lightCoords);
        drawTexturedQuad(pose, buffer, x + leftWidth, y + topHeight, BALLOON_Z, centerWidth, centerHeight, u1, v1, u2, v2, BALLOON_TINT, lightCoords);
        drawTexturedQuad(pose, buffer, x + leftWidth + centerWidth, y + topHeight, BALLOON_Z, rightWidth, centerHeight, u2, v1, 1.0F, v2, BALLOON_TINT, lightCoords);

        drawTexturedQuad(pose, buffer, x, y + topHeight + centerHeight, BALLOON_Z, leftWidth, bottomHeight, 0.0F, v2, u1, 1.0F, BALLOON_TINT, lightCoords);
        drawTexturedQuad(pose, buffer, x + leftWidth, y + topHeight + centerHeight, BALLOON_Z, centerWidth, bottomHeight, u1, v2, u2, 1.0F, BALLOON_TINT, lightCoords);
        drawTexturedQuad(pose, buffer, x + leftWidth + centerWidth, y + topHeight + centerHeight, BALLOON_Z, rightWidth, bottomHeight, u2, v2, 1.0F, 1.0F, BALLOON_TINT, lightCoords);
    }

    /**
     * Emits one quad as four vertices, in the order (x, y+h), (x+w, y+h), (x+w, y), (x, y). v0
     * goes on the Y = y edge and v1 on the y+height edge. Every vertex gets the same colour,
     * light, no overlay, and normal (0, 0, -1).
     */
    private static void drawTexturedQuad(Matrix4fc pose,
                                         VertexConsumer buffer,
                                         float x,
                                         float y,
                                         float z,
                                         int width,
                                         int height,
                                         float u0,
                                         float v0,
                                         float u1,
                                         float v1,
                                         int color,
                                         int lightCoords) {
        // Zero or negative sizes emit nothing. This is how the nine-slice drops its clamped centre
        // pieces.
        if (width <= 0 || height <= 0) {
            return;
        }
        buffer.addVertex(pose, x, y + height, z).setColor(color).setUv(u0, v1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(lightCoords).setNormal(0.0F, 0.0F, -1.0F);
        buffer.addVertex(pose, x + width, y + height, z).setColor(color).setUv(u1, v1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(lightCoords).setNormal(0.0F, 0.0F, -1.0F);
        buffer.addVertex(pose, x + width, y, z).setColor(color).setUv(u1, v0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(lightCoords).setNormal(0.0F, 0.0F, -1.0F);
        buffer.addVertex(pose, x, y, z).setColor(color).setUv(u0, v0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(lightCoords).setNormal(0.0F, 0.0F, -1.0F);
    }
}
