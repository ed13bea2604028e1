// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Turns the mob's head/body toward the point it is told to look at. */
public class LookControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected boolean lookAtRequested;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Vec3 pos) { setLookAt(pos.x, pos.y, pos.z); }

    /**
     * maxYaw and maxPitch are ignored and tick turns the head at once; Minecraft turns it at most
     * that much per tick.
     */
    public void setLookAt(Entity entity, float maxYaw, float maxPitch) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ());
    }

    public void setLookAt(double x, double y, double z) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        lookAtRequested = true;
    }

    public void tick() {
        if (!lookAtRequested) return;
        lookAtRequested = false;
        double dx = wantedX - mob.getX();
        double dz = wantedZ - mob.getZ();
        double dy = wantedY - mob.getEyeY();
        if (dx * dx + dz * dz < 1.0E-7) return;
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        mob.yHeadRot = yaw;
        mob.setXRot(pitch);
    }
}
