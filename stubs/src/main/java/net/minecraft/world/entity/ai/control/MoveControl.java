// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/** Where the mob wants to walk; navigation does the stepping in this stand-in. */
public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected double speedModifier;
    protected boolean hasWanted;

    public MoveControl(Mob mob) { this.mob = mob; }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        hasWanted = true;
    }

    /** Walks one tick toward the wanted position (straight line; blocks are the path finder's job). */
    public void tick() {
        if (!hasWanted) return;
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getY();
        double dz = wantedZ - mob.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double step = Math.max(0.05, speedModifier * mob.getSpeed() * 0.5);
        if (dist <= step) {
            mob.setPos(wantedX, wantedY, wantedZ);
            hasWanted = false;
        } else {
            double f = step / dist;
            mob.setPos(mob.getX() + dx * f, dy > 0 ? wantedY : mob.getY() + dy * Math.min(1, f * 2), mob.getZ() + dz * f);
        }
        if (dist > 1.0E-4) {
            float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
            mob.setYRot(yaw);
            mob.yBodyRot = yaw;
        }
        mob.setOnGround(true);
        hasWanted = false;
    }
}
