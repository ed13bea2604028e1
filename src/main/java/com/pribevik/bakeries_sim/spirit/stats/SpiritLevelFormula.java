/*
 * Converts a level into the experience needed for the next step, using four bands, and sums those
 * steps into a total.
 */
package com.pribevik.bakeries_sim.spirit.stats;

/**
 * 焙焙精灵等级计算公式
 */
public final class SpiritLevelFormula {
    private SpiritLevelFormula() {}

    /**
     * 从指定等级升到下一级所需的经验
     * Lv.1~50 线性，Lv.51~100 两倍，Lv.101~200 四倍，Lv.200+ 二次方
     */
    public static long expToNext(int level) {
        // Levels below 1 cost the same 100 as level 1. Examples: 50 costs 5000, 51 costs 10200,
        // 200 costs 80000, and 201 costs 404010.
        if (level < 1) return 100;
        if (level <= 50) return (long) level * 100;
        if (level <= 100) return (long) level * 200;
        if (level <= 200) return (long) level * 400;
        return (long) level * level * 10;
    }

    /**
     * 从 1 级升到目标等级总共需要的经验
     */
    public static long totalExpToReach(int targetLevel) {
        // The total is summed step by step, so targetLevel 3 gives 100 + 200 = 300.
        if (targetLevel <= 1) return 0;
        long sum = 0;
        for (int lv = 1; lv < targetLevel; lv++) {
            sum += expToNext(lv);
        }
        return sum;
    }
}
