// Stand-in for Minecraft (net.minecraft.world.phys), not its code: written from bakeries_sim's calls.
package net.minecraft.world.phys;

/** A pair of floats (a rotation: x = pitch, y = yaw). */
public class Vec2 {
    public static final Vec2 ZERO = new Vec2(0.0F, 0.0F);

    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
