/*
 * Builds a challenger NPC from the player's spirit stats shifted by the difficulty offset, then
 * converts that profile into a battle participant.
 */
package com.pribevik.bakeries_sim.challenger;

import com.pribevik.bakeries_sim.battle.model.BattleParticipant;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;

public final class ChallengerScalingService {
    private ChallengerScalingService() {
    }

    public static ChallengerNpcProfile createProfile(SpiritPlayerData playerSpirit, ChallengerDifficulty difficulty) {
        int offset = difficulty.offset();

        // Power moves by twice the offset, and baking is copied without any offset. For example, a
        // level 5, power 4 spirit on EASY (-2) gives level 3 and power max(1, 0) = 1. Level, power
        // and speed never go below 1, and luck and baking never go below 0.
        return new ChallengerNpcProfile(
                "Challenger " + difficulty.name(),
                Math.max(1, playerSpirit.level() + offset),
                Math.max(1, playerSpirit.power() + offset * 2),
                Math.max(1, playerSpirit.speed() + offset),
                Math.max(0, playerSpirit.luck() + offset),
                Math.max(0, playerSpirit.baking()),
                difficulty
        );
    }

    public static BattleParticipant toParticipant(ChallengerNpcProfile profile) {
        return new BattleParticipant(
                null,
                profile.name(),
                true,
                profile.level(),
                profile.power(),
                profile.speed(),
                profile.luck(),
                profile.baking()
        );
    }
}
