/*
 * Implements a GeckoLib-animated pathfinding mob that is either a player's spirit or an ownerless
 * challenge NPC. Owner, skin, the curios-equipped flag and combat MP live in synced entity data
 * that clients can read. The NPC flag, NPC owner, combat target and cooldown are plain server-side
 * fields. On each server tick the spirit picks one mode in order: stay on the owner's shoulder
 * while equipped, fight its combat target, or follow the owner. Owner, skin, NPC flag and NPC
 * owner are saved and read back; the combat target is not saved, so a reloaded spirit is out of
 * combat.
 */
package com.pribevik.bakeries_sim.spirit.entity;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;
import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.curios.SpiritCuriosTicker;
import com.pribevik.bakeries_sim.item.SpiritPassiveBookItem;
import com.pribevik.bakeries_sim.item.SpiritSkillBookItem;
import com.pribevik.bakeries_sim.item.ball.BreadBallEmptyItem;
import com.pribevik.bakeries_sim.item.ball.BreadBallFullItem;
import com.pribevik.bakeries_sim.item.pve.AbstractSpiritUseItem;
import com.pribevik.bakeries_sim.spirit.stats.SpiritStats;

import java.util.Map;
import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * 面包精灵实体（GeckoLib 动画）。
 *
 * <ul>
 *   <li>玩家精灵: 绑定主人 (ownerUuid), 平时跟随主人; 主人右键打开精灵属性界面.</li>
 *   <li>挑战 NPC: 无主人, 记录召唤它的玩家 (npcOwnerUuid), 生成即以玩家精灵为战斗目标.</li>
 *   <li>战斗模式: 追击并近战目标, 伤害来源实体即本精灵 (PveBattleCombatHandler 改写伤害).</li>
 *   <li>饰品栏形态: 悬浮在主人肩头 ({@link SpiritCuriosTicker#computeShoulderPos}), 不存档.</li>
 * </ul>
 */
public class BreadSpiritEntity extends PathfinderMob implements GeoEntity {
    /**
     * NBT keys used by the save and load methods at the end of the class; renaming one makes
     * existing saves fall back to the defaults in readAdditionalSaveData.
     */
    private static final String KEY_OWNER = "ownerUuid";
    private static final String KEY_SKIN = "skinId";
    private static final String KEY_NPC = "npc";
    private static final String KEY_NPC_OWNER = "npcOwnerUuid";

    /**
     * Fallback skin used whenever a null or blank skin id is set, and when a save has no skin key.
     */
    public static final String DEFAULT_SKIN = "sweet_dough_default";

    /** 主人 UUID 字符串, 空串 = 无主 (NPC / 预览). 同步给客户端判断右键者是否主人. */
    private static final EntityDataAccessor<String> DATA_OWNER =
            SynchedEntityData.defineId(BreadSpiritEntity.class, EntityDataSerializers.STRING);
    /**
     * Skin id, synced so that clients can read skinId().
     */
    private static final EntityDataAccessor<String> DATA_SKIN =
            SynchedEntityData.defineId(BreadSpiritEntity.class, EntityDataSerializers.STRING);
    /**
     * True while the spirit is shown in its curios form; tick, shouldBeSaved and the physics flags
     * set in markEquippedInCurios all depend on it.
     */
    private static final EntityDataAccessor<Boolean> DATA_EQUIPPED =
            SynchedEntityData.defineId(BreadSpiritEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Combat MP and its maximum are written only through syncCombatMp and are never saved.
     */
    private static final EntityDataAccessor<Integer> DATA_COMBAT_MP =
            SynchedEntityData.defineId(BreadSpiritEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_COMBAT_MAX_MP =
            SynchedEntityData.defineId(BreadSpiritEntity.class, EntityDataSerializers.INT);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");

    /** 近战间隔 (tick) 与攻击距离平方. */
    private static final int ATTACK_INTERVAL = 20;
    /**
     * Kept squared so it can be compared with distanceToSqr without a square root: a reach of 2
     * blocks becomes 4.0.
     */
    private static final double ATTACK_RANGE_SQR = 2.0 * 2.0;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * The NPC state is kept in plain fields, not synced data, so only the server holds these
     * values.
     */
    private boolean npc = false;
    private UUID npcOwnerUuid;
    /**
     * Target of combat mode; null means the spirit is not fighting. It is not saved.
     */
    private BreadSpiritEntity combatTarget;
    /**
     * Ticks left until the next melee swing; tickCombat counts it down and resets it to
     * ATTACK_INTERVAL on each swing.
     */
    private int attackCooldown = 0;
    /** 界面预览用: 只播放待机动画. */
    private boolean uiPreviewOnly = false;
    /** 界面预览用: 完全静止, 不播放动画. */
    private boolean uiFullyStatic = false;

    public BreadSpiritEntity(EntityType<? extends BreadSpiritEntity> type, Level level) {
        super(type, level);
        // Together with removeWhenFarAway returning false, this keeps the spirit from despawning.
        this.setPersistenceRequired();
    }

    /**
     * These are only starting values: configureAsPlayerSpirit and configureAsNpc overwrite health,
     * damage and speed through applyBattleStats.
     */
    public static AttributeSupplier.Builder createAttributes() {
        // Lv1 基础值 (SpiritGrowthFormula); 护盾技能需要吸收上限 > 0.
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 100.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 10.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.MAX_ABSORPTION, 2048.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults: no owner (empty string), the default skin, not equipped, and MP 0 of 0.
        builder.define(DATA_OWNER, "");
        builder.define(DATA_SKIN, DEFAULT_SKIN);
        builder.define(DATA_EQUIPPED, false);
        builder.define(DATA_COMBAT_MP, 0);
        builder.define(DATA_COMBAT_MAX_MP, 0);
    }

    // ==================== 主人 / 皮肤 ====================

    /** 加入世界前调用: 绑定主人与皮肤. */
    public void configure(UUID owner, String skinId, boolean hidden) {
        // A null owner is stored as the empty string, which ownerUuid turns back into null.
        this.entityData.set(DATA_OWNER, owner == null ? "" : owner.toString());
        setSpiritSkin(skinId);
        setHidden(hidden);
    }

    /** 主人 UUID; 挑战 NPC / 预览实例为 null. */
    public UUID ownerUuid() {
        String s = this.entityData.get(DATA_OWNER);
        // UUID.fromString throws on any non-empty string that is not a valid UUID.
        return s.isEmpty() ? null : UUID.fromString(s);
    }

    public void setSpiritSkin(String skinId) {
        // Null or blank ids fall back to DEFAULT_SKIN, so skinId() never returns a blank value.
        this.entityData.set(DATA_SKIN, skinId == null || skinId.isBlank() ? DEFAULT_SKIN : skinId);
    }

    public String skinId() {
        return this.entityData.get(DATA_SKIN);
    }

    /** 旧版隐藏开关 (已废弃, 调用方总传 false). */
    public void setHidden(boolean hidden) {
        this.setInvisible(hidden);
    }

    // ==================== 战斗属性 ====================

    /** 玩家精灵: 按等级与已分配点数设置战斗属性, 先设血量上限再回满血. */
    public void configureAsPlayerSpirit(int level, int atk, int spd, int cr, int hp) {
        // A fresh SpiritStats receives the four allocated point counts and is recalculated for the
        // given level with 0 as its second argument before its values are applied.
        SpiritStats stats = new SpiritStats();
        stats.setAllocPointsMap(Map.of(SpiritStats.Stat.ATK, atk, SpiritStats.Stat.SPD, spd,
                SpiritStats.Stat.CR, cr, SpiritStats.Stat.HP, hp));
        stats.recalculate(level, 0);
        applyBattleStats(stats);
    }

    /** 挑战 NPC: 无主人, 记录召唤者, 按等级与额外点数设置属性, 以玩家精灵为战斗目标. */
    public void configureAsNpc(String skin, int level, int power, int speed, int luck, int baking,
                               BreadSpiritEntity playerSpirit) {
        // npcOwnerUuid comes from the opposing spirit's owner, so it stays null if that spirit is
        // null or itself ownerless.
        this.npc = true;
        this.npcOwnerUuid = playerSpirit == null ? null : playerSpirit.ownerUuid();
        // Clearing the owner makes ownerUuid() null, so no player passes the owner check in
        // mobInteract and the follow step in tick is skipped.
        this.entityData.set(DATA_OWNER, "");
        setSpiritSkin(skin);
        SpiritStats stats = new SpiritStats();
        stats.applyNpcExtraStats(power, speed, luck, baking);
        stats.recalculate(level, 0);
        applyBattleStats(stats);
        // With a null player spirit, no combat target is set here and the NPC stands idle.
        if (playerSpirit != null) enterCombatMode(playerSpirit);
        BakeriesSimulation.LOGGER.info("[BakeriesSim] [Spirit] NPC configured id={} skin={} lv={} hp={} atk={} npcOwner={}",
                getId(), skinId(), level, stats.getHp(), stats.getAtk(), npcOwnerUuid);
    }

    private void applyBattleStats(SpiritStats stats) {
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(stats.getHp());
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(stats.getAtk());
        // Speed grows by 0.002 per SPD point from 0.25 and is capped at 0.45: SPD 50 gives 0.35,
        // and SPD 100 or more gives 0.45.
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(Math.min(0.45, 0.25 + stats.getSpd() * 0.002));
        setHealth(getMaxHealth());
    }

    public boolean isNpc() {
        return npc;
    }

    public UUID getNpcOwnerUuid() {
        return npcOwnerUuid;
    }

    /** 战斗 MP 同步到客户端显示. */
    public void syncCombatMp(int mp, int maxMp) {
        this.entityData.set(DATA_COMBAT_MP, mp);
        this.entityData.set(DATA_COMBAT_MAX_MP, maxMp);
    }

    // ==================== 战斗模式 ====================

    public void enterCombatMode(BreadSpiritEntity target) {
        // Resetting the cooldown lets the first swing land as soon as the target is in range.
        this.combatTarget = target;
        this.attackCooldown = 0;
    }

    public void exitCombatMode() {
        this.combatTarget = null;
        // Stopping navigation keeps the spirit from walking on toward the old target after combat
        // ends.
        this.getNavigation().stop();
    }

    public boolean isCombatMode() {
        return combatTarget != null;
    }

    // ==================== 饰品栏形态 ====================

    /** 饰品栏装备形态: 悬浮、无碰撞、无敌. */
    public void markEquippedInCurios(boolean equipped) {
        // The flag is synced so clients see the same state; passing false restores gravity,
        // physics and vulnerability together.
        this.entityData.set(DATA_EQUIPPED, equipped);
        this.setNoGravity(equipped);
        this.noPhysics = equipped;
        this.setInvulnerable(equipped);
    }

    public boolean isEquippedInCurios() {
        return this.entityData.get(DATA_EQUIPPED);
    }

    /** 装备形态由 SpiritCuriosTicker 按需重建, 不写入存档. */
    @Override
    public boolean shouldBeSaved() {
        // An equipped spirit is never written to the world save, while an unequipped one falls
        // back to the normal rule.
        return !isEquippedInCurios() && super.shouldBeSaved();
    }

    // ==================== 界面预览 ====================

    public void setUiPreviewOnly(boolean previewOnly) {
        this.uiPreviewOnly = previewOnly;
    }

    public void setUiFullyStatic(boolean fullyStatic) {
        this.uiFullyStatic = fullyStatic;
    }

    // ==================== tick ====================

    @Override
    public void tick() {
        super.tick();
        // All following, combat and shoulder placement run only on the server.
        if (level().isClientSide()) return;
        UUID owner = ownerUuid();
        // The owner is looked up in this level only, so an owner who is offline or in another
        // dimension gives null.
        Player ownerPlayer = owner == null ? null : level().getPlayerByUUID(owner);

        // 饰品栏形态: 每 tick 贴在主人肩头
        if (isEquippedInCurios()) {
            // If the owner is not found, the spirit stays where it is, but it still returns, so it
            // neither follows nor fights while equipped.
            if (ownerPlayer instanceof ServerPlayer sp) {
                // The returned array is used as x, y, z in that order.
                double[] p = SpiritCuriosTicker.computeShoulderPos(sp);
                this.setPos(p[0], p[1], p[2]);
                this.setYRot(sp.getYRot());
                this.setYBodyRot(sp.getYRot());
            }
            return;
        }
        // A NoAI spirit skips combat and following, but an equipped one still gets the shoulder
        // update above.
        if (isNoAi()) return;

        // Combat takes priority over following the owner.
        if (combatTarget != null) {
            tickCombat();
            return;
        }
        // 平时跟随主人: 超过 16 格瞬移, 超过 3 格走过去
        if (ownerPlayer != null && ownerPlayer.level() == level() && tickCount % 10 == 0) {
            double d = distanceToSqr(ownerPlayer);
            // Squared distances: 256 is 16 blocks and 9 is 3 blocks. An owner 20 blocks away gives
            // 400, so the spirit snaps to one block off the owner in both x and z.
            if (d > 256.0) {
                this.snapTo(ownerPlayer.getX() + 1, ownerPlayer.getY(), ownerPlayer.getZ() + 1, getYRot(), getXRot());
                this.getNavigation().stop();
            } else if (d > 9.0) {
                this.getNavigation().moveTo(ownerPlayer, 1.0);
            } else {
                // Within 3 blocks the spirit stops rather than pressing up against the owner.
                this.getNavigation().stop();
            }
        }
    }

    /** 追击并近战战斗目标; 目标死亡 / 移除时退出战斗模式. */
    private void tickCombat() {
        BreadSpiritEntity target = combatTarget;
        // A dead or removed target, or one in another dimension, ends combat and clears the
        // target.
        if (!target.isAlive() || target.isRemoved() || target.level() != level()) {
            exitCombatMode();
            return;
        }
        this.getLookControl().setLookAt(target, 30F, 30F);
        // The cooldown also counts down while chasing, so a spirit that reaches its target long
        // after its last swing can strike at once.
        if (attackCooldown > 0) attackCooldown--;
        if (distanceToSqr(target) > ATTACK_RANGE_SQR) {
            // While out of range, the path to the target is recomputed every 5 ticks at 1.2 times
            // speed.
            if (tickCount % 5 == 0) this.getNavigation().moveTo(target, 1.2);
        } else {
            this.getNavigation().stop();
            // Swing, damage and cooldown reset happen together. Setting 20 and counting down one
            // per tick gives exactly one hit every 20 ticks while the target stays in range.
            if (attackCooldown <= 0 && level() instanceof ServerLevel sl) {
                attackCooldown = ATTACK_INTERVAL;
                this.swing(InteractionHand.MAIN_HAND);
                this.doHurtTarget(sl, target);
            }
        }
    }

    // ==================== 交互 ====================

    /**
     * 主人右键: 打开精灵属性界面 (客户端).
     * Shift 或手持作用于精灵的道具 (书 / 药剂 / 挑战券 / 面包球) 时放行, 交给物品的 interactLivingEntity.
     */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // A Shift-click, or a click while holding an item meant for spirits, returns PASS so that
        // the item's own entity interaction can handle it.
        Item held = player.getItemInHand(hand).getItem();
        if (player.isShiftKeyDown()
                || held instanceof SpiritSkillBookItem || held instanceof SpiritPassiveBookItem
                || held instanceof AbstractSpiritUseItem
                || held instanceof BreadBallEmptyItem || held instanceof BreadBallFullItem) {
            return InteractionResult.PASS;
        }
        // A null ownerUuid never equals a player's UUID, so NPCs and ownerless previews never open
        // the screen.
        if (!player.getUUID().equals(ownerUuid())) return InteractionResult.PASS;
        // The screen opens only on the client, while both sides return SUCCESS so they agree the
        // click was used.
        if (player.level().isClientSide()) openStatsScreenOnClient();
        return InteractionResult.SUCCESS;
    }

    /** 客户端反射调 {@code SpiritClientHooks#openSpiritStatsScreen()}。 */
    private static void openStatsScreenOnClient() {
        // The hook class is looked up by name, so this class holds no direct reference to it; any
        // failure, including a missing class or method, is rethrown as a RuntimeException.
        try {
            Class<?> hooks = Class.forName("com.pribevik.bakeries_sim.client.hooks.SpiritClientHooks");
            hooks.getMethod("openSpiritStatsScreen").invoke(null);
        } catch (Throwable t) {
            throw new RuntimeException("[bakeries_sim] Failed to open SpiritStatsScreen via reflection", t);
        }
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Distance never causes this spirit to despawn.
        return false;
    }

    // ==================== GeckoLib ====================

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller blends over 5 ticks. Fully static previews stop, preview-only spirits
        // always idle, and any other spirit walks while moving.
        controllers.add(new AnimationController<>("main_ctrl", 5, s -> {
            if (uiFullyStatic) return PlayState.STOP;
            return s.setAndContinue(!uiPreviewOnly && s.isMoving() ? WALK : IDLE);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // ==================== NBT 持久化 ====================

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        UUID owner = ownerUuid();
        // Only a present owner is written; on load a missing key reads as the empty string, which
        // means no owner.
        if (owner != null) out.putString(KEY_OWNER, owner.toString());
        out.putString(KEY_SKIN, skinId());
        out.putBoolean(KEY_NPC, npc);
        if (npcOwnerUuid != null) out.putString(KEY_NPC_OWNER, npcOwnerUuid.toString());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        // Missing keys fall back to no owner, the default skin, npc=false and no NPC owner,
        // matching a freshly constructed spirit.
        this.entityData.set(DATA_OWNER, in.getStringOr(KEY_OWNER, ""));
        setSpiritSkin(in.getStringOr(KEY_SKIN, DEFAULT_SKIN));
        this.npc = in.getBooleanOr(KEY_NPC, false);
        String npcOwner = in.getStringOr(KEY_NPC_OWNER, "");
        this.npcOwnerUuid = npcOwner.isEmpty() ? null : UUID.fromString(npcOwner);
    }
}
