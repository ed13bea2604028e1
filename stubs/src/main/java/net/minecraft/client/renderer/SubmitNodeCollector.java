// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Vector3f;

/** Where renderers hand in what they would draw this frame (see {@link Recorder}: keeps text, counts the rest). */
public interface SubmitNodeCollector {
    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer);

    void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
                    Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor, int outlineColor);

    void submitNameTag(PoseStack poseStack, Component name, int lightCoords, CameraRenderState camera);

    <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int lightCoords, int overlayCoords);

    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }

    /** The stand-in's collector: runs custom geometry into a counting buffer, keeps texts and name tags in order. */
    final class Recorder implements SubmitNodeCollector {
        /** A piece of text handed in, with its place in world space (after the pose). */
        public record Text(String text, float x, float y, float z, int color) {}

        private final List<Text> texts = new ArrayList<>();
        private final List<Object> models = new ArrayList<>();
        private final VertexConsumer.Counting vertices = new VertexConsumer.Counting();
        private int geometry;

        public List<Text> texts() { return Collections.unmodifiableList(texts); }
        public List<String> standinText() { List<String> o = new ArrayList<>(); for (Text t : texts) o.add(t.text()); return o; }
        public List<Object> models() { return Collections.unmodifiableList(models); }
        public int customGeometryCount() { return geometry; }
        public int vertexCount() { return vertices.vertexCount(); }

        private void add(PoseStack poseStack, float x, float y, String text, int color) {
            Vector3f p = poseStack.last().pose().transformPosition(x, y, 0, new Vector3f());
            texts.add(new Text(Font.stripFormatting(text), p.x, p.y, p.z, color));
        }

        @Override
        public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
            geometry++;
            renderer.render(poseStack.last(), vertices);
        }

        @Override
        public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
                               Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor, int outlineColor) {
            add(poseStack, x, y, Font.plain(text), color);
        }

        @Override
        public void submitNameTag(PoseStack poseStack, Component name, int lightCoords, CameraRenderState camera) {
            add(poseStack, 0, 0, name.getString(), -1);
        }

        @Override
        public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int lightCoords, int overlayCoords) {
            models.add(model);
        }
    }
}
