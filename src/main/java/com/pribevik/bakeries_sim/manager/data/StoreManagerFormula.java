package com.pribevik.bakeries_sim.manager.data;

/**
 * 店长常量与公式.
 */
public final class StoreManagerFormula {

    private StoreManagerFormula() {}

    public static final int MIN_LEVEL = 1;
    public static final int MAX_LEVEL = 50;

    /** 基础免费格(与等级对齐,上限 11). */
    public static final int START_FREE_SLOTS = 1;
    public static final int MAX_FREE_SLOTS = 11;

    /** 总容器格数硬上限. */
    public static final int MAX_TOTAL_SLOTS = 108;

    /** 付费扩容起点. 11 免费 + 买第 1 格 = 第 12 格. */
    public static final int PAID_SLOT_START = MAX_FREE_SLOTS + 1;

    /** 雇佣店长的价格. */
    public static final long HIRE_PRICE = 10_000L;

    public static int freeSlots(int managerLevel) {
        if (managerLevel <= 0) return 0;
        return Math.min(MAX_FREE_SLOTS, managerLevel);
    }

    /** 第 N 个付费格的价格: 100 × (N - 11)². N = PAID_SLOT_START..MAX_TOTAL_SLOTS, 其余返回 -1. */
    public static long buyPrice(int nthSlot) {
        if (nthSlot < PAID_SLOT_START || nthSlot > MAX_TOTAL_SLOTS) return -1;
        long diff = nthSlot - MAX_FREE_SLOTS;
        return 100L * diff * diff;
    }

    /** 升到 targetLevel 的总 EXP 门槛: 100 × L × (L+1) / 2. targetLevel = 1 返回 0. */
    public static long expForLevel(int targetLevel) {
        if (targetLevel <= 1) return 0;
        long lv = targetLevel;
        return 100L * lv * (lv + 1) / 2;
    }

    /** 从累计 EXP 反查当前等级. */
    public static int levelFromExp(long totalExp) {
        if (totalExp <= 0) return MIN_LEVEL;
        int lv = MIN_LEVEL;
        while (lv < MAX_LEVEL && expForLevel(lv + 1) <= totalExp) lv++;
        return lv;
    }
}
