// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public abstract class Projectile extends Entity {
    private UUID ownerUuid;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        this.cachedOwner = owner;
        this.ownerUuid = owner == null ? null : owner.getUUID();
    }

    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerUuid != null && level() instanceof ServerLevel serverLevel) {
            cachedOwner = serverLevel.getEntity(ownerUuid);
            return cachedOwner;
        }
        return null;
    }

    /**
     * Minecraft lets a projectile hit its owner once it has left the owner's box, and also skips
     * spectators and targets that cannot be picked. This stub checks only that the target is
     * alive, and never hits the owner or an entity riding the owner.
     */
    protected boolean canHitEntity(Entity target) {
        if (!target.isAlive() || target == this) return false;
        Entity owner = getOwner();
        return owner == null || target != owner && target.getVehicle() != owner;
    }

    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult entityHit) onHitEntity(entityHit);
        else if (result instanceof BlockHitResult blockHit) onHitBlock(blockHit);
    }

    protected void onHitEntity(EntityHitResult result) { }

    protected void onHitBlock(BlockHitResult result) { }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        if (ownerUuid != null) output.putString("Owner", ownerUuid.toString());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        String o = input.getStringOr("Owner", "");
        ownerUuid = o.isEmpty() ? null : UUID.fromString(o);
        cachedOwner = null;
    }
}
