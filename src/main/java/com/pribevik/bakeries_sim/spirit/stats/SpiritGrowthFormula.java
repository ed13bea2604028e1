/*
 * Supplies the Lv.1 base values, per-level increments and caps that SpiritStats.recalculate reads,
 * where a stat at level L equals base + (L − 1) × increment. For example, attack at Lv.10 is 10 +
 * 9 × 5 = 55, and HP at Lv.10 is 100 + 9 × 20 = 280.
 */
package com.pribevik.bakeries_sim.spirit.stats;

/**
 * 焙焙精灵属性成长公式
 */
public final class SpiritGrowthFormula {
    /**
     * The class has only static accessors, so it is never instantiated.
     */
    private SpiritGrowthFormula() {}

    /** 每级血量成长 */
    public static int hpPerLevel() { return 20; }
    /** 每级攻击力成长 */
    public static int atkPerLevel() { return 5; }
    /** 每级防御力成长 */
    public static int defPerLevel() { return 2; }
    /** 每级速度成长 */
    public static int spdPerLevel() { return 1; }
    /** 每级暴击率成长 */
    public static double crPerLevel() { return 0.005; }
    /** 每级闪避率成长 */
    public static double evaPerLevel() { return 0.003; }
    /** 每级能量值成长 */
    public static int mpPerLevel() { return 10; }

    /** 基础血量（Lv1） */
    public static long baseHp() { return 100L; }
    /** 基础攻击力（Lv1） */
    public static int baseAtk() { return 10; }
    /** 基础防御力（Lv1） */
    public static int baseDef() { return 5; }
    /** 基础速度（Lv1） */
    public static int baseSpd() { return 5; }
    /** 基础暴击率（Lv1） */
    public static double baseCr() { return 0.05; }
    /** 基础闪避率（Lv1） */
    public static double baseEva() { return 0.03; }
    /** 基础能量值（Lv1） */
    public static int baseMp() { return 50; }

    /** 血量上限 */
    public static long maxHp() { return 9999999L; }
    /** 攻击/防御/速度/能量上限 */
    public static int maxStat() { return 99999; }
    /** 暴击率上限 */
    public static double maxRate() { return 0.95; }
}
