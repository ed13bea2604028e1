// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4fc;
import org.joml.Vector3f;

/** A sink of vertices; the stand-in's buffers only count what they are given (nothing is drawn). */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);
    VertexConsumer setColor(int argb);
    VertexConsumer setUv(float u, float v);
    VertexConsumer setOverlay(int overlay);
    VertexConsumer setLight(int light);
    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer addVertex(Matrix4fc pose, float x, float y, float z) {
        Vector3f v = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(v.x(), v.y(), v.z());
    }
}
