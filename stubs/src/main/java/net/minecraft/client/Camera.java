// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client;

import org.joml.Quaternionf;

/** Where the view is: position and facing (set by the host; identity by default). */
public class Camera {
    private final Quaternionf rotation = new Quaternionf();
    private double x, y, z;
    private float xRot, yRot;

    public Quaternionf rotation() { return rotation; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public double standinX() { return x; }
    public double standinY() { return y; }
    public double standinZ() { return z; }

    public void standinSet(double x, double y, double z, float yRot, float xRot) {
        this.x = x; this.y = y; this.z = z; this.yRot = yRot; this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F), 0.0F);
    }
}
