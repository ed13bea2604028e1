/*
 * Runs a turn-based fight between a player spirit and an NPC spirit and shows each hit in the
 * world as floating text. simulate builds a BattleState and calls stepOneRound until a side's HP
 * reaches zero or the round limit passes; stepOneRound can also be called directly, one round per
 * call. Each round, executeHit rolls damage through computeAttackDamage, subtracts it from the
 * shared state, appends a log line and sends the number to a nearby entity through
 * sendDamagePacket and spawnDamageArmorStand. Damage display problems are caught and logged, so
 * they never stop the fight.
 */
package com.pribevik.bakeries_sim.pve.battle;

import com.pribevik.bakeries_sim.spirit.data.SpiritElement;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkill;
import com.pribevik.bakeries_sim.spirit.stats.SpiritStats;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;

public final class PveBattleSimulator {

    /**
     * Once this many rounds finish with both sides alive, the NPC is declared the winner.
     */
    public static final int MAX_ROUNDS = 200;
    private PveBattleSimulator() {}

    /**
     * Result returned by simulate; totalRounds is the round counter when the fight ended,
     * including a round cut short by a knockout.
     */
    public record BattleResult(
            boolean playerWon,
            List<String> log,
            long playerHpRemaining,
            long npcHpRemaining,
            int totalRounds
    ) {
        public String logText() {
            return String.join("\n", log);
        }
    }

    /**
     * Mutable fight state shared by every step; callers stepping rounds by hand keep one instance
     * and pass it back each time.
     */
    public static final class BattleState {
        public long playerHp, npcHp;
        public int playerMp, npcMp;
        public final SpiritStats playerStats, npcStats;
        public final SpiritElement playerElement, npcElement;
        public final SpiritSkill playerSkill1, playerSkill2, npcSkill1, npcSkill2;
        public final List<String> log = new ArrayList<>();
        public final String playerName, npcName;
        public int round = 0;
        /**
         * Chosen once in the constructor and not changed by the round logic shown here, so the
         * same side opens every round.
         */
        public boolean playerFirstThisRound;
        public boolean finished = false;
        public boolean playerWon = false;
        public int playerMaxMp, npcMaxMp;
        public long deathDetectedTick = -1L;
        public boolean finishBattleCalled = false;
        public final List<BattleDebuff> playerDebuffs = BattleDebuff.newList();
        public final List<BattleDebuff> npcDebuffs = BattleDebuff.newList();
        public long playerCastStartTick = -1L;
        public long npcCastStartTick = -1L;
        public com.pribevik.bakeries_sim.spirit.data.SpiritSkill playerPendingCast = null;
        public com.pribevik.bakeries_sim.spirit.data.SpiritSkill npcPendingCast = null;
        public int playerPendingCastLevel = 1;
        public int npcPendingCastLevel = 1;

        /**
         * HP and MP start at the stats' full values, and max MP is fixed from the same stats.
         */
        public BattleState(String pn, SpiritStats ps, SpiritSkill ps1, SpiritSkill ps2, SpiritElement pe,
                           String nn, SpiritStats ns, SpiritSkill ns1, SpiritSkill ns2, SpiritElement ne) {
            this.playerName = pn; this.playerStats = ps; this.playerSkill1 = ps1; this.playerSkill2 = ps2; this.playerElement = pe;
            this.npcName = nn; this.npcStats = ns; this.npcSkill1 = ns1; this.npcSkill2 = ns2; this.npcElement = ne;
            this.playerHp = ps.getHp(); this.npcHp = ns.getHp();
            this.playerMp = ps.getMp(); this.npcMp = ns.getMp();
            this.playerMaxMp = ps.getMp(); this.npcMaxMp = ns.getMp();
            // Speed ties go to the player.
            this.playerFirstThisRound = ps.getSpd() >= ns.getSpd();
            log.add("【战斗开始】" + pn + " VS " + nn);
        }
    }

    public static BattleResult simulate(
            String playerName, SpiritStats playerStats, SpiritSkill playerSkill1, SpiritSkill playerSkill2,
            String npcName, SpiritStats npcStats, SpiritSkill npcSkill1, SpiritSkill npcSkill2,
            ServerLevel level, int npcEntityId, int playerSpiritEntityId) {

        // Both sides fight as WHEAT, so the element multiplier is always the WHEAT-against-WHEAT
        // value.
        BattleState s = new BattleState(playerName, playerStats, playerSkill1, playerSkill2, SpiritElement.WHEAT,
                npcName, npcStats, npcSkill1, npcSkill2, SpiritElement.WHEAT);

        // Ends within MAX_ROUNDS calls, because stepOneRound sets finished at the round limit.
        while (!s.finished) {
            stepOneRound(s, level, npcEntityId, playerSpiritEntityId);
        }
        return new BattleResult(s.playerWon, s.log, s.playerHp, s.npcHp, s.round);
    }

    /**
     * A round is one hit from each side in speed order. The end check after the first hit stops a
     * knocked-out side from hitting back. Calls after the fight ends do nothing, not even
     * incrementing the round.
     */
    public static void stepOneRound(BattleState s, ServerLevel level, int npcEntityId, int playerSpiritEntityId) {
        if (s.finished) return;
        s.round++;
        s.log.add("── 回合 " + s.round + " ──");

        if (s.playerFirstThisRound) {
            executeHit(s, true, level, npcEntityId, playerSpiritEntityId);
            if (checkEnd(s)) return;
            executeHit(s, false, level, npcEntityId, playerSpiritEntityId);
        } else {
            executeHit(s, false, level, npcEntityId, playerSpiritEntityId);
            if (checkEnd(s)) return;
            executeHit(s, true, level, npcEntityId, playerSpiritEntityId);
        }
        // A knockout on the round's second hit takes priority over the timeout, even on round 200.
        if (checkEnd(s)) return;
        if (s.round >= MAX_ROUNDS) {
            s.finished = true; s.playerWon = false;
            s.log.add("【战斗超时】" + MAX_ROUNDS + " 回合未分胜负,判 NPC 胜");
        }
    }

    /**
     * The damage array holds damage, then a crit flag, then a dodge flag, then a value copied into
     * the attacker's current MP. HP can go below zero because the subtraction is not clamped.
     */
    private static void executeHit(BattleState s, boolean isPlayer,  ServerLevel level, int npcEntityId, int playerSpiritEntityId) {
        SpiritStats atk = isPlayer ? s.playerStats : s.npcStats;
        SpiritStats def = isPlayer ? s.npcStats : s.playerStats;
        SpiritElement atkElem = isPlayer ? s.playerElement : s.npcElement;
        SpiritElement defElem = isPlayer ? s.npcElement : s.playerElement;
        SpiritSkill s1 = isPlayer ? s.playerSkill1 : s.npcSkill1;
        SpiritSkill s2 = isPlayer ? s.playerSkill2 : s.npcSkill2;

        int[] dmg = computeAttackDamage(atk, atkElem, def, defElem, s1, s2);
        int targetId = isPlayer ? npcEntityId : playerSpiritEntityId;

        if (isPlayer) { s.npcHp -= dmg[0]; s.playerMp = dmg[3]; }
        else          { s.playerHp -= dmg[0]; s.npcMp = dmg[3]; }

        // isHeal is always false here. A dodge arrives as 0 damage with the miss flag set, which
        // still shows MISS.
        sendDamagePacket(level, targetId, dmg[0], dmg[1] == 1, dmg[2] == 1, false);

        // A hit that is not dodged deals at least 1 damage, so this branch always logs landed hits
        // and the dodge branch logs dodges.
        if (dmg[0] > 0) {
            s.log.add("  " + (isPlayer ? s.playerName : s.npcName) + " 攻击！对 "
                    + (isPlayer ? s.npcName : s.playerName) + " 造成 " + dmg[0] + " 伤害"
                    + (dmg[1] == 1 ? "（暴击！）" : ""));
        } else if (dmg[2] == 1) {
            s.log.add("  " + (isPlayer ? s.npcName : s.playerName) + " 闪避了 "
                    + (isPlayer ? s.playerName : s.npcName) + " 的攻击");
        }
    }

    /**
     * The player is checked first, but only one side takes damage per hit, so both can never reach
     * zero at once.
     */
    private static boolean checkEnd(BattleState s) {
        if (s.playerHp <= 0) {
            s.finished = true; s.playerWon = false;
            s.log.add("【战斗结束】" + s.npcName + " 胜利！"); return true;
        }
        if (s.npcHp <= 0) {
            s.finished = true; s.playerWon = true;
            s.log.add("【战斗结束】" + s.playerName + " 胜利！"); return true;
        }
        return false;
    }

    /**
     * Checks evasion first: a dodge returns before the skill and crit rolls. A skill fires 30% of
     * the time: the first skill if its MP cost is affordable, otherwise the second. MP here is
     * read from the attacker's stats, not from BattleState. For example, atk 100 with a power-50
     * skill gives 150 after the compound assignment truncates to int; def 60 gives a 0.30
     * reduction; with an element multiplier of 1.0 and a crit, 150 × 0.7 × 1.5 = 157.5 truncates
     * to 157.
     */
    public static int[] computeAttackDamage(SpiritStats attacker, SpiritElement atkElement,
                                              SpiritStats defender, SpiritElement defElement, SpiritSkill s1, SpiritSkill s2) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        if (rng.nextDouble() < defender.getEva()) return new int[]{0, 0, 1, 0};

        SpiritSkill usedSkill = null;
        if (rng.nextDouble() < 0.30) {
            if (s1 != null && attacker.getMp() >= s1.mpCost()) usedSkill = s1;
            else if (s2 != null && attacker.getMp() >= s2.mpCost()) usedSkill = s2;
        }
        int atk = attacker.getAtk();
        if (usedSkill != null) atk *= (1.0 + usedSkill.power() / 100.0);

        double elementMult = atkElement.effectivenessAgainst(defElement);
        // Defense 160 or more reaches the 80% cap.
        double defReduction = Math.min(0.80, defender.getDef() / 200.0);
        boolean isCrit = rng.nextDouble() < attacker.getCr();
        double critMult = isCrit ? 1.5 : 1.0;
        int damage = (int) Math.max(1, atk * elementMult * (1.0 - defReduction) * critMult);
        return new int[]{damage, isCrit ? 1 : 0, 0, 0};
    }

    /**
     * Zero or negative damage shows nothing unless it is a miss. A packet goes to players tracking
     * the victim, and a nameplate armor stand is also spawned server-side.
     */
    public static void spawnDamageArmorStand(ServerLevel level, LivingEntity victim, int damage, boolean isCrit, boolean isMiss, boolean isHeal) {
        if (level == null || victim == null) return;
        if (damage <= 0 && !isMiss) return;
        try {
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntity(
                    victim,
                    new com.pribevik.bakeries_sim.network.SpawnDamageParticlePacket(victim.getId(), damage, isCrit, isMiss, isHeal));

            String text;
            // Uses Minecraft formatting codes: bold gray for a miss, bold dark red with a star for
            // a crit, bold green for heals, otherwise bold red. A crit that is also a heal shows
            // as a crit.
            if (isMiss)      text = "§7§lMISS";
            else if (isCrit) text = "§4§l✦" + damage;
            else if (isHeal) text = "§a§l+" + damage;
            else             text = "§c§l-" + damage;

            ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, level);
            stand.setCustomName(Component.literal(text));
            stand.setCustomNameVisible(true);
            // 0x10 is the armor stand's marker flag, which gives it no hitbox, so the floating
            // text cannot be hit or block interaction.
            stand.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            stand.setInvisible(true);
            stand.setNoBasePlate(true);
            stand.setNoGravity(true);
            stand.setInvulnerable(true);
            // Random horizontal offset of up to 0.3 blocks each way, so numbers from fast repeated
            // hits do not stack exactly; height is half a block above the victim's bounding box.
            stand.setPos(victim.getX() + (level.getRandom().nextDouble() - 0.5) * 0.6,
                    victim.getY() + victim.getBbHeight() + 0.5,
                    victim.getZ() + (level.getRandom().nextDouble() - 0.5) * 0.6);
            level.addFreshEntity(stand);
            com.pribevik.bakeries_sim.client.particle.FloatingDamageTracker.addOrUpdate(victim.getId(), stand);
            com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.info(
                    "[v1.310.52] [DamageParticle-ArmorStand] server-spawned id={} text='{}' target={}",
                    stand.getId(), text, victim.getId());
        } catch (Exception e) {
            com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.warn(
                    "[BakeriesSim] [v1.310.52] [DamageParticle] failed victim={} err={}",
                    victim.getId(), e.toString());
        }
    }

    /**
     * Same invisible marker nameplate as the damage stand, but centered with no jitter, 0.9 above
     * the anchor, and removed on a timer. Null or empty text spawns nothing.
     */
    public static void spawnCustomTextArmorStand(ServerLevel level, LivingEntity anchor, String text) {
        if (level == null || anchor == null || text == null || text.isEmpty()) return;
        try {
            net.minecraft.world.entity.decoration.ArmorStand stand =
                    new net.minecraft.world.entity.decoration.ArmorStand(
                            net.minecraft.world.entity.EntityType.ARMOR_STAND, level);
            stand.setCustomName(net.minecraft.network.chat.Component.literal(text));
            stand.setCustomNameVisible(true);
            stand.getEntityData().set(
                    net.minecraft.world.entity.decoration.ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            stand.setInvisible(true);
            stand.setNoBasePlate(true);
            stand.setNoGravity(true);
            stand.setInvulnerable(true);
            stand.setPos(anchor.getX(),
                    anchor.getY() + anchor.getBbHeight() + 0.9,
                    anchor.getZ());
            level.addFreshEntity(stand);
            // 25 tick 后移除
            level.getServer().schedule(new net.minecraft.server.TickTask(
                    level.getServer().getTickCount() + 25,
                    () -> { if (stand.isAlive()) stand.discard(); }));
            com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.debug(
                    "[v1.310.54] [SkillNameStand] id={} text='{}' anchor={}",
                    stand.getId(), text, anchor.getId());
        } catch (Exception e) {
            com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.warn(
                    "[BakeriesSim] [v1.310.54] [SkillNameStand] failed anchor={} err={}",
                    anchor.getId(), e.toString());
        }
    }

    @Deprecated
    private static void sendDamagePacket(ServerLevel level, int targetEntityId, int damage, boolean isCrit, boolean isMiss, boolean isHeal) {
        if (level == null || targetEntityId <= 0) return;
        net.minecraft.world.entity.Entity targetEntity = level.getEntity(targetEntityId);
        if (targetEntity instanceof LivingEntity living) {
            spawnDamageArmorStand(level, living, damage, isCrit, isMiss, isHeal);
        }
    }
}
