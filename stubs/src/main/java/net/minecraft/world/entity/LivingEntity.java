// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    private float absorptionAmount;
    private boolean dead;
    public int hurtTime;
    public int invulnerableTime;
    protected float lastHurt;
    public int deathTime;
    public float yBodyRot;
    public float yHeadRot;
    public float yHeadRotO;
    public float yBodyRotO;
    public InteractionHand swingingArm;

    @SuppressWarnings("unchecked")
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.entityData.set(DATA_HEALTH_ID, (float) getMaxHealth());
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.MAX_ABSORPTION)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.SCALE)
                .add(Attributes.JUMP_STRENGTH);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    // ---- attributes ----
    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public double getAttributeBaseValue(Holder<Attribute> attribute) { return attributes.getBaseValue(attribute); }
    public float getScale() {
        return attributes.hasAttribute(Attributes.SCALE) ? (float) getAttributeValue(Attributes.SCALE) : 1.0F;
    }

    public float getSpeed() { return (float) getAttributeValue(Attributes.MOVEMENT_SPEED); }

    // ---- health ----
    public float getHealth() { return entityData.get(DATA_HEALTH_ID); }

    public void setHealth(float health) {
        entityData.set(DATA_HEALTH_ID, Math.max(0f, Math.min(health, getMaxHealth())));
    }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public void heal(float amount) {
        // This stub posts no LivingHealEvent, whereas NeoForge lets a listener change or cancel
        // the amount first.
        float h = getHealth();
        if (h > 0.0F) setHealth(h + amount);
    }

    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    public float getAbsorptionAmount() { return absorptionAmount; }

    public void setAbsorptionAmount(float amount) {
        double max = attributes.hasAttribute(Attributes.MAX_ABSORPTION) ? getAttributeValue(Attributes.MAX_ABSORPTION) : 0;
        this.absorptionAmount = (float) Math.max(0, Math.min(amount, max));
    }


    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return isInvulnerableToBase(source);
    }

    /** Damage on the server: posts LivingIncomingDamageEvent, takes absorption then health, dies at zero. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isRemoved() || dead || isDeadOrDying()) return false;
        LivingIncomingDamageEvent event = new LivingIncomingDamageEvent(this, source, amount);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return false;
        float incoming = event.getAmount();
        if (incoming <= 0) return false;
        float dmg;
        boolean fresh = true;
        if (invulnerableTime > 10) {
            // still in the invulnerability frames of the last hit: only a harder hit counts, by the difference
            if (incoming <= lastHurt) return false;
            dmg = incoming - lastHurt;
            lastHurt = incoming;
            fresh = false;
        } else {
            dmg = incoming;
            lastHurt = incoming;
            invulnerableTime = 20;
            hurtTime = 10;
        }
        // Damage reaches absorption and then health unchanged here, whereas vanilla first reduces
        // it for armour, the resistance effect and protection enchantments, and lets a raised
        // shield block it.
        float absorbed = Math.min(absorptionAmount, dmg);
        absorptionAmount -= absorbed;
        dmg -= absorbed;
        if (dmg > 0) setHealth(getHealth() - dmg);
        if (fresh && source.getDirectEntity() != null) {
            Entity direct = source.getDirectEntity();
            knockback(0.4, direct.getX() - getX(), direct.getZ() - getZ());
        }
        // This stub makes no totem check, whereas vanilla first lets a totem of undying in either
        // hand cancel the death.
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Death: posts LivingDeathEvent (cancelable), then drops posting LivingDropsEvent, then removal. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            // On a cancelled death this stub raises health to at most 1, whereas NeoForge just
            // returns and leaves health as it is.
            if (getHealth() <= 0) setHealth(Math.min(1.0F, getMaxHealth()));
            return;
        }
        dead = true;
        if (level() instanceof ServerLevel serverLevel) dropAllDeathLoot(serverLevel, source);
    }

    /** A dead (or zero-health) body is removed after 20 ticks; players stay until respawn. */
    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved() && !(this instanceof net.minecraft.world.entity.player.Player)) {
            remove(RemovalReason.KILLED);
        }
    }

    public boolean isStandinDead() { return dead; }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        collectDeathDrops(level, drops);
        LivingDropsEvent event = new LivingDropsEvent(this, source, drops);
        if (!NeoForge.EVENT_BUS.post(event).isCanceled()) {
            for (ItemEntity drop : event.getDrops()) level.addFreshEntity(drop);
        }
    }

    /** Items this entity drops on death (its hands; players add their inventory). */
    protected void collectDeathDrops(ServerLevel level, Collection<ItemEntity> drops) {
        // Only hand items drop here, and they drop every time, whereas vanilla also rolls the loot
        // table and drops other equipment and experience.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = getItemInHand(hand);
            if (!stack.isEmpty()) {
                drops.add(new ItemEntity(level, getX(), getY() + 0.5, getZ(), stack.copy()));
                setItemInHand(hand, ItemStack.EMPTY);
            }
        }
    }

    public void knockback(double strength, double x, double z) {
        if (strength <= 0) return;
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-4) return;
        // This stub adds the push to the current velocity, whereas vanilla halves that velocity,
        // lifts the entity when it is on the ground and reduces the push by knockback resistance.
        setDeltaMovement(getDeltaMovement().add(-x / len * strength, 0, -z / len * strength));
        hurtMarked = true;
    }

    public boolean shouldDropExperience() { return true; }

    public void setYBodyRot(float rot) { this.yBodyRot = rot; }

    @Override
    public void setYHeadRot(float rot) { this.yHeadRot = rot; }

    public void swing(InteractionHand hand) { this.swingingArm = hand; }

    public void jumpFromGround() {
        // This stub uses the raw jump-strength attribute, whereas vanilla also scales it by the
        // block's jump factor and adds jump boost and a sprint push.
        setDeltaMovement(getDeltaMovement().x, getAttributeValue(Attributes.JUMP_STRENGTH), getDeltaMovement().z);
    }

    // ---- hands ----
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    // ---- using items (eating) ----
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.getUseDuration(this);
        if (useItemRemaining <= 0) completeUsingItem();
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        if (getItemInHand(usedHand) != useItem) {
            stopUsingItem();
        } else if (--useItemRemaining <= 0) {
            completeUsingItem();
        }
    }

    protected void completeUsingItem() {
        ItemStack used = useItem;
        InteractionHand hand = usedHand;
        stopUsingItem();
        ItemStack result = used.finishUsingItem(level(), this);
        if (result != used || used.isEmpty()) setItemInHand(hand, result.isEmpty() ? ItemStack.EMPTY : result);
    }

    // ---- effects ----
    public boolean addEffect(MobEffectInstance instance) {
        // An equal or higher amplifier replaces the old instance whole here, whereas vanilla
        // merges the two, keeps the longer duration and posts NeoForge's effect events.
        MobEffectInstance old = activeEffects.get(instance.getEffect().value());
        if (old != null && old.getAmplifier() > instance.getAmplifier()) return false;
        activeEffects.put(instance.getEffect().value(), instance);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect.value()) != null; }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }

    protected void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            if (!it.next().tickDown()) it.remove();
        }
    }

    // ---- ticking ----
    @Override
    public void tick() {
        yHeadRotO = yHeadRot;
        yBodyRotO = yBodyRot;
        super.tick();
        if (isRemoved()) return;
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (!level().isClientSide()) {
            tickEffects();
            updatingUsingItem();
        }
        if (isDeadOrDying()) {
            tickDeath();
            return;
        }
        aiStep();
    }

    /** Movement of the tick: AI (mobs), then travel by the delta movement. */
    public void aiStep() {
        travel(getDeltaMovement());
    }

    /** Plain movement: apply the velocity set by pushes/knockback and let it decay. */
    protected void travel(net.minecraft.world.phys.Vec3 velocity) {
        // This stub has no gravity and drops y: x and z shrink to 60% each tick, for example 0.4,
        // then 0.24, then 0.144, until they are near zero, whereas vanilla applies gravity, block
        // friction and input.
        if (velocity.lengthSqr() > 1.0E-6) {
            move(new net.minecraft.world.phys.Vec3(velocity.x, 0, velocity.z));
            setDeltaMovement(velocity.x * 0.6, 0, velocity.z * 0.6);
        } else if (velocity.lengthSqr() != 0) {
            setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        }
    }

    // ---- saving ----
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // This stub saves only health and absorption, whereas vanilla also saves effects,
        // attributes and the hurt and death timers.
        output.putFloat("Health", getHealth());
        output.putFloat("AbsorptionAmount", absorptionAmount);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        setHealth(input.getFloatOr("Health", getMaxHealth()));
        absorptionAmount = input.getFloatOr("AbsorptionAmount", 0f);
    }
}
