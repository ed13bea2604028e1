/*
 * Builds the stat blocks for both sides of a PvE challenge and passes them, with each side's two
 * active skills, to PveBattleSimulator.simulate. Player stats come from level and available
 * points. NPC stats come from level, rarity-based multipliers and the profile's extra stats, and
 * are logged before the fight. The world and entity ids come from optional spirit entities.
 */
package com.pribevik.bakeries_sim.pve.battle;

import com.pribevik.bakeries_sim.spirit.stats.SpiritStats;

import net.minecraft.server.level.ServerLevel;

public final class PveBattleSimulatorBridge {

    private PveBattleSimulatorBridge() {}

    public static PveBattleSimulator.BattleResult runPve(
            com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData player,
            com.pribevik.bakeries_sim.pve.challenge.ChallengeNpcFactory.NpcProfile npc,
            com.pribevik.bakeries_sim.pve.challenge.ChallengeNpcFactory.Ticket ticket,
            com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity playerSpirit,
            com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity npcEntity) {

        // Player
        SpiritStats ps = new SpiritStats();
        ps.recalculate(player.level(), player.availablePoints());

        // NPC
        SpiritStats npcBase = new com.pribevik.bakeries_sim.spirit.stats.SpiritStats();
        npcBase.recalculate(npc.level(), 0);
        // Multipliers grow with rarity ordinal: ordinal 0 gives hp 1.5 and atk 1.3; ordinal 2
        // gives hp 2.5 and atk 1.9.
        double hpMult = 1.5 + npc.rarity().ordinal() * 0.5;
        double atkMult = 1.3 + npc.rarity().ordinal() * 0.3;
        npcBase.applyNpcMultipliers(hpMult, atkMult);
        npcBase.applyNpcExtraStats(npc.power(), npc.speed(), npc.luck(), npc.baking());
        // Recalculates once more, after the multipliers and extra stats are applied, so the logged
        // and simulated values come from this final pass.
        npcBase.recalculate(npc.level(), 0);

        // pointsAllocated is computed here as (level - 1) * 3, so level 5 logs 12, rather than
        // read from the profile.
        com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.info(
            "[BakeriesSim] [v1.310.47] [NPC-Stats] name={} lv={} rarity={} " +
            "pointsAllocated={} (p={}/s={}/l={}/b={}) | " +
            "finalHp={} finalAtk={} finalDef={} finalSpd={} finalCr={} finalEva={} finalMp={} | " +
            "hpMult={} atkMult={}",
            npc.name(), npc.level(), npc.rarity(),
            (npc.level() - 1) * 3,
            npc.power(), npc.speed(), npc.luck(), npc.baking(),
            npcBase.getHp(), npcBase.getAtk(), npcBase.getDef(), npcBase.getSpd(),
            npcBase.getCr(), npcBase.getEva(), npcBase.getMp(),
            hpMult, atkMult);

        // A missing player spirit yields a null level; otherwise the cast requires a server-side
        // world.
        ServerLevel level = playerSpirit != null ? (ServerLevel) playerSpirit.level() : null;
        int playerSpiritId = playerSpirit != null ? playerSpirit.getId() : -1;
        // -1 marks an absent entity for the simulator.
        int npcEntityId = npcEntity != null ? npcEntity.getId() : -1;

        return PveBattleSimulator.simulate(
                "你", ps, getFirstActiveSkill(player), getSecondActiveSkill(player),
                npc.name(), npcBase, npc.activeSkill1(), npc.activeSkill2(),
                level, npcEntityId, playerSpiritId);
    }

    private static com.pribevik.bakeries_sim.spirit.data.SpiritSkill getFirstActiveSkill(com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData d) {
        // Slots 0 and 1 of the loadout are the two active skills passed to the simulator.
        return d.loadout().getActive(0);
    }

    private static com.pribevik.bakeries_sim.spirit.data.SpiritSkill getSecondActiveSkill(com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData d) {
        return d.loadout().getActive(1);
    }
}
