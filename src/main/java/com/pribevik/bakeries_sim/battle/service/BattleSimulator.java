/*
 * Runs a seeded, turn-based duel between two participants and returns the winner, the round count
 * and an ordered log. run fixes the acting order once from initiative. Each round it clears
 * guards, applies start-of-round regen, and lets each side act through act, followed by
 * fillingBurstCheck for the side that was just acted on. act draws on chooseAction, chooseSkill
 * and rollDamage, and rollDamage uses effectiveness and linear. Every random draw comes from the
 * one Random built from the seed, so with equal participant state the same seed replays the same
 * battle, provided the order of draws is not changed. Participants are mutated in place: HP, the
 * guarding flag and the fired flag.
 */
package com.pribevik.bakeries_sim.battle.service;

import com.pribevik.bakeries_sim.battle.model.BattleAction;
import com.pribevik.bakeries_sim.battle.model.BattleParticipant;
import com.pribevik.bakeries_sim.battle.model.BattleResult;
import com.pribevik.bakeries_sim.battle.model.BattleRoundLog;
import com.pribevik.bakeries_sim.battle.model.BattleSide;
import com.pribevik.bakeries_sim.spirit.data.SpiritElement;
import com.pribevik.bakeries_sim.spirit.data.SpiritPassive;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkill;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class BattleSimulator {
    /**
     * Hard round cap; once it is reached without a knockout, the side with more HP wins, and equal
     * HP is a draw.
     */
    public static final int MAX_ROUNDS = 100;

    private BattleSimulator() {
    }

    /** Linear scaling for passive levels 1-10. */
    private static double linear(int lv, double base, double step) {
        // The level is clamped to 1..10 before scaling, so 0 behaves as 1 and 15 as 10; for
        // example linear(3, 0.12, 0.02) = 0.12 + 0.02 * 2 = 0.16.
        int l = Math.max(1, Math.min(10, lv));
        return base + step * (l - 1);
    }

    public static BattleResult run(BattleParticipant left, BattleParticipant right, long seed) {
        Random random = new Random(seed);
        List<BattleRoundLog> logs = new ArrayList<>();
        // The order is decided once for the whole battle; the short-circuit means nextBoolean is
        // drawn only on an initiative tie, which shifts every later random draw.
        boolean leftFirst = left.initiative() > right.initiative()
                || (left.initiative() == right.initiative() && random.nextBoolean());

        for (int round = 1; round <= MAX_ROUNDS; round++) {
            // Guarding is reset here, so a guard set in one round shields only against damage
            // later in that same round.
            left.setGuarding(false);
            right.setGuarding(false);

            // Start-of-round passives: warmed overnight regen (2% maxHp per passive level when below 50%).
            for (BattleParticipant p : new BattleParticipant[]{left, right}) {
                int lv = p.passiveLevel(SpiritPassive.WARMED_OVERNIGHT);
                // Comparing hp * 2 with maxHp avoids fractional halves: with maxHp 101, hp 50
                // qualifies and hp 51 does not.
                if (lv > 0 && p.alive() && p.hp() * 2 < p.maxHp()) {
                    // Worked example: maxHp 200 at Lv3 gives round(200 * 0.06) = 12; the floor of
                    // 1 keeps tiny pools healing.
                    int heal = Math.max(1, (int) Math.round(p.maxHp() * (lv * 0.02)));
                    int actual = p.heal(heal);
                    // heal returns the amount actually applied, and a zero result writes no log
                    // line.
                    if (actual > 0) {
                        // A null action marks a passive-trigger log;
                        // BattleVisualService.playResult skips these entries.
                        logs.add(new BattleRoundLog(round, p.name(), null, 0, false,
                                p.name() + " 触发【隔夜回温 Lv" + lv + "】回复 " + actual + " HP。"));
                    }
                }
            }

            if (leftFirst) {
                act(round, left, right, random, logs);
                // After every action the side that was acted on gets its burst check; whether the
                // second side acts depends only on that second side still being alive.
                fillingBurstCheck(round, right, left, random, logs);
                if (right.alive()) {
                    act(round, right, left, random, logs);
                    fillingBurstCheck(round, left, right, random, logs);
                }
            } else {
                act(round, right, left, random, logs);
                fillingBurstCheck(round, left, right, random, logs);
                if (left.alive()) {
                    act(round, left, right, random, logs);
                    fillingBurstCheck(round, right, left, random, logs);
                }
            }

            // Defeat is checked only after both turns, so the reported round is the one in which a
            // side fell; if both are down, the ternary picks RIGHT.
            if (!left.alive() || !right.alive()) {
                BattleSide winner = left.alive() ? BattleSide.LEFT : BattleSide.RIGHT;
                BattleParticipant winnerParticipant = left.alive() ? left : right;
                // An NPC winner reports a null owner UUID, and the log list is copied into an
                // unmodifiable list.
                return new BattleResult(
                        winner,
                        winnerParticipant.npc() ? null : winnerParticipant.ownerUuid(),
                        round,
                        false,
                        winnerParticipant.name() + " 获胜，用时 " + round + " 回合。",
                        List.copyOf(logs)
                );
            }
        }

        int leftHp = left.hp();
        int rightHp = right.hp();
        // Equal HP at the cap gives a draw with a null winner and a null owner.
        if (leftHp == rightHp) {
            return new BattleResult(null, null, MAX_ROUNDS, true, "达到最大回合数，双方平局。", List.copyOf(logs));
        }
        BattleSide winner = leftHp > rightHp ? BattleSide.LEFT : BattleSide.RIGHT;
        BattleParticipant winnerParticipant = leftHp > rightHp ? left : right;
        return new BattleResult(
                winner,
                winnerParticipant.npc() ? null : winnerParticipant.ownerUuid(),
                MAX_ROUNDS,
                false,
                "达到最大回合数，按剩余 HP 判定 " + winnerParticipant.name() + " 获胜。",
                List.copyOf(logs)
        );
    }

    private static void act(int round, BattleParticipant actor, BattleParticipant target, Random random, List<BattleRoundLog> logs) {
        // Each branch below adds exactly one log entry carrying the chosen action.
        BattleAction action = chooseAction(actor, target, random);
        switch (action) {
            case GUARD -> {
                actor.setGuarding(true);
                logs.add(new BattleRoundLog(round, actor.name(), action, 0, false, actor.name() + " 进入防御。"));
            }
            case FOCUS_BAKE -> {
                // The requested heal is 6 + 2 * baking, so baking 5 asks for 16; the log shows the
                // amount actually healed.
                int healed = actor.heal(6 + actor.baking() * 2);
                logs.add(new BattleRoundLog(round, actor.name(), action, 0, false, actor.name() + " 专注烘焙，回复 " + healed + " HP。"));
            }
            case BASIC_ATTACK -> {
                DamageRoll roll = rollDamage(actor, target, null, random);
                target.hurt(roll.damage());
                logs.add(new BattleRoundLog(round, actor.name(), action, roll.damage(), roll.critical(), actor.name() + " 攻击造成 " + roll.damage() + " 伤害。"));
            }
            case SPIRIT_SKILL -> {
                // chooseSkill needs a non-empty skill list, which chooseAction guarantees by
                // returning SPIRIT_SKILL only when skills exist.
                SpiritSkill skill = chooseSkill(actor, random);
                if (skill.kind() == SpiritSkill.SkillKind.HEAL) {
                    int healed = actor.heal(12 + actor.baking() * 2 + skill.power());
                    logs.add(new BattleRoundLog(
                            round,
                            actor.name(),
                            action,
                            0,
                            false,
                            actor.name() + " 使用【" + skill.displayName() + "】，" + skill.action() + "，回复 " + healed + " HP。特效：" + skill.effect()
                    ));
                } else if (skill.kind() == SpiritSkill.SkillKind.SHIELD || skill.kind() == SpiritSkill.SkillKind.BUFF) {
                    // SHIELD and BUFF skills both only set guarding, which halves any damage the
                    // actor takes for the rest of this round.
                    actor.setGuarding(true);
                    logs.add(new BattleRoundLog(
                            round,
                            actor.name(),
                            action,
                            0,
                            false,
                            actor.name() + " 使用【" + skill.displayName() + "】，" + skill.action() + "。特效：" + skill.effect()
                    ));
                } else {
                    DamageRoll roll = rollDamage(actor, target, skill, random);
                    target.hurt(roll.damage());
                    logs.add(new BattleRoundLog(
                            round,
                            actor.name(),
                            action,
                            roll.damage(),
                            roll.critical(),
                            actor.name() + " 使用【" + skill.displayName() + "】造成 " + roll.damage() + " 伤害。" + roll.effectivenessText() + " 动作：" + skill.action() + "。特效：" + skill.effect()
                    ));
                }
            }
        }
    }

    private static DamageRoll rollDamage(BattleParticipant actor, BattleParticipant target, SpiritSkill skill, Random random) {
        // A basic attack (skill == null) uses the actor's primary element and baseDamage; a skill
        // uses its own element and the formula below.
        SpiritElement attackElement = skill == null ? actor.primaryElement() : skill.element();
        int base = skill == null
                ? actor.baseDamage()
                : 8 + actor.level() * 2 + Math.max(10, skill.power()) + actor.power() * 2 + actor.baking();
        double multiplier = effectiveness(attackElement, target);
        // Same-element bonus: a skill whose element matches the actor's spirit type deals ×1.2.
        if (skill != null && actor.spiritType().hasElement(skill.element())) {
            multiplier *= 1.2;
        }
        // 刚出炉：伤害加成 (Lv1 +12% → Lv10 +30%)。
        if (actor.passives().contains(SpiritPassive.FRESH_FROM_OVEN)) {
            int lv = actor.passiveLevel(SpiritPassive.FRESH_FROM_OVEN);
            // Lv1 multiplies by 1.12 and Lv10 by 1.30.
            multiplier *= 1.0 + linear(lv, 0.12, 0.02);
        }
        boolean critical = random.nextDouble() < actor.critChance();
        if (critical) {
            if (target.passives().contains(SpiritPassive.ANTI_COLLAPSE)) {
                int lv = target.passiveLevel(SpiritPassive.ANTI_COLLAPSE);
                // At Lv1 the reduction is 0.25, giving a crit ×1.25; at Lv10 it is 0.448, just
                // under the 0.45 cap, giving ×1.052.
                double reduce = Math.min(0.45, linear(lv, 0.25, 0.022));
                multiplier *= 1.5 - reduce;
            } else {
                multiplier *= 1.5;
            }
        }
        // Damage is rounded and floored at 1; guarding then halves it with integer division, so 7
        // becomes 3 and 1 stays 1.
        int damage = Math.max(1, (int) Math.round(base * multiplier));
        if (target.guarding()) {
            damage = Math.max(1, damage / 2);
        }
        String effectivenessText = "";
        // The label reads the combined multiplier, including the crit and passive factors, so a
        // neutral-element crit at ×1.5 is also labelled as super effective.
        if (multiplier >= 1.45) {
            effectivenessText = "效果拔群！";
        } else if (multiplier <= 0.8) {
            effectivenessText = "效果一般。";
        }
        return new DamageRoll(damage, critical, effectivenessText);
    }

    private static double effectiveness(SpiritElement attackElement, BattleParticipant target) {
        // Against dual-element targets the result is the geometric mean, so 2.0 and 0.5 combine to
        // 1.0.
        double primary = attackElement.effectivenessAgainst(target.primaryElement());
        if (target.secondaryElement() == null) {
            return primary;
        }
        return Math.sqrt(primary * attackElement.effectivenessAgainst(target.secondaryElement()));
    }

    private static SpiritSkill chooseSkill(BattleParticipant actor, Random random) {
        List<SpiritSkill> usable = actor.skills();
        // Uniform pick; Random.nextInt(0) throws on an empty list, so callers must ensure skills
        // exist.
        return usable.get(random.nextInt(usable.size()));
    }

    private record DamageRoll(int damage, boolean critical, String effectivenessText) {
    }

    /**
     * 夹心爆浆 (fillingBurst): checked after the opponent acts, if the defender is below 50% HP.
     * 10% chance at Lv1, +10% per further level. Triggers at most once per battle on the defender.
     */
    private static void fillingBurstCheck(int round, BattleParticipant defender, BattleParticipant attacker,
                                          Random random, List<BattleRoundLog> logs) {
        // The guards return before any random draw, so the shared Random advances only when every
        // precondition holds.
        if (!defender.alive()) return;
        if (defender.fillingBurstFired()) return;
        if (!defender.passives().contains(SpiritPassive.FILLING_BURST)) return;
        if (defender.hp() * 2 >= defender.maxHp()) return; // only when below 50% HP
        int lv = defender.passiveLevel(SpiritPassive.FILLING_BURST);
        // Lv1 gives 10% and Lv10 gives 100%.
        double chance = linear(lv, 0.10, 0.10);
        if (random.nextDouble() >= chance) return;
        // The flag is set before the damage is rolled, limiting the burst to once per battle for
        // this defender.
        defender.setFillingBurstFired(true);
        // The counter uses the defender's own basic-attack stats, and it is halved if the attacker
        // is guarding.
        DamageRoll roll = rollDamage(defender, attacker, null, random);
        // Example: a roll of 20 at Lv3 gives round(20 * 1.3) = 26; the max keeps it from dropping
        // below the raw roll.
        int amp = Math.max(roll.damage(), (int) Math.round(roll.damage() * (1.0 + lv * 0.10)));
        attacker.hurt(amp);
        logs.add(new BattleRoundLog(round, defender.name(), null, amp, false,
                defender.name() + " 触发【夹心爆浆 Lv" + lv + "】(" + Math.round(chance * 100) + "%) 反击 " + amp + " 伤害!"));
    }

    private static BattleAction chooseAction(BattleParticipant actor, BattleParticipant target, Random random) {
        // maxHp / 3 uses integer division, so with maxHp 100 only hp of 32 or less qualifies; each
        // later check draws a random number only when the check before it falls through.
        if (actor.hp() < actor.maxHp() / 3 && actor.baking() > 0 && random.nextDouble() < 0.25) {
            return BattleAction.FOCUS_BAKE;
        }
        if (target.power() > actor.power() + 5 && random.nextDouble() < 0.15) {
            return BattleAction.GUARD;
        }
        // Otherwise a spirit skill is chosen 70% of the time, and a basic attack is the fallback.
        if (actor.skills().isEmpty() == false && random.nextDouble() < 0.70) {
            return BattleAction.SPIRIT_SKILL;
        }
        return BattleAction.BASIC_ATTACK;
    }
}
