// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Server ticks here run no jump control or sensing, both of which Minecraft's Mob ticks.
 */
public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected PathNavigation navigation;
    protected LookControl lookControl;
    protected MoveControl moveControl;
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.navigation = createNavigation(level);
        if (level != null && !level.isClientSide()) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() { }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }

    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }
    public MoveControl getMoveControl() { return moveControl; }

    public void setPersistenceRequired() { this.persistenceRequired = true; }
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public boolean isNoAi() { return noAi; }

    /**
     * Only returns groupData here; Minecraft also adds a random follow-range bonus and may make
     * the mob left-handed.
     */
    public SpawnGroupData finalizeSpawn(ServerLevel level, DifficultyInstance difficulty, EntitySpawnReason reason,
                                        SpawnGroupData groupData) {
        return groupData;
    }

    /** Right-click by a player: the mob's own reaction. */
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Goes straight to mobInteract here, skipping the name-tag and spawn-egg handling that
        // Minecraft's Mob does first.
        if (!isAlive()) return InteractionResult.PASS;
        return mobInteract(player, hand);
    }

    @Override
    public void aiStep() {
        if (!noAi && level() instanceof ServerLevel serverLevel) serverAiStep(serverLevel);
        super.aiStep();
    }

    /** Server AI of one tick: goals, navigation (moves the mob along its path), custom step, looking. */
    protected void serverAiStep(ServerLevel level) {
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep(level);
        moveControl.tick();
        lookControl.tick();
    }

    protected void customServerAiStep(ServerLevel level) { }

    /** A melee hit: the target is hurt by this mob's attack damage (damage source entity = this mob). */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        float damage = getAttributes().hasAttribute(Attributes.ATTACK_DAMAGE) ? (float) getAttributeValue(Attributes.ATTACK_DAMAGE) : 0F;
        boolean hurt = target.hurtServer(level, damageSources().mobAttack(this), damage);
        if (hurt && target instanceof LivingEntity living) {
            double dx = getX() - target.getX(), dz = getZ() - target.getZ();
            // Always knocks a hurt target back 0.4 away from the mob here; Minecraft does so only
            // with a positive knockback attribute, along the mob's facing.
            living.knockback(0.4, dx, dz);
        }
        swing(InteractionHand.MAIN_HAND);
        return hurt;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("PersistenceRequired", persistenceRequired);
        output.putBoolean("NoAI", noAi);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        persistenceRequired = input.getBooleanOr("PersistenceRequired", false);
        noAi = input.getBooleanOr("NoAI", false);
    }
}
