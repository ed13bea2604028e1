/*
 * Carries a skill from caster to target as a thrown entity driven by the server. SkillCastHandler
 * builds it with the caster, skill and level, sets its position, calls shootTowards and adds it to
 * the level. Each tick it trails element particles, and it is discarded after 40 ticks. Hitting a
 * BreadSpiritEntity marks the caster's skill in PendingPhysicalSkill for 5 ticks and deals 1 magic
 * damage, while hitting a block just ends it. The skill travels as a synced enum ordinal and the
 * caster as an entity id.
 */
package com.pribevik.bakeries_sim.pve.battle;

import com.pribevik.bakeries_sim.registry.ModEntityTypes;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkill;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 特殊技能粒子弹丸 —— 从施法者发射，飞向目标精灵。
 *
 * <p>命中精灵时：
 * <ul>
 *   <li>调用 {@link PendingPhysicalSkill#mark} 标记施法者的技能命中（短窗口）</li>
 *   <li>对目标造成 1 点间接魔法伤害</li>
 * </ul>
 *
 * <p>飞行期间每 tick 由服务端发送元素粒子。
 */
public class SkillProjectile extends ThrowableProjectile {

    /** 技能 ordinal，同步数据，用于取技能的元素粒子。 */
    private static final EntityDataAccessor<Integer> DATA_SKILL_ORDINAL =
            SynchedEntityData.defineId(SkillProjectile.class, EntityDataSerializers.INT);

    /** 施法者 bread spirit entity ID（命中后用于识别发射者） */
    private int ownerSpiritId = -1;
    /**
     * Clamped to at least 1 in the factory constructor and passed unchanged to the hit mark.
     */
    private int skillLevelSnapshot = 1;

    /**
     * Built this way, the owner id stays -1, the level stays 1 and the synced ordinal keeps its
     * default of 0, so skill() yields the first SpiritSkill constant.
     */
    public SkillProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    /** 工厂构造：发射者 + 技能 + 等级。 */
    public SkillProjectile(Level level, BreadSpiritEntity caster, SpiritSkill skill, int skillLevel) {
        super(ModEntityTypes.SKILL_PROJECTILE.get(), level);
        this.setOwner(caster);
        // getId is the level's runtime entity id, which onHitEntity uses to look the caster up
        // again.
        this.ownerSpiritId = caster.getId();
        this.skillLevelSnapshot = Math.max(1, skillLevel);
        // Storing the ordinal ties skill() to the order of SpiritSkill's constants.
        this.entityData.set(DATA_SKILL_ORDINAL, skill.ordinal());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_SKILL_ORDINAL, 0);
    }

    private SpiritSkill skill() {
        SpiritSkill[] all = SpiritSkill.values();
        int ord = this.entityData.get(DATA_SKILL_ORDINAL);
        // An out-of-range ordinal falls back to KNEAD_CHARGE instead of throwing.
        if (ord < 0 || ord >= all.length) return SpiritSkill.KNEAD_CHARGE;
        return all[ord];
    }

    /**
     * 设定飞行方向——从弹丸位置到目标中心，给初始速度。
     */
    public void shootTowards(BreadSpiritEntity target) {
        if (target == null) return;
        // Aims at the target's mid-height from wherever the projectile already sits, so setPos
        // must be called first.
        Vec3 targetCenter = target.position().add(0, target.getBbHeight() * 0.5, 0);
        Vec3 dir = targetCenter.subtract(this.position()).normalize();
        // 每 tick 移动 1.2 格
        this.setDeltaMovement(dir.scale(1.2));
    }

    @Override
    public void tick() {
        super.tick();
        // 投射物粒子（元素色粒子，server-side 发送让所有客户端看到）
        if (this.level() instanceof ServerLevel svl) {
            svl.sendParticles(
                    SkillCastHandler.elementParticle(skill().element()),
                    this.getX(), this.getY(), this.getZ(),
                    3, 0.05, 0.05, 0.05, 0.02);
        }
        // 飞行超时 —— 40 tick (2 秒) 不命中就销毁
        if (this.tickCount > 40) {
            // The check is tickCount above 40, so a projectile that hits nothing is removed on its
            // 41st tick.
            this.discard();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (this.level().isClientSide()) return;
        // Nothing is discarded here, so after a non-spirit hit the projectile lives on until it
        // times out or hits a block.
        if (!(result.getEntity() instanceof BreadSpiritEntity target)) {
            // 命中非精灵实体 —— 不处理
            return;
        }
        // 解析发射者精灵
        Entity ownerEntity = this.level().getEntity(ownerSpiritId);
        // If the caster is gone or is no longer a spirit, the projectile ends with no mark and no
        // damage.
        if (!(ownerEntity instanceof BreadSpiritEntity caster)) {
            this.discard();
            return;
        }
        // 标记技能命中
        long durationEnd = this.level().getGameTime() + 5L; // 5 tick 窗口
        // The hit window is 5 ticks of game time, much shorter than the 40 ticks castPhysical
        // gives.
        PendingPhysicalSkill.mark(caster.getId(), skill(), skillLevelSnapshot, durationEnd);

        // 对目标造成 1 点间接魔法伤害
        target.hurt(this.damageSources().indirectMagic(this, caster), 1.0f);

        // 命中粒子（元素色散开）
        if (this.level() instanceof ServerLevel svl) {
            svl.sendParticles(
                    SkillCastHandler.elementParticle(skill().element()),
                    this.getX(), this.getY(), this.getZ(),
                    20, 0.3, 0.3, 0.3, 0.15);
        }
        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        // 撞墙/地面消失 —— 粒子收尾
        if (this.level() instanceof ServerLevel svl) {
            svl.sendParticles(
                    SkillCastHandler.elementParticle(skill().element()),
                    this.getX(), this.getY(), this.getZ(),
                    10, 0.2, 0.2, 0.2, 0.05);
        }
        // Unlike onHitEntity, there is no client-side check here; only the particles are limited
        // to the server.
        this.discard();
    }
}
