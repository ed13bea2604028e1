package com.pribevik.bakeries_sim.pvp;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.economy.EconomyResult;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.pve.battle.PveBattleSimulator;
import com.pribevik.bakeries_sim.pve.challenge.ChallengeArenaManager;
import com.pribevik.bakeries_sim.pve.challenge.ChallengeNpcFactory;
import com.pribevik.bakeries_sim.pve.challenge.RealTimeBattleTicker;
import com.pribevik.bakeries_sim.spirit.data.SpiritElement;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;
import com.pribevik.bakeries_sim.spirit.service.SpiritService;
import com.pribevik.bakeries_sim.spirit.stats.SpiritStats;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side PVP battle initiation and settlement. Reuses the existing battle
 * pipeline (RealTimeBattleTicker + PveBattleSimulator + ChallengeArenaManager)
 * by feeding both players' SpiritStats into a battle state and wrapping the
 * opponent in an NpcProfile built from their allocation points.
 */
public final class PvpBattleService {

    private PvpBattleService() {}

    /**
     * Start a PVP battle between two online players.
     *
     * @return null on success, error string on failure.
     */
    public static String startPvpBattle(ServerPlayer challenger, ServerPlayer target, long bet) {
        if (RealTimeBattleTicker.isInBattle(challenger) || ChallengeArenaManager.hasArena(challenger)) {
            return "你正在战斗中，无法开启 PVP。";
        }
        if (RealTimeBattleTicker.isInBattle(target) || ChallengeArenaManager.hasArena(target)) {
            return "对方正在战斗中，PVP 邀请失效。";
        }
        SpiritPlayerData chData = challenger.getData(ModDataAttachments.SPIRIT_DATA);
        SpiritPlayerData tgData = target.getData(ModDataAttachments.SPIRIT_DATA);
        BreadSpiritEntity chSpirit = SpiritService.findSpirit(challenger, chData);
        BreadSpiritEntity tgSpirit = SpiritService.findSpirit(target, tgData);
        if (chSpirit == null || tgSpirit == null) {
            return "双方精灵必须都在场。";
        }

        // Balance check — both must have ≥ bet.
        long chBalance = EconomyService.getBalance(challenger);
        long tgBalance = EconomyService.getBalance(target);
        if (chBalance < bet) {
            return "你的金币不足 " + bet + "。";
        }
        if (tgBalance < bet) {
            return "对方金币不足 " + bet + "，PVP 无法启动。";
        }

        // Apply real attribute set to both spirit entities (since we reuse the
        // PVE infra).
        applyRealAttrs(chSpirit, chData);
        applyRealAttrs(tgSpirit, tgData);

        // Build real PveBattleState.
        SpiritStats chStats = chData.stats();
        SpiritStats tgStats = tgData.stats();
        var state = new PveBattleSimulator.BattleState(
            challenger.getName().getString(),
            chStats,
            chData.loadout().getActive(0),
            chData.loadout().getActive(1),
            SpiritElement.WHEAT,
            target.getName().getString(),
            tgStats,
            tgData.loadout().getActive(0),
            tgData.loadout().getActive(1),
            SpiritElement.WHEAT
        );

        // Build a fake NpcProfile-wrapped "opponent" for reuse of existing tick pipeline,
        // marked as "EPIC" rarity and carrying the target's allocation points.
        String tgName = target.getName().getString();
        int tgLevel = tgData.level();
        ChallengeNpcFactory.NpcProfile fakeProfile = new ChallengeNpcFactory.NpcProfile(
            tgName, tgData.skinId(), ChallengeNpcFactory.Rarity.EPIC, tgLevel,
            tgData.loadout().getActive(0), tgData.loadout().getActive(1),
            tgStats.getAllocPoints(SpiritStats.Stat.ATK),
            tgStats.getAllocPoints(SpiritStats.Stat.SPD),
            tgStats.getAllocPoints(SpiritStats.Stat.CR),
            tgStats.getAllocPoints(SpiritStats.Stat.HP)
        );

        // Enter combat mode of both spirits facing each other.
        tgSpirit.enterCombatMode(chSpirit);
        chSpirit.enterCombatMode(tgSpirit);

        PvpBattleMeta meta = new PvpBattleMeta(target.getUUID(), target.getName().getString(), bet);

        // Register the battle session with the existing real-time ticker.
        RealTimeBattleTicker.registerPvpSession(challenger, chSpirit, tgSpirit, fakeProfile, chData, state, meta);

        // Arena — identical infra to PVE
        ChallengeArenaManager.createArena(challenger);

        // Notify both players
        Component msg = Component.literal("§6§l━━━ 精灵决斗开始 ━━━ §7赌注 §6" + bet + " §7RMB");
        challenger.sendSystemMessage(msg);
        target.sendSystemMessage(msg);
        challenger.sendSystemMessage(Component.literal("§e对手：§f" + tgName + " §7(Lv." + tgLevel + ")"));
        target.sendSystemMessage(Component.literal("§e对手：§f" + challenger.getName().getString() + " §7(Lv." + chData.level() + ")"));

        BakeriesSimulation.LOGGER.info("[BakeriesSim] [v1.310.63] PVP battle started: {} vs {} bet={}",
            challenger.getName().getString(), tgName, bet);
        return null;
    }

    /** Apply real attributes from SpiritPlayerData onto the BreadSpiritEntity. */
    private static void applyRealAttrs(BreadSpiritEntity spirit, SpiritPlayerData data) {
        SpiritStats s = data.stats();
        spirit.configureAsPlayerSpirit(
            data.level(),
            s.getAllocPoints(SpiritStats.Stat.ATK),
            s.getAllocPoints(SpiritStats.Stat.SPD),
            s.getAllocPoints(SpiritStats.Stat.CR),
            s.getAllocPoints(SpiritStats.Stat.HP));
    }

    /**
     * Settle the bet after battle ends. Winner gets `bet` from loser.
     */
    public static void settlePvp(ServerPlayer winner, ServerPlayer loser, long bet) {
        // Charge the loser — they had at least `bet` (checked at start)
        EconomyResult loserPay = EconomyService.tryPay(loser, bet);
        if (!loserPay.success()) {
            // Loser's balance dropped below bet mid-battle (e.g. spent money).
            // Winner gets what's left; loser goes to 0.
            long realDeduct = Math.min(bet, EconomyService.getBalance(loser));
            if (realDeduct > 0) {
                EconomyService.tryPay(loser, realDeduct);
            }
            EconomyService.add(winner, realDeduct);
            winner.sendSystemMessage(Component.literal("§a§l精灵决斗胜利！§r §7对方金币不足，你实收 §6" + realDeduct + " §7RMB"));
            loser.sendSystemMessage(Component.literal("§c§l精灵决斗失败！§r §7扣除 §6" + realDeduct + " §7RMB（余额不足未扣满）"));
        } else {
            EconomyService.add(winner, bet);
            winner.sendSystemMessage(Component.literal("§a§l精灵决斗胜利！§r §7奖励 §6" + bet + " §7RMB"));
            loser.sendSystemMessage(Component.literal("§c§l精灵决斗失败！§r §7失去 §6" + bet + " §7RMB"));
            BakeriesSimulation.LOGGER.info("[BakeriesSim] [v1.310.63] PVP settled: winner={} loser={} bet={}",
                winner.getName().getString(), loser.getName().getString(), bet);
        }
    }
}
