/*
 * Turns a player's spirit data into a single combat power score and maps that score to a tier
 * label. Both methods are stateless static functions.
 */
package com.pribevik.bakeries_sim.spirit.service;

import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkill;

/**
 * 精灵战力计算。
 */
public final class SpiritCombat {
    private static final int UTILITY_SKILL_BASE = 10;
    private static final int PASSIVE_BONUS = 25;
    private static final double DUAL_ELEMENT_MULTIPLIER = 1.08;

    private SpiritCombat() {}

    public static long combatPower(SpiritPlayerData data) {
        if (data == null) return 0L;
        long levelBase = data.level() * 12L;
        long statWeighted = data.power() * 3L + data.baking() * 3L + data.speed() * 2L + data.luck() * 2L;
        long skillBonus = 0L;
        for (SpiritSkill skill : data.learnedSkills()) {
            int p = skill.power();
            // Skills with zero or negative power still add the utility base of 10.
            skillBonus += p > 0 ? p : UTILITY_SKILL_BASE;
        }
        long passiveBonus = data.passives().size() * (long) PASSIVE_BONUS;
        // A spirit type with a secondary element scales the whole sum by 1.08.
        double multiplier = data.spiritType().secondaryElement() == null ? 1.0 : DUAL_ELEMENT_MULTIPLIER;
        double raw = (levelBase + statWeighted + skillBonus + passiveBonus) * multiplier;
        // Example: level 5 gives 60, stats 10/10/5/5 give 80, one zero-power skill gives 10, and
        // one passive gives 25, for 175. A dual element makes that 189.0, which floors to 189.
        // Negative totals clamp to 0.
        return Math.max(0L, (long) Math.floor(raw));
    }

    /**
     * Each bound is exclusive, so 79 is in the first tier and 80 in the second. The 189 above is
     * in the second tier, and anything from 900 up is in the last.
     */
    public static String combatTier(long power) {
        if (power < 80L) return "新手面团";
        if (power < 200L) return "崭露头角";
        if (power < 450L) return "小有名气";
        if (power < 900L) return "烘焙强者";
        return "招牌名物";
    }
}
