// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    public boolean hurtMarked;
    public boolean noPhysics;
    public int tickCount;
    private RemovalReason removalReason;
    private Component customName;
    private boolean customNameVisible;
    private boolean invulnerable;
    private boolean noGravity;
    private boolean invisible;
    private boolean shiftKeyDown;
    private Pose pose = Pose.STANDING;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private CompoundTag persistentData;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    // ---- identity ----
    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public RandomSource getRandom() { return random; }
    public SynchedEntityData getEntityData() { return entityData; }
    /**
     * A new DamageSources on every call in this stub, where Minecraft hands out the level's shared
     * one.
     */
    public DamageSources damageSources() { return new DamageSources(); }

    // ---- names ----
    public Component getName() {
        Component custom = getCustomName();
        return custom != null ? custom : getTypeName();
    }

    protected Component getTypeName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(Component name) { this.customName = name; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
    public boolean isCustomNameVisible() { return customNameVisible; }

    // ---- position ----
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getEyeY() { return y + getEyeHeight(); }
    public float getEyeHeight() { return type.eyeHeight(); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public float getBbWidth() { return type.width(); }
    public float getBbHeight() { return type.height(); }

    public AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        // Passengers are put at the exact same position at once in this stub, whereas Minecraft's
        // setPos leaves riders to be placed with their own offsets.
        for (Entity passenger : passengers) passenger.setPos(x, y, z);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        setYRot(yRot);
        setXRot(xRot);
    }

    public void snapTo(double x, double y, double z) { snapTo(x, y, z, yRot, xRot); }
    public void snapTo(Vec3 pos) { snapTo(pos.x, pos.y, pos.z); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { snapTo(x, y, z, yRot, xRot); }
    public void moveTo(double x, double y, double z) { snapTo(x, y, z); }
    public void teleportTo(double x, double y, double z) { snapTo(x, y, z); }

    /** Teleport, possibly to another level (players move between levels; other entities within their level). */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot,
                              float xRot, boolean setCamera) {
        double nx = relatives.contains(Relative.X) ? this.x + x : x;
        double ny = relatives.contains(Relative.Y) ? this.y + y : y;
        double nz = relatives.contains(Relative.Z) ? this.z + z : z;
        float ny2 = relatives.contains(Relative.Y_ROT) ? this.yRot + yRot : yRot;
        float nx2 = relatives.contains(Relative.X_ROT) ? this.xRot + xRot : xRot;
        // Only subclasses that override standinChangeLevel move to another level; other entities
        // get false in this stub, while Minecraft can move any entity across levels.
        if (level != this.level) return standinChangeLevel(level, nx, ny, nz, ny2, nx2);
        snapTo(nx, ny, nz, ny2, nx2);
        return true;
    }

    /** Moving to another level (players do; other entities stay in theirs in this stand-in). */
    protected boolean standinChangeLevel(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        return false;
    }

    /** The first block the look ray meets within the distance, or a miss at its end. */
    public net.minecraft.world.phys.HitResult pick(double distance, float partialTicks, boolean stopOnFluid) {
        Vec3 from = getEyePosition();
        Vec3 dir = getViewVector(partialTicks);
        // The ray is sampled every tenth of a block, with partialTicks and stopOnFluid ignored and
        // the face always UP in this stub, where Minecraft clips exactly and reports the face hit.
        int steps = (int) Math.ceil(distance * 10);
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.add(dir.scale(distance * i / steps));
            BlockPos bp = BlockPos.containing(p);
            if (bp.equals(last)) continue;
            last = bp;
            if (!level.getBlockState(bp).getCollisionShape(level, bp).isEmpty()) {
                return new net.minecraft.world.phys.BlockHitResult(p, net.minecraft.core.Direction.UP, bp, false);
            }
        }
        Vec3 end = from.add(dir.scale(distance));
        return net.minecraft.world.phys.BlockHitResult.miss(end, net.minecraft.core.Direction.UP, BlockPos.containing(end));
    }

    /** The look direction from the rotations. */
    public Vec3 getViewVector(float partialTicks) {
        // partialTicks is ignored in this stub, so no rotation is interpolated between ticks as in
        // Minecraft.
        double g = Math.toRadians(-yRot), f = Math.toRadians(xRot);
        double cf = Math.cos(f);
        return new Vec3(Math.sin(g) * cf, -Math.sin(f), Math.cos(g) * cf);
    }

    public net.minecraft.core.RegistryAccess registryAccess() { return level.registryAccess(); }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public void setYHeadRot(float rot) { }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { this.deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { this.deltaMovement = new Vec3(dx, dy, dz); }

    public void push(double dx, double dy, double dz) {
        setDeltaMovement(deltaMovement.add(dx, dy, dz));
        hurtMarked = true;
    }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    /** Moves by the given offset, stopping at solid blocks (plain, no physics beyond "is the next block free"). */
    public void move(Vec3 delta) {
        // The offset is added as is, with no collision in this stub, unlike Minecraft's move,
        // which stops at blocks.
        setPos(x + delta.x, y + delta.y, z + delta.z);
    }

    // ---- flags ----
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    public Pose getPose() { return pose; }

    public boolean isInvulnerableToBase(DamageSource source) {
        // Minecraft also checks damage-type tags here, such as bypassing invulnerability and fire
        // or fall immunity; this stub does not.
        return isRemoved() || invulnerable && !source.isCreativePlayer();
    }

    // ---- riding ----
    public boolean startRiding(Entity vehicle) {
        if (vehicle == this || this.vehicle == vehicle) return false;
        if (this.vehicle != null) stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        setPos(vehicle.x, vehicle.y, vehicle.z);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public boolean isPassenger() { return vehicle != null; }
    public Entity getVehicle() { return vehicle; }
    public boolean isVehicle() { return !passengers.isEmpty(); }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers)) passenger.stopRiding();
    }

    // ---- life ----
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) { setRemoved(reason); }

    public void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        this.removalReason = reason;
        ejectPassengers();
        stopRiding();
    }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public void unsetRemoved() { removalReason = null; }

    /** Whether the entity is written when its level is saved. */
    public boolean shouldBeSaved() { return !isRemoved() || removalReason.shouldSave(); }

    /** One game tick (the server ticks every entity of its levels). */
    public void tick() {
        baseTick();
    }

    public void baseTick() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
    }

    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        if (level != null) {
            // Always the NEUTRAL source and no silence check in this stub, where Minecraft skips
            // silent entities and uses the entity's own sound source.
            level.playSound(null, x, y, z, sound, net.minecraft.sounds.SoundSource.NEUTRAL, volume, pitch);
        }
    }

    // ---- interaction ----
    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean hurt(DamageSource source, float amount) {
        if (level instanceof ServerLevel serverLevel) return hurtServer(serverLevel, source, amount);
        return false;
    }

    /** NeoForge's free data of the entity, saved with it. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- saving ----
    public boolean save(ValueOutput output) {
        if (isRemoved() || isPassenger()) return false;
        output.putString("id", String.valueOf(type.standinId()));
        saveWithoutId(output);
        return true;
    }

    public void saveWithoutId(ValueOutput output) {
        output.putString("UUID", uuid.toString());
        output.putDouble("X", x);
        output.putDouble("Y", y);
        output.putDouble("Z", z);
        output.putFloat("Yaw", yRot);
        output.putFloat("Pitch", xRot);
        output.putInt("Age", tickCount);
        if (customName != null) output.putString("CustomName", customName.getString());
        output.putBoolean("CustomNameVisible", customNameVisible);
        output.putBoolean("Invulnerable", invulnerable);
        output.putBoolean("NoGravity", noGravity);
        if (persistentData != null) output.store("NeoForgeData", CompoundTag.CODEC, persistentData);
        saveAttachments(output);
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        String u = input.getStringOr("UUID", "");
        if (!u.isEmpty()) uuid = UUID.fromString(u);
        snapTo(input.getDoubleOr("X", 0), input.getDoubleOr("Y", 0), input.getDoubleOr("Z", 0),
                input.getFloatOr("Yaw", 0f), input.getFloatOr("Pitch", 0f));
        tickCount = input.getIntOr("Age", 0);
        String name = input.getStringOr("CustomName", "");
        customName = name.isEmpty() ? null : Component.literal(name);
        customNameVisible = input.getBooleanOr("CustomNameVisible", false);
        invulnerable = input.getBooleanOr("Invulnerable", false);
        noGravity = input.getBooleanOr("NoGravity", false);
        persistentData = input.read("NeoForgeData", CompoundTag.CODEC).orElse(null);
        loadAttachments(input);
        readAdditionalSaveData(input);
    }

    /** Attachments marked serializable are written with the entity (A's AttachmentHolder does the work). */
    protected void saveAttachments(ValueOutput output) {
        standinSerializeAttachments(output);
    }

    protected void loadAttachments(ValueInput input) {
        standinDeserializeAttachments(input);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + String.format("%.2f", x)
                + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }

    /**
     * Minecraft's UNLOADED_TO_CHUNK, its saving reason, is not here, so every reason has save
     * false and a removed entity is never saved in this stub.
     */
    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldSave() { return save; }
    }
}
