// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public static final int CLIENT_FLAG_NO_BASEPLATE = 8;
    public static final EntityDataAccessor<Byte> DATA_CLIENT_FLAGS =
            SynchedEntityData.defineId(ArmorStand.class, EntityDataSerializers.BYTE);

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_CLIENT_FLAGS, (byte) 0);
    }

    private void setFlag(int flag, boolean on) {
        byte b = entityData.get(DATA_CLIENT_FLAGS);
        entityData.set(DATA_CLIENT_FLAGS, (byte) (on ? b | flag : b & ~flag));
    }

    public void setNoBasePlate(boolean noBasePlate) { setFlag(CLIENT_FLAG_NO_BASEPLATE, noBasePlate); }

    /**
     * Empty here, so the stand skips LivingEntity's AI step; Minecraft's armor stand keeps it and
     * falls under gravity.
     */
    @Override
    public void aiStep() { }
}
