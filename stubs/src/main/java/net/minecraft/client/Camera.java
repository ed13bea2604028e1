// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client;

import org.joml.Quaternionf;

/** Which way the view faces (set by the host; identity by default). */
public class Camera {
    private final Quaternionf rotation = new Quaternionf();

    public Quaternionf rotation() { return rotation; }

    /** Faces the camera by yaw/pitch in degrees. */
    public void standinSetRotation(float yRot, float xRot) {
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F), 0.0F);
    }
}
