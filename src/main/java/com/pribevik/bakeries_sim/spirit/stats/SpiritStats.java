/*
 * Keeps the inputs to a spirit's stats (allocated points, potion points, NPC multipliers and flat
 * NPC bonuses) and combines them into cached final values. The mutators change only the inputs,
 * and the getters return whatever recalculate last produced, so recalculate must be called after
 * any change. The constructor computes level 1 with no bonuses. Allocated and potion maps are
 * saved and restored through copy and replace methods.
 */
package com.pribevik.bakeries_sim.spirit.stats;

import java.util.HashMap;
import java.util.Map;

/**
 * 焙焙精灵属性容器
 * 基础属性由等级决定 + 属性分配加成 + 药剂加成 + NPC加成 = 最终属性
 */
public final class SpiritStats {

    /**
     * 7项可培养的属性类型
     */
    public enum Stat {
        /** 血量上限 */
        HP,
        /** 攻击力 */
        ATK,
        /** 防御力 */
        DEF,
        /** 速度 */
        SPD,
        /** 暴击率 */
        CR,
        /** 闪避率 */
        EVA,
        /** 能量值上限 */
        MP;

        /**
         * 从字符串解析属性类型，不区分大小写，无效值返回 HP
         */
        public static Stat parse(String raw) {
            // Null or unrecognised text falls back to HP, so a mistyped stat name still resolves
            // to HP.
            if (raw == null) return HP;
            for (Stat s : values()) {
                if (s.name().equalsIgnoreCase(raw)) return s;
            }
            return HP;
        }
    }

    // ==================== 最终属性值（由 recalculate 计算） ====================
    private long finalHp;
    private int finalAtk;
    private int finalDef;
    private int finalSpd;
    private double finalCr;
    private double finalEva;
    private int finalMp;

    // ==================== 属性点分配 ====================

    /** 每项属性已分配的点数（不含等级成长和药剂加成） */
    private final Map<Stat, Integer> allocPoints = new HashMap<>();

    // ==================== 药剂加成 ====================

    /** 每项属性的药剂加成点数 */
    private final Map<Stat, Integer> potionBonus = new HashMap<>();

    /** NPC 面板加成 */
    private double npcHpMult = 1.0;
    /**
     * Multipliers of 1.0 and bonuses of 0 leave the stats unchanged until applyNpcMultipliers or
     * applyNpcExtraStats is called.
     */
    private double npcAtkMult = 1.0;
    private int npcPowerBonus = 0;
    private int npcSpeedBonus = 0;
    private int npcLuckBonus = 0;
    private int npcBakingBonus = 0;

    /**
     * With empty maps this gives HP 100, ATK 10, DEF 5, SPD 5, CR 0.05, EVA 0.03 and MP 50.
     */
    public SpiritStats() {
        recalculate(1, 0);
    }

    // ==================== 核心计算 ====================

    /**
     * 根据等级和属性分配重算最终属性
     * 公式：基础值(等级成长) + 属性分配加成 + 药剂加成 + NPC加成 = 最终值
     *
     * @param level         精灵等级
     * @param unusedStatPoints 未分配的属性点（未使用）
     */
    public void recalculate(int level, int unusedStatPoints) {
        // ===== 第一步：基础属性 = 初始值 + 等级成长 =====
        int lv = Math.max(1, level);

        // The level has already been clamped to at least 1. HP growth is computed in long so that
        // large levels stay in range.
        long baseHp = SpiritGrowthFormula.baseHp() + (long)(lv - 1) * SpiritGrowthFormula.hpPerLevel();
        int baseAtk = SpiritGrowthFormula.baseAtk() + (lv - 1) * SpiritGrowthFormula.atkPerLevel();
        int baseDef = SpiritGrowthFormula.baseDef() + (lv - 1) * SpiritGrowthFormula.defPerLevel();
        int baseSpd = SpiritGrowthFormula.baseSpd() + (lv - 1) * SpiritGrowthFormula.spdPerLevel();
        double baseCr = SpiritGrowthFormula.baseCr() + (lv - 1) * SpiritGrowthFormula.crPerLevel();
        double baseEva = SpiritGrowthFormula.baseEva() + (lv - 1) * SpiritGrowthFormula.evaPerLevel();
        int baseMp = SpiritGrowthFormula.baseMp() + (lv - 1) * SpiritGrowthFormula.mpPerLevel();

        // ===== 第二步：属性分配加成 =====
        long aHp = allocPoints.getOrDefault(Stat.HP, 0) * 20L;
        // One allocated point adds the same amount as one level of growth, for example 3 ATK
        // points add 15. These factors are written inline, so changing SpiritGrowthFormula does
        // not change them.
        int aAtk = allocPoints.getOrDefault(Stat.ATK, 0) * 5;
        int aDef = allocPoints.getOrDefault(Stat.DEF, 0) * 2;
        int aSpd = allocPoints.getOrDefault(Stat.SPD, 0) * 1;
        double aCr = allocPoints.getOrDefault(Stat.CR, 0) * 0.005;
        double aEva = allocPoints.getOrDefault(Stat.EVA, 0) * 0.003;
        int aMp = allocPoints.getOrDefault(Stat.MP, 0) * 10;

        // ===== 第三步：药剂加成 =====
        long pHp = potionBonus.getOrDefault(Stat.HP, 0) * 20L;
        // Potion points use exactly the same per-point factors as allocated points.
        int pAtk = potionBonus.getOrDefault(Stat.ATK, 0) * 5;
        int pDef = potionBonus.getOrDefault(Stat.DEF, 0) * 2;
        int pSpd = potionBonus.getOrDefault(Stat.SPD, 0) * 1;
        double pCr = potionBonus.getOrDefault(Stat.CR, 0) * 0.005;
        double pEva = potionBonus.getOrDefault(Stat.EVA, 0) * 0.003;
        int pMp = potionBonus.getOrDefault(Stat.MP, 0) * 10;

        // ===== 第四步：汇总计算（基础 + 分配 + 药剂 + NPC加成与倍率） =====
        finalHp = (long)((baseHp + aHp + pHp + npcBakingBonus * 20L) * npcHpMult);
        finalAtk = (int)((baseAtk + aAtk + pAtk + npcPowerBonus * 5) * npcAtkMult);
        finalDef = baseDef + aDef + pDef;
        finalSpd = baseSpd + aSpd + pSpd + npcSpeedBonus * 2;
        finalCr = baseCr + aCr + pCr + npcLuckBonus * 0.02;
        finalEva = baseEva + aEva + pEva;
        finalMp = baseMp + aMp + pMp;

        // 施加属性上限
        finalHp = Math.min(SpiritGrowthFormula.maxHp(), finalHp);
        // The caps are applied after the multipliers and are upper bounds only, so no lower limit
        // is enforced.
        finalAtk = Math.min(SpiritGrowthFormula.maxStat(), finalAtk);
        finalDef = Math.min(SpiritGrowthFormula.maxStat(), finalDef);
        finalSpd = Math.min(SpiritGrowthFormula.maxStat(), finalSpd);
        finalCr = Math.min(SpiritGrowthFormula.maxRate(), finalCr);
        // Evasion is capped at a fixed 0.5 here rather than at SpiritGrowthFormula.maxRate().
        finalEva = Math.min(0.5, finalEva);
        finalMp = Math.min(SpiritGrowthFormula.maxStat(), finalMp);
    }

    // ==================== 属性获取 ====================

    /** 获取最终血量上限 */
    public long getHp() { return finalHp; }

    /** 获取最终攻击力 */
    public int getAtk() { return finalAtk; }

    /** 获取最终防御力 */
    public int getDef() { return finalDef; }

    /** 获取最终速度 */
    public int getSpd() { return finalSpd; }

    /** 获取最终暴击率 */
    public double getCr() { return finalCr; }

    /** 获取最终闪避率 */
    public double getEva() { return finalEva; }

    /** 获取最终能量值上限 */
    public int getMp() { return finalMp; }

    // ==================== 属性点分配 ====================

    /**
     * 获取某项属性已分配的点数
     *
     * @param stat 属性类型
     * @return 已分配的点数
     */
    public int getAllocPoints(Stat stat) {
        // A stat that was never allocated returns 0.
        return allocPoints.getOrDefault(stat, 0);
    }

    /**
     * 消耗一个可用属性点，分配到指定属性上
     * 此处不检查可用点数
     *
     * @param stat 要分配的属性
     * @return 始终返回 true
     */
    public boolean spendAllocPoint(Stat stat) {
        // Available points are not tracked here, so the caller must check them. The final stats
        // change only on the next recalculate.
        int cur = allocPoints.getOrDefault(stat, 0);
        allocPoints.put(stat, cur + 1);
        return true;
    }

    /**
     * 重置所有属性点分配，已分配的点数全部归零
     */
    public void resetAllocPoints() {
        // The final values keep their old numbers until recalculate runs again.
        allocPoints.clear();
    }

    /**
     * 应用NPC面板倍率加成
     *
     * @param hpMult  血量倍率
     * @param atkMult 攻击倍率
     */
    public void applyNpcMultipliers(double hpMult, double atkMult) {
        // Each call replaces the previous multipliers instead of compounding them, and the effect
        // appears only on the next recalculate.
        this.npcHpMult = hpMult;
        this.npcAtkMult = atkMult;
    }

    /**
     * 应用NPC额外属性加成（力量→攻击，速度→速度，幸运→暴击率，烘焙→血量）
     */
    public void applyNpcExtraStats(int power, int speed, int luck, int baking) {
        // The bonuses are replaced, not accumulated, and they take effect on the next recalculate.
        this.npcPowerBonus = power;
        this.npcSpeedBonus = speed;
        this.npcLuckBonus = luck;
        this.npcBakingBonus = baking;
    }

    // ==================== 药剂加成 ====================

    /** 获取某项属性的药剂加成点数 */
    public int getPotionBonus(Stat stat) { return potionBonus.getOrDefault(stat, 0); }

    /** 增加某项属性的药剂加成 */
    public void addPotionBonus(Stat stat) {
        // Each call adds one potion point, with no upper limit applied here.
        potionBonus.put(stat, potionBonus.getOrDefault(stat, 0) + 1);
    }

    /** 移除某项属性的一个药剂加成 */
    public void removePotionBonus(Stat stat) {
        int cur = potionBonus.getOrDefault(stat, 0);
        // The count never drops below zero, and a stat with no potion points is left as it is.
        if (cur > 0) potionBonus.put(stat, cur - 1);
    }

    // ==================== 属性映射（存档用） ====================

    /** 获取各属性已分配点数的快照（供存档序列化用） */
    public Map<Stat, Integer> getAllocPointsMap() { return Map.copyOf(allocPoints); }

    /** 设置各属性已分配点数（从存档恢复用，清空后填入） */
    public void setAllocPointsMap(Map<Stat, Integer> map) {
        // The map is replaced wholesale, and a null map leaves no allocated points. Call
        // recalculate afterwards to refresh the final values.
        allocPoints.clear();
        if (map != null) allocPoints.putAll(map);
    }

    /** 获取各属性药剂加成快照（供存档序列化用） */
    public Map<Stat, Integer> getPotionBonusMap() { return Map.copyOf(potionBonus); }

    /** 设置各属性药剂加成（从存档恢复用，清空后填入） */
    public void setPotionBonusMap(Map<Stat, Integer> map) {
        // As with allocated points, a null map clears every potion bonus.
        potionBonus.clear();
        if (map != null) potionBonus.putAll(map);
    }
}
