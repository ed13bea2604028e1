package com.pribevik.bakeries_sim.shop.growth;

/**
 * 店铺成长公式 (纯静态计算).
 *
 * ─── 好评升级 ────────────────────────────────────────────────────────────────
 *   当前级 X (1..9) 升到 X+1 需要 100 × Σ(k=1..X) k:
 *     1→2  100      5→6   1500
 *     2→3  300      6→7   2100
 *     3→4  600      7→8   2800
 *     4→5  1000     8→9   3600
 *                   9→10  4500
 *   10 级门槛固定为 1, 达到后升星.
 *
 * ─── 等级 ────────────────────────────────────────────────────────────────
 *   累计等级 = 星级 * 10 + 当前级, 上限 50.
 */
public final class ShopGrowthFormula {

    public static final int MAX_STAR = 5;
    public static final int MAX_LEVEL_PER_STAR = 10;
    public static final int MAX_TOTAL_LEVEL = MAX_STAR * MAX_LEVEL_PER_STAR;   // 50

    private ShopGrowthFormula() {}

    /**
     * 当前级升级所需好评值.
     *
     * @param currentLevel 1..10
     */
    public static long praiseThresholdForLevel(int currentLevel) {
        if (currentLevel < 1 || currentLevel > MAX_LEVEL_PER_STAR) {
            throw new IllegalArgumentException(
                "currentLevel 必须 1-" + MAX_LEVEL_PER_STAR + ", got " + currentLevel);
        }
        // 10 级门槛固定 1 好评, 达到即升星
        return currentLevel == MAX_LEVEL_PER_STAR
            ? 1L
            : 100L * ((long) currentLevel) * (currentLevel + 1) / 2L;
    }

    /** 累计等级 = 星级 * 10 + 当前级. */
    public static int totalLevel(int starLevel, int currentLevel) {
        return starLevel * MAX_LEVEL_PER_STAR + currentLevel;
    }

    /** 货架上限: 1 + 等级/2 (等级夹到 1..50). */
    public static int rackLimit(int totalLevel) {
        int lv = Math.max(1, Math.min(MAX_TOTAL_LEVEL, totalLevel));
        return 1 + (lv / 2);
    }

    /** 咖啡桌上限: 1 + (等级-1)/2, 最多 25 张. */
    public static int coffeeTableLimit(int totalLevel) {
        int lv = Math.max(1, Math.min(MAX_TOTAL_LEVEL, totalLevel));
        return 1 + ((lv - 1) / 2);
    }

    /** 沙发上限: 2 + (等级-1), 最多 51 张. */
    public static int coffeeChairLimit(int totalLevel) {
        int lv = Math.max(1, Math.min(MAX_TOTAL_LEVEL, totalLevel));
        return 2 + (lv - 1);
    }

    /**
     * 客流量 = 货架上限*2 + 沙发上限, 上限 26.
     */
    public static int guestCapacity(int totalLevel) {
        int calc = rackLimit(totalLevel) * 2 + coffeeChairLimit(totalLevel);
        return Math.min(26, calc);
    }

    /**
     * 背包格子解锁费用.
     * 解锁到第 N 格 = (N - 11)^2 * 100 RMB (例 12 = 100).
     *
     * @param targetSlot 12..54
     */
    public static long managerBagUnlockCost(int targetSlot) {
        if (targetSlot < 12 || targetSlot > 54) {
            throw new IllegalArgumentException("purchasable slot 必须 12-54, got " + targetSlot);
        }
        long delta = (long) targetSlot - 11L;  // 12 → 1, 54 → 43
        return 100L * delta * delta;
    }

    /**
     * 背包按「等级 / 5」增加免费格, 最少 1 格, 50 级及以上 11 格.
     */
    public static int managerBagFreeSlots(int managerLevel) {
        if (managerLevel < 1) return 1;
        if (managerLevel >= 50) return 11;
        return 1 + managerLevel / 5;  // level 1-4 = 1; 5-9 = 2; …; 45-49 = 10
    }
}
