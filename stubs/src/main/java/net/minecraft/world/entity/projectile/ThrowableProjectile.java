// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.entity.projectile;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Flies by its delta movement each tick (gravity, drag), hitting the first entity or solid block on the way. */
public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected double getDefaultGravity() { return 0.03; }

    @Override
    public void tick() {
        super.tick();
        // Minecraft moves throwables on the client as well as the server; this stub moves them
        // only on the server.
        if (level().isClientSide() || isRemoved()) return;
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        // entities along the way
        AABB swept = getBoundingBox().expandTowards(motion.x, motion.y, motion.z).inflate(1.0);
        List<Entity> candidates = level().getEntities(this, swept, this::canHitEntity);
        Entity best = null;
        double bestT = Double.MAX_VALUE;
        for (Entity e : candidates) {
            double t = segmentHit(from, motion, e.getBoundingBox().inflate(0.3));
            if (t >= 0 && t <= 1 && t < bestT) {
                bestT = t;
                best = e;
            }
        }
        // blocks along the way (sampled per 0.25 block)
        double len = motion.length();
        int steps = Math.max(1, (int) Math.ceil(len / 0.25));
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            if (best != null && t > bestT) break;
            Vec3 p = from.add(motion.scale(t));
            BlockPos bp = BlockPos.containing(p);
            if (!level().getBlockState(bp).getCollisionShape(level(), bp).isEmpty()) {
                setPos(p);
                // The face is always UP and the point is the first 0.25 sample inside a collision
                // shape, unlike Minecraft's ray trace, which reports the face actually struck.
                onHit(new BlockHitResult(p, Direction.UP, bp, false));
                return;
            }
        }
        if (best != null) {
            setPos(from.add(motion.scale(bestT)));
            onHit(new EntityHitResult(best));
            if (isRemoved()) return;
        }
        setPos(to);
        double g = isNoGravity() ? 0 : getDefaultGravity();
        // Drag is always 0.99 here; Minecraft slows a throwable in water with 0.8 instead.
        setDeltaMovement(motion.scale(0.99).add(0, -g, 0));
    }

    /** The fraction of the segment at which it enters the box, or -1. */
    private static double segmentHit(Vec3 from, Vec3 d, AABB box) {
        double tMin = 0, tMax = 1;
        double[] o = {from.x, from.y, from.z};
        double[] dd = {d.x, d.y, d.z};
        double[] lo = {box.minX, box.minY, box.minZ};
        double[] hi = {box.maxX, box.maxY, box.maxZ};
        for (int i = 0; i < 3; i++) {
            if (Math.abs(dd[i]) < 1.0E-9) {
                if (o[i] < lo[i] || o[i] > hi[i]) return -1;
            } else {
                double t1 = (lo[i] - o[i]) / dd[i], t2 = (hi[i] - o[i]) / dd[i];
                tMin = Math.max(tMin, Math.min(t1, t2));
                tMax = Math.min(tMax, Math.max(t1, t2));
                if (tMin > tMax) return -1;
            }
        }
        return tMin;
    }
}
