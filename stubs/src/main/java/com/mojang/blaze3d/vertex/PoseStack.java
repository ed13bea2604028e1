// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Pose(new Matrix4f(), new Matrix3f())); }

    public void pushPose() { Pose t = stack.peek(); stack.push(new Pose(new Matrix4f(t.pose), new Matrix3f(t.normal))); }
    /**
     * Popping when only the root pose remains is ignored here, whereas Minecraft's PoseStack fails
     * on it.
     */
    public void popPose() { if (stack.size() > 1) stack.pop(); }

    public void translate(float x, float y, float z) { stack.peek().pose.translate(x, y, z); }
    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void scale(float x, float y, float z) {
        Pose p = stack.peek();
        p.pose.scale(x, y, z);
        if (x != 0 && y != 0 && z != 0) p.normal.scale(1f / x, 1f / y, 1f / z);
    }
    public void mulPose(Quaternionfc q) { Pose p = stack.peek(); p.pose.rotate(q); p.normal.rotate(q); }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;
        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }
        public Matrix4f pose() { return pose; }
    }
}
