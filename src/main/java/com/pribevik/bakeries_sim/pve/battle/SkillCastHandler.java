/*
 * Runs one side of a real-time spirit battle through a two-stage skill cast. tryCastSkill is
 * called per tick for the player or NPC side: it picks a usable skill with pickSkillSmart, pays
 * its MP and marks its cooldown at once, then stores the skill, start tick and level in the
 * session's BattleState. On later calls it shows the charge vortex until PRECAST_TICKS have
 * passed. Then executeSkill dispatches by SkillKind to physical marking, projectiles, healing,
 * absorption shields or timed buffs. The per-side pending fields are shared state and must be
 * cleared after execution, or the skill would fire again on every later call.
 */
package com.pribevik.bakeries_sim.pve.battle;

import com.pribevik.bakeries_sim.pve.challenge.RealTimeBattleTicker;
import com.pribevik.bakeries_sim.spirit.data.SpiritElement;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkill;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;

public final class SkillCastHandler {

    /**
     * 预蓄力时长（tick）—— 选定技能到技能实际发动的延迟。
     * 20 tick = 1 秒；15 tick = 0.75 秒。
     * 这段时间里：施法者头顶显示「蓄力中...」，身边持续旋转元素粒子。
     */
    public static final long PRECAST_TICKS = 15;


    /**
     * Each call advances at most one stage for one side: the freeze check, then a running charge,
     * then a new pick. A skill picked in this call therefore cannot also fire in it. A finished
     * battle, a null state, or a missing or dead spirit on either side stops it early.
     */
    public static void tryCastSkill(RealTimeBattleTicker.BattleSession session,
                                       boolean isPlayer, ServerLevel level, long now) {
        if (session == null || session.state == null) return;
        if (session.state.finished) return;

        BreadSpiritEntity caster = isPlayer ? session.playerSpirit : session.npcEntity;
        BreadSpiritEntity target = isPlayer ? session.npcEntity : session.playerSpirit;
        if (caster == null || target == null) return;
        if (!caster.isAlive() || !target.isAlive()) return;

        // 冰冻：本 tick 跳过施法（不开始新蓄力，已有的蓄力暂停推进）
        List<BattleDebuff> myDebuffs = isPlayer ? session.state.playerDebuffs : session.state.npcDebuffs;
        // While frozen, the method returns before the charge check, so no new charge starts and a
        // pending skill cannot fire; the stored start tick is left as it is.
        if (BattleDebuff.has(myDebuffs, BattleDebuff.Type.FREEZE)) {
            // Snowflakes appear only on ticks divisible by 5, such as 100, 105 and 110, to thin
            // out the effect.
            if (now % 5 == 0) {
                level.sendParticles(ParticleTypes.SNOWFLAKE, caster.getX(), caster.getY() + caster.getBbHeight() * 0.8,
                        caster.getZ(), 4, 0.3, 0.3, 0.3, 0.02);
            }
            return;
        }

        // === 阶段 1：如果正在蓄力，等待结束 ===
        long castStart = isPlayer ? session.state.playerCastStartTick : session.state.npcCastStartTick;
        SpiritSkill pendingCast = isPlayer ? session.state.playerPendingCast : session.state.npcPendingCast;
        // Both conditions must hold; a start tick of -1 and a null pending skill are the idle
        // markers written after execution.
        if (pendingCast != null && castStart >= 0) {
            long elapsed = now - castStart;
            // Example: a charge started at tick 1000, so calls at 1000 to 1014 keep charging and
            // the call at 1015 (elapsed 15) executes.
            if (elapsed < PRECAST_TICKS) {
                // 还在蓄力——跟随式粒子旋涡
                spawnPrecastVortex(level, caster, pendingCast.element());
                return;
            }
            // === 阶段 2：蓄力结束，发动技能 ===
            // 等级快照：使用开始蓄力时锁定的等级
            int pendingLv = isPlayer ? session.state.playerPendingCastLevel : session.state.npcPendingCastLevel;
            // Execution comes before the clear below, and that clear is what stops the same skill
            // from firing again on each later call once elapsed passes 15.
            executeSkill(session, isPlayer, caster, target, pendingCast, pendingLv, level, now);
            // 清除蓄力状态
            if (isPlayer) { session.state.playerCastStartTick = -1; session.state.playerPendingCast = null; }
            else          { session.state.npcCastStartTick = -1;    session.state.npcPendingCast = null; }
            return;
        }

        // === 阶段 0：决定要不要开始蓄力 ===
        SpiritSkill s1 = isPlayer ? session.state.playerSkill1 : session.state.npcSkill1;
        SpiritSkill s2 = isPlayer ? session.state.playerSkill2 : session.state.npcSkill2;
        int mp = isPlayer ? session.state.playerMp : session.state.npcMp;
        // Returns null when no skill slot is filled, affordable and off cooldown; in that case
        // nothing is spent and no charge starts.
        SpiritSkill pick = pickSkillSmart(session, isPlayer, caster, s1, s2, mp, now);
        if (pick == null) return;

        // 算技能等级（玩家读 spiritData.loadout()；其余默认 1）
        int skillLevel = 1;
        if (isPlayer && session.spiritData != null) {
            // Only the player side reads a level from the loadout, and a result below 1 keeps the
            // default of 1. NPC casts always use level 1.
            int lv = session.spiritData.loadout().getSkillLevel(pick);
            if (lv >= 1) skillLevel = lv;
        }

        // 扣 MP + 标记 CD
        if (isPlayer) session.state.playerMp -= pick.mpCost();
        else session.state.npcMp -= pick.mpCost();
        // MP and cooldown are taken when the charge starts, not when the skill fires, so they are
        // already spent during the PRECAST_TICKS wait.
        SkillCooldownTracker.markUsed(caster.getId(), pick, now);

        // 进入预蓄力状态
        if (isPlayer) {
            session.state.playerCastStartTick = now;
            session.state.playerPendingCast = pick;
            session.state.playerPendingCastLevel = skillLevel;
        } else {
            session.state.npcCastStartTick = now;
            session.state.npcPendingCast = pick;
            session.state.npcPendingCastLevel = skillLevel;
        }

        // 头顶显示「蓄力中」+ 真实技能名 + 元素颜色
        String colorPrefix = elementColor(pick.element());
        PveBattleSimulator.spawnCustomTextArmorStand(level, caster,
                colorPrefix + "§l" + pick.displayName() + "§b 蓄力中...");
        // 起手粒子旋涡（胸腔，施法者包围）
        spawnPrecastVortex(level, caster, pick.element());
    }

    /**
     * 发动技能 —— 由预蓄力结束时调用，按 SkillKind 分发到各类型的实装。
     * 等级使用开始蓄力时锁定的快照。
     */
    private static void executeSkill(RealTimeBattleTicker.BattleSession session,
                                       boolean isPlayer, BreadSpiritEntity caster, BreadSpiritEntity target,
                                       SpiritSkill pick, int skillLevel, ServerLevel level, long now) {
        // 头顶文字（替换"蓄力中"）
        String colorPrefix = elementColor(pick.element());
        // The level tag is shown only above level 1, so a level-1 cast reads just the name
        // followed by "！".
        String lvSuffix = skillLevel > 1 ? " §7Lv." + skillLevel : "";
        PveBattleSimulator.spawnCustomTextArmorStand(level, caster,
                colorPrefix + "§l" + pick.displayName() + "！" + lvSuffix);
        // 战斗日志
        String casterName = isPlayer ? session.state.playerName : session.state.npcName;
        session.state.log.add("  " + casterName + " 施放【" + pick.displayName() + (skillLevel > 1 ? " Lv." + skillLevel : "") + "】！");
        // 起手粒子（施法者包围）
        spawnCastParticles(level, caster, pick.element());

        // === 按 SkillKind 分发到每种类型的独立实装 ===
        switch (pick.kind()) {
            // Only PHYSICAL receives now, because it sets an expiry window. The other kinds act at
            // once or spawn projectiles that carry their own timing.
            case PHYSICAL -> castPhysical(caster, pick, skillLevel, level, now);
            case SPECIAL -> castSpecial(caster, target, pick, skillLevel, level);
            case HEAL -> castHeal(session, isPlayer, caster, pick, skillLevel, level);
            case SHIELD -> castShield(session, isPlayer, caster, pick, skillLevel, level, now);
            case BUFF -> castBuff(session, isPlayer, pick, skillLevel, level, caster, now);
            case MULTI_HIT -> castMultiHit(caster, target, pick, skillLevel, level);
        }
    }

    // ============================================================
    // 各 SkillKind 的独立实装
    // ============================================================

    /**
     * 物理技能：标记 PendingPhysicalSkill，在窗口期内由攻击结算处理技能效果。
     */
    private static void castPhysical(BreadSpiritEntity caster, SpiritSkill skill, int skillLevel,
                                       ServerLevel level, long now) {
        // 持续窗口：40 tick = 2 秒
        PendingPhysicalSkill.mark(caster.getId(), skill, skillLevel, now + 40);
    }

    /**
     * 特殊技能：向目标发射一颗技能弹丸，命中目标触发效果。
     */
    private static void castSpecial(BreadSpiritEntity caster, BreadSpiritEntity target,
                                      SpiritSkill skill, int skillLevel, ServerLevel level) {
        // The projectile carries the skill and level itself, so its later hit can mark the skill
        // without reading session state.
        SkillProjectile proj = new SkillProjectile(level, caster, skill, skillLevel);
        // 起点：精灵 3/4 身高处
        proj.setPos(caster.getX(), caster.getY() + caster.getBbHeight() * 0.75, caster.getZ());
        // The position must be set before shootTowards, because the direction is computed from the
        // projectile's current position to the target's mid-height.
        proj.shootTowards(target);
        level.addFreshEntity(proj);
    }

    /**
     * 治疗技能：立即给自己加血（加算，不超 maxHp）。
     * 等级缩放：基础 20% maxHp，每升 1 级 +3%（5 级 32%）。
     * 同时同步 BattleState 中的 HP。
     */
    private static void castHeal(RealTimeBattleTicker.BattleSession session, boolean isPlayer,
                                   BreadSpiritEntity caster, SpiritSkill skill, int skillLevel,
                                   ServerLevel level) {
        float maxHp = caster.getMaxHealth();
        // The 20% base grows by 15% of itself per level above 1. Example: maxHp 100 at level 3
        // gives 0.20 × 1.30 = 26 HP.
        float healPct = 0.20f * (1f + (skillLevel - 1) * 0.15f); // 20% / 23% / 26% / 29% / 32%
        float healAmount = maxHp * healPct;
        caster.heal(healAmount);
        // 同步到 BattleState
        if (isPlayer) {
            // The BattleState copy is updated separately from the entity, with the amount
            // truncated to a whole number and the total capped at maxHp.
            session.state.playerHp = Math.min(session.state.playerHp + (long) healAmount, (long) maxHp);
        } else {
            session.state.npcHp = Math.min(session.state.npcHp + (long) healAmount, (long) maxHp);
        }
        PveBattleSimulator.spawnCustomTextArmorStand(level, caster, "§a+" + (int) healAmount + " HP");
        level.sendParticles(ParticleTypes.HEART, caster.getX(), caster.getY() + caster.getBbHeight() * 0.5,
                caster.getZ(), 8, 0.3, 0.5, 0.3, 0.05);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, caster.getX(), caster.getY() + caster.getBbHeight() * 0.5,
                caster.getZ(), 30, 0.5, 0.5, 0.5, 0.1);
        String casterName = isPlayer ? session.state.playerName : session.state.npcName;
        session.state.log.add("    " + casterName + " 恢复 " + (int) healAmount + " HP！");
    }

    /**
     * 护盾技能：使用 Minecraft 原生 absorption 机制。
     * 等级缩放：基础 40% maxHp，每升 1 级 +4%（5 级 56%）。
     */
    private static void castShield(RealTimeBattleTicker.BattleSession session, boolean isPlayer,
                                     BreadSpiritEntity caster, SpiritSkill skill, int skillLevel,
                                     ServerLevel level, long now) {
        float maxHp = caster.getMaxHealth();
        // The 40% base grows by 10% of itself per level. Example: maxHp 100 at level 1 gives 40
        // points; a second cast reaches 80, and a third is capped at 100.
        float shieldPct = 0.40f * (1f + (skillLevel - 1) * 0.10f); // 40% / 44% / 48% / 52% / 56%
        float shieldAmount = maxHp * shieldPct;
        // Minecraft absorption：累加（多次施放叠加），但不超过 maxHp
        float curAbsorb = caster.getAbsorptionAmount();
        caster.setAbsorptionAmount(Math.min(curAbsorb + shieldAmount, maxHp));
        PveBattleSimulator.spawnCustomTextArmorStand(level, caster, "§b+护盾 " + (int) shieldAmount);
        // 光环粒子（短暂可见）
        level.sendParticles(ParticleTypes.END_ROD, caster.getX(), caster.getY() + caster.getBbHeight() * 0.5,
                caster.getZ(), 40, 0.6, 0.8, 0.6, 0.05);
        String casterName = isPlayer ? session.state.playerName : session.state.npcName;
        session.state.log.add("    " + casterName + " 获得 " + (int) shieldAmount + " 点护盾（持续 8s）！");
    }

    /**
     * 增益技能：按技能名哈希选一种增益 buff（攻/防/速）。
     * 等级缩放持续时间：基础 10s，每升 1 级 +1s（5 级 14s）。
     */
    private static void castBuff(RealTimeBattleTicker.BattleSession session, boolean isPlayer,
                                   SpiritSkill skill, int skillLevel, ServerLevel level,
                                   BreadSpiritEntity caster, long now) {
        // Adds 20 ticks per level above 1 to a 200-tick base. Example: level 3 gives 240 ticks,
        // which the log shows as 12s.
        long duration = 200L + (skillLevel - 1) * 20L; // 10s / 11s / 12s / 13s / 14s ticks
        List<BattleDebuff> buffs = isPlayer ? session.state.playerDebuffs : session.state.npcDebuffs;
        // 按技能名哈希选 ATK / DEF / SPD，同一技能每次结果相同
        int pick = Math.abs(skill.name().hashCode()) % 3;
        BattleDebuff.Type bt;
        String label;
        switch (pick) {
            case 0 -> { bt = BattleDebuff.Type.BUFF_ATK; label = "§c攻击 +30%"; }
            case 1 -> { bt = BattleDebuff.Type.BUFF_DEF; label = "§9防御 +30%"; }
            default -> { bt = BattleDebuff.Type.BUFF_SPD; label = "§e速度 +30%"; }
        }
        // Buffs go into the same per-side list as debuffs, which is the list the freeze check and
        // pickSkillSmart read.
        BattleDebuff.apply(buffs, bt, duration, now, skill.element());
        // 头顶文字
        PveBattleSimulator.spawnCustomTextArmorStand(level, caster, label);
        // 环绕光环粒子（使用元素粒子色）
        level.sendParticles(SkillCastHandler.elementParticle(skill.element()),
                caster.getX(), caster.getY() + caster.getBbHeight() * 0.5, caster.getZ(),
                50, 0.5, 1.0, 0.5, 0.08);
        String casterName = isPlayer ? session.state.playerName : session.state.npcName;
        // duration / 20 is integer division, so the log always shows whole seconds.
        session.state.log.add("    " + casterName + " 获得增益（" + label + "，持续 " + duration / 20 + "s）！");
    }

    /**
     * 多段技能：连续发射 3 颗投射物，每颗命中时各自标记一次技能效果。
     */
    private static void castMultiHit(BreadSpiritEntity caster, BreadSpiritEntity target,
                                       SpiritSkill skill, int skillLevel, ServerLevel level) {
        // Three separate projectiles are spawned in the same tick, and each resolves its own hit
        // and its own mark.
        for (int i = 0; i < 3; i++) {
            SkillProjectile proj = new SkillProjectile(level, caster, skill, skillLevel);
            // 三颗分散在精灵上下三段，避免重叠
            double yOffset = caster.getBbHeight() * (0.5 + i * 0.15); // 50% / 65% / 80%
            proj.setPos(caster.getX(), caster.getY() + yOffset, caster.getZ());
            proj.shootTowards(target);
            level.addFreshEntity(proj);
        }
    }

    // ============================================================
    // 元素 → 视觉颜色（聊天/文字）
    // ============================================================

    public static String elementColor(SpiritElement e) {
        // The switch has no default branch, so it must list every SpiritElement constant to
        // compile. WHEAT and CHEESE share one color code, and CARAMEL and PASTRY share another.
        return switch (e) {
            case WHEAT -> "§e";   // 金黄
            case CREAM -> "§f";   // 雪白
            case CARAMEL -> "§6"; // 褐黄
            case JAM -> "§c";     // 红
            case COCOA -> "§8";   // 暗灰
            case COFFEE -> "§7";  // 灰
            case CHEESE -> "§e";  // 暖黄
            case PASTRY -> "§6";  // 金
        };
    }

    // ============================================================
    // 元素 → 粒子（每元素独特的视觉语言）
    // 使用纯装饰 SimpleParticleType
    // ============================================================

    public static SimpleParticleType elementParticle(SpiritElement el) {
        // An exhaustive switch like elementColor's; this mapping also drives projectile trails,
        // hit bursts and buff auras.
        return switch (el) {
            case WHEAT -> ParticleTypes.END_ROD;        // 高亮
            case CREAM -> ParticleTypes.CLOUD;          // 白色云
            case CARAMEL -> ParticleTypes.FLAME;        // 焦糖
            case JAM -> ParticleTypes.DUST_PLUME;       // 灰烬
            case COCOA -> ParticleTypes.SMOKE;          // 可可灰
            case COFFEE -> ParticleTypes.ENCHANT;       // 魔法
            case CHEESE -> ParticleTypes.HAPPY_VILLAGER;// 绿点
            case PASTRY -> ParticleTypes.CRIT;          // 暴击
        };
    }

    /**
     * 蓄力期的旋转粒子环——在胸腔高度围绕施法者转动。
     * 每 tick 调用一次，产生微动画感。
     */
    public static void spawnPrecastVortex(ServerLevel level, BreadSpiritEntity caster, SpiritElement el) {
        double cx = caster.getX();
        double cy = caster.getY() + caster.getBbHeight() * 0.5;
        double cz = caster.getZ();
        // Uses the level's game time rather than the battle's now, so the ring turns in step with
        // the world clock.
        long tick = level.getGameTime();
        // 围绕 8 个角度，每个角度发射 1 颗粒子
        for (int i = 0; i < 8; i++) {
            // Eight points 45 degrees apart turn 0.3 radians per game tick. Example: at tick 10
            // the first point sits at 3.0 radians.
            double angle = tick * 0.3 + i * (Math.PI / 4);
            double r = 0.6;
            double dx = Math.cos(angle) * r;
            double dz = Math.sin(angle) * r;
            // A count of 1 with a tiny spread keeps each particle close to its point on the ring.
            level.sendParticles(elementParticle(el), cx + dx, cy, cz + dz, 1, 0.02, 0.02, 0.02, 0.01);
        }
    }

    /** 发动时的爆发粒子（施法者包围）。 */
    public static void spawnCastParticles(ServerLevel level, BreadSpiritEntity caster, SpiritElement el) {
        // The release burst uses 60 particles with a wide spread and higher speed, so it stands
        // apart from the 8-particle charge ring.
        level.sendParticles(elementParticle(el),
                caster.getX(), caster.getY() + caster.getBbHeight() * 0.5, caster.getZ(),
                60, 0.6, 0.8, 0.6, 0.18);
    }

    /**
     * Same burst shape, centered at the victim's mid-height, with 40 particles at speed 0.2.
     */
    public static void spawnHitParticles(ServerLevel level, BreadSpiritEntity victim, SpiritElement el) {
        level.sendParticles(elementParticle(el),
                victim.getX(), victim.getY() + victim.getBbHeight() * 0.5, victim.getZ(),
                40, 0.4, 0.5, 0.4, 0.2);
    }

    /**
     * All members are static, and the private constructor prevents instances.
     */
    private SkillCastHandler() {}

    /**
     * 智能技能决策：
     * - HP < 50% → 用治疗
     * - 当前没护盾且有护盾技能 → 用护盾
     * - 当前没增益 buff 且有增益技能 → 用增益
     * - 否则优先攻击类技能（物理/特殊/多段），再兜底第一个可用
     */
    private static SpiritSkill pickSkillSmart(RealTimeBattleTicker.BattleSession session,
                                                  boolean isPlayer, BreadSpiritEntity caster,
                                                  SpiritSkill s1, SpiritSkill s2, int mp, long now) {
        List<SpiritSkill> avail = new ArrayList<>(2);
        // Slot 1 is added before slot 2, so when both skills match a rule below, the slot-1 skill
        // wins.
        if (s1 != null && mp >= s1.mpCost() && SkillCooldownTracker.isReady(caster.getId(), s1, now)) avail.add(s1);
        if (s2 != null && mp >= s2.mpCost() && SkillCooldownTracker.isReady(caster.getId(), s2, now)) avail.add(s2);
        if (avail.isEmpty()) return null;

        // 规则 1：HP < 50% → 治疗
        float hpPct = caster.getHealth() / caster.getMaxHealth();
        // The test is strictly below half: 49 of 100 picks a heal, while 50 of 100 does not.
        if (hpPct < 0.5f) {
            for (SpiritSkill sk : avail) {
                if (sk.kind() == SpiritSkill.SkillKind.HEAL) return sk;
            }
        }
        // 规则 2：当前无护盾 → 护盾
        if (caster.getAbsorptionAmount() < 1.0f) {
            for (SpiritSkill sk : avail) {
                if (sk.kind() == SpiritSkill.SkillKind.SHIELD) return sk;
            }
        }
        // 规则 3：当前无任何增益 → 增益
        List<BattleDebuff> buffs = isPlayer ? session.state.playerDebuffs : session.state.npcDebuffs;
        // Only the three buff types count, so a FREEZE entry alone does not block a buff cast.
        boolean hasAnyBuff = BattleDebuff.has(buffs, BattleDebuff.Type.BUFF_ATK)
                || BattleDebuff.has(buffs, BattleDebuff.Type.BUFF_DEF)
                || BattleDebuff.has(buffs, BattleDebuff.Type.BUFF_SPD);
        if (!hasAnyBuff) {
            for (SpiritSkill sk : avail) {
                if (sk.kind() == SpiritSkill.SkillKind.BUFF) return sk;
            }
        }
        // 规则 4：优先攻击类技能
        for (SpiritSkill sk : avail) {
            if (sk.kind() == SpiritSkill.SkillKind.PHYSICAL
                    || sk.kind() == SpiritSkill.SkillKind.SPECIAL
                    || sk.kind() == SpiritSkill.SkillKind.MULTI_HIT) return sk;
        }
        // 兜底：第一个可用
        return avail.get(0);
    }
}
