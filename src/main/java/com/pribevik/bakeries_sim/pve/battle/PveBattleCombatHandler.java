/*
 * Reworks the damage of a hit from one bread spirit on another inside a live real-time battle
 * session. The simulator's roll replaces the vanilla amount, and a queued skill and buff/debuff
 * multipliers then adjust it. The session's shared battle state supplies stats, elements, skills,
 * debuff lists, names and the log, and each of these is picked by whether the attacker is the
 * session's player spirit. A dodge or a paralysis roll cancels the hit and logs it. A landed hit
 * sets the event amount, spawns a damage marker, logs the line and only then tries the elemental
 * debuff.
 */
package com.pribevik.bakeries_sim.pve.battle;

import com.pribevik.bakeries_sim.pve.challenge.RealTimeBattleTicker;
import com.pribevik.bakeries_sim.spirit.data.SpiritElement;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkill;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;
import com.pribevik.bakeries_sim.spirit.stats.SpiritStats;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * 精灵攻击实际命中时的属性相克 + 待命技能 + Debuff 检查
 *
 * 流程（LivingIncomingDamageEvent）：
 *   - attacker 是 BreadSpiritEntity 且 victim 也是 BreadSpiritEntity，且属于同一场战斗
 *   - 战斗已结束则取消本次伤害
 *   - 用 PveBattleSimulator.computeAttackDamage 计算属性相克 / 暴击 / 闪避
 *   - 取出 attacker 上次施放的"待命技能"（PendingPhysicalSkill）→ 按技能 power 提高伤害
 *   - 麻痹检查（麻痹则本次取消）
 *   - 攻防 buff/debuff 修正后写入最终伤害
 *   - 按攻击方元素尝试赋予 Debuff
 */
public final class PveBattleCombatHandler {

    /**
     * Holds only static handlers, so it is never instantiated.
     */
    private PveBattleCombatHandler() {}

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        var src = event.getSource();
        // The source's causing entity is used, and anything that is not a spirit leaves the event
        // untouched.
        Entity attacker = src.getEntity();
        LivingEntity victim = event.getEntity();

        // ===== 1) PvP：精灵 vs 精灵 =====
        if (!(attacker instanceof BreadSpiritEntity attackerSpirit)) return;
        if (!(victim instanceof BreadSpiritEntity victimSpirit)) return;

        RealTimeBattleTicker.BattleSession session = RealTimeBattleTicker.findSessionForEntities(attackerSpirit, victimSpirit);
        // Spirits that share no session take normal, unmodified damage.
        if (session == null) return;
        // A missing or finished battle state cancels the hit, so no damage lands after the battle
        // ends.
        if (session.state == null || session.state.finished) {
            event.setCanceled(true);
            return;
        }
        var level = victim.level();
        // Off the server the event is left as is, and the ServerLevel casts below rely on this
        // return.
        if (!(level instanceof ServerLevel)) return;

        // This is an identity check, so any attacker other than the session's player spirit is
        // treated as the NPC side.
        boolean attackerIsPlayer = (attackerSpirit == session.playerSpirit);
        SpiritStats attackerStats = attackerIsPlayer ? session.state.playerStats : session.state.npcStats;
        SpiritStats victimStats   = attackerIsPlayer ? session.state.npcStats    : session.state.playerStats;
        SpiritElement attackerEl = attackerIsPlayer ? session.state.playerElement : session.state.npcElement;
        SpiritElement victimEl   = attackerIsPlayer ? session.state.npcElement     : session.state.playerElement;

        SpiritSkill s1 = attackerIsPlayer ? session.state.playerSkill1 : session.state.npcSkill1;
        SpiritSkill s2 = attackerIsPlayer ? session.state.playerSkill2 : session.state.npcSkill2;
        // The result array is read as [0] rolled damage, [1] crit flag (1 means crit) and [2]
        // dodge flag (1 means dodged).
        int[] dmg = PveBattleSimulator.computeAttackDamage(attackerStats, attackerEl, victimStats, victimEl, s1, s2);

        long now = level.getGameTime();
        // 读取待命信息（含等级），读后清空
        PendingPhysicalSkill.Entry pendingEntry = PendingPhysicalSkill.consumeEntryOnHit(attackerSpirit.getId(), now);
        SpiritSkill pendingSkill = pendingEntry == null ? null : pendingEntry.skill();
        // Level 1 is the default, so the log omits the " Lv." suffix when no entry exists.
        int pendingLv = pendingEntry == null ? 1 : pendingEntry.skillLevel();

        // 闪避
        if (dmg[2] == 1) {
            event.setCanceled(true);
            // A zero-damage marker is spawned with the dodge flag set in place of a number.
            PveBattleSimulator.spawnDamageArmorStand((ServerLevel) level, victim, 0, false, true, false);
            String attackerName = attackerIsPlayer ? session.state.playerName : session.state.npcName;
            String victimName   = attackerIsPlayer ? session.state.npcName : session.state.playerName;
            if (pendingSkill != null) {
                session.state.log.add("  " + attackerName + " 施放【" + pendingSkill.displayName()
                        + (pendingLv > 1 ? " Lv." + pendingLv : "") + "】被 " + victimName + " 闪避了！");
            } else {
                session.state.log.add("  " + attackerName + " 攻击！被 " + victimName + " 闪避了");
            }
            return;
        }

        // 命中：以最终伤害替换原生伤害
        int finalDmg = dmg[0];

        // ===== 待命技能：将技能注入伤害，power 按等级线性提升 =====
        if (pendingSkill != null) {
            // 等级修正：每级 +10%
            double powerMult = 1.0 + (pendingLv - 1) * 0.1;
            double finalPower = pendingSkill.power() * powerMult;
            // With power 50 at level 3 the multiplier is 1.2 and the final power is 60, so a base
            // of 20 becomes 20 × 1.6 = 32. The cast truncates, and the result is never below 1.
            finalDmg = (int) Math.max(1, finalDmg * (1.0 + finalPower / 100.0));
            SkillCastHandler.spawnHitParticles((ServerLevel) level,
                    victimSpirit,
                    pendingSkill.element());
        }

        // ===== 麻痹检查（50% 概率跳过本次） =====
        List<BattleDebuff> attackerBuffs = attackerIsPlayer ? session.state.playerDebuffs : session.state.npcDebuffs;
        List<BattleDebuff> victimBuffs   = attackerIsPlayer ? session.state.npcDebuffs    : session.state.playerDebuffs;
        // Paralysis is rolled only after the dodge check, and a stop here cancels the hit and
        // skips both the damage log and the elemental debuff.
        if (BattleDebuff.has(attackerBuffs, BattleDebuff.Type.PARALYZE) && Math.random() < 0.5) {
            event.setCanceled(true);
            PveBattleSimulator.spawnCustomTextArmorStand((ServerLevel) level, attackerSpirit, "§e麻痹！");
            String attackerName = attackerIsPlayer ? session.state.playerName : session.state.npcName;
            session.state.log.add("  " + attackerName + " 被麻痹停手了！");
            return;
        }

        // ===== 攻防 buff/debuff 修正 =====
        double atkMult = 1.0;
        if (BattleDebuff.has(attackerBuffs, BattleDebuff.Type.BUFF_ATK)) atkMult *= 1.3;
        if (BattleDebuff.has(attackerBuffs, BattleDebuff.Type.WEAKEN))   atkMult *= 0.75;
        double defMult = 1.0;
        if (BattleDebuff.has(victimBuffs, BattleDebuff.Type.BUFF_DEF))    defMult *= 1.3;
        if (BattleDebuff.has(victimBuffs, BattleDebuff.Type.CORRODE))     defMult *= 0.7;
        // Damage is divided by the defence multiplier, so CORRODE raises damage taken. For
        // example, base 40 with BUFF_ATK and WEAKEN (0.975) against CORRODE (0.7) gives 40 × 0.975
        // / 0.7 ≈ 55.7, which truncates to 55.
        finalDmg = (int) Math.max(1, finalDmg * atkMult / defMult);
        // This overwrites the event's incoming amount, so the vanilla damage value is discarded.
        event.setAmount(finalDmg);

        PveBattleSimulator.spawnDamageArmorStand((ServerLevel) level,
                victim, finalDmg, dmg[1] == 1, false, false);

        // 战斗日志
        String attackerName = attackerIsPlayer ? session.state.playerName : session.state.npcName;
        String victimName   = attackerIsPlayer ? session.state.npcName   : session.state.playerName;
        StringBuilder line = new StringBuilder("  ").append(attackerName);
        if (pendingSkill != null) {
            line.append(" 【").append(pendingSkill.displayName());
            if (pendingLv > 1) line.append(" Lv.").append(pendingLv);
            line.append("】命中 ");
        } else {
            line.append(" 攻击！对 ");
        }
        line.append(victimName).append(" 造成 ").append(finalDmg).append(" 伤害");
        // The crit note reflects the simulator's roll, even though the buff multipliers changed
        // the number.
        if (dmg[1] == 1) line.append("（暴击！）");
        session.state.log.add(line.toString());

        // ===== 元素 Debuff 赋予（攻击方元素决定） =====
        tryApplyElementalDebuff(session, attackerIsPlayer, attackerEl, level.getGameTime(),
                (ServerLevel) level,
                victimSpirit);
    }

    /**
     * 根据攻击方元素对命中目标赋予 Debuff（克制时必触发，否则 30% 概率）
     * 持续时间随元素而定（40 ~ 80 ticks）
     */
    private static void tryApplyElementalDebuff(RealTimeBattleTicker.BattleSession session,
                                                 boolean attackerIsPlayer,
                                                 SpiritElement attackerEl,
                                                 long now,
                                                 ServerLevel level,
                                                 BreadSpiritEntity victimSpirit) {
        // 检查克制：攻击方对目标的元素克制
        SpiritElement victimEl = attackerIsPlayer ? session.state.npcElement : session.state.playerElement;
        double mult = attackerEl.effectivenessAgainst(victimEl);
        // Only a multiplier above 1.0 counts as an advantage. Math.random() stays below 1.0, so an
        // advantaged hit always passes the check, while other hits pass about 30% of the time.
        boolean isEffective = mult > 1.0;
        double triggerChance = isEffective ? 1.0 : 0.3;
        if (Math.random() >= triggerChance) return;

        // The debuff goes onto the victim side's list, the opposite of the attacker.
        List<BattleDebuff> debuffs = attackerIsPlayer ? session.state.npcDebuffs : session.state.playerDebuffs;
        BattleDebuff.Type debuffType = null;
        long duration = 0L;
        String label = null;

        // CHEESE and PASTRY share FREEZE, and any element not listed leaves debuffType null, which
        // ends the method below with no debuff applied. Durations are in game ticks.
        switch (attackerEl) {
            case CARAMEL -> { debuffType = BattleDebuff.Type.BURN;     duration = 80L;  label = "§6灼烧"; }
            case CHEESE, PASTRY -> { debuffType = BattleDebuff.Type.FREEZE;  duration = 40L;  label = "§b冻结"; }
            case COFFEE              -> { debuffType = BattleDebuff.Type.PARALYZE; duration = 60L;  label = "§e麻痹"; }
            case COCOA               -> { debuffType = BattleDebuff.Type.SLOW;     duration = 80L;  label = "§8迟缓"; }
            case JAM                 -> { debuffType = BattleDebuff.Type.CORRODE;  duration = 60L;  label = "§c腐蚀"; }
            case WHEAT               -> { debuffType = BattleDebuff.Type.WEAKEN;   duration = 80L;  label = "§f削弱"; }
            default -> {}
        }
        if (debuffType == null) return;
        // The game time passed in is the same time used for the hit, so the expiry counts from
        // this tick.
        BattleDebuff.apply(debuffs, debuffType, duration, now, attackerEl);
        PveBattleSimulator.spawnCustomTextArmorStand(level, victimSpirit, label + "！");
    }

}
