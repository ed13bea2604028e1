/*
 * Difficulty tiers, each carrying a stat offset added to the player's spirit stats; parse matches
 * a name case-insensitively and falls back to NORMAL for unknown input or null.
 */
package com.pribevik.bakeries_sim.challenger;

public enum ChallengerDifficulty {
    EASY(-2),
    NORMAL(0),
    HARD(3),
    BOSS(6);

    private final int offset;

    ChallengerDifficulty(int offset) {
        this.offset = offset;
    }

    public int offset() {
        return offset;
    }

    public static ChallengerDifficulty parse(String raw) {
        for (ChallengerDifficulty difficulty : values()) {
            if (difficulty.name().equalsIgnoreCase(raw)) {
                return difficulty;
            }
        }
        return NORMAL;
    }
}
