/*
 * Immutable stats for a generated challenger NPC, including its difficulty tier.
 */
package com.pribevik.bakeries_sim.challenger;

public record ChallengerNpcProfile(
        String name,
        int level,
        int power,
        int speed,
        int luck,
        int baking,
        ChallengerDifficulty difficulty
) {
}
