/*
 * Defines the fixed table of spirit skills, each constant holding a display name, an element, a
 * power, an MP cost, a rarity tier, a skill kind and two descriptive texts for the action and the
 * visual effect. The nested enums SkillRarity and SkillKind classify entries, and parse turns a
 * stored or typed string back into a constant. KNEAD_CHARGE is the fallback whenever parse cannot
 * match its input.
 */
package com.pribevik.bakeries_sim.spirit.data;

/** 精灵技能定义 */
public enum SpiritSkill {
    /**
     * Arguments follow the constructor order: display name, element, power, MP cost, rarity, kind,
     * action text, effect text. Each of the eight elements has exactly three skills here.
     */
    KNEAD_CHARGE("揉面冲撞", SpiritElement.WHEAT, 40, 10, SkillRarity.RARE, SkillKind.PHYSICAL, "身体拉长后弹射撞击", "面粉白尘喷散"),
    /**
     * In this table every SHIELD, HEAL and BUFF entry has power 0, while the damaging kinds carry
     * positive power.
     */
    WHEAT_GUARD("麦浪护身", SpiritElement.WHEAT, 0, 15, SkillRarity.RARE, SkillKind.SHIELD, "双臂展开成面团盾", "金色麦穗光环"),
    BAGUETTE_PIERCE("法棍突刺", SpiritElement.WHEAT, 55, 20, SkillRarity.EPIC, SkillKind.PHYSICAL, "召出法棍枪向前戳", "长条面包残影"),
    CREAM_HUG("奶油抱抱", SpiritElement.CREAM, 0, 12, SkillRarity.RARE, SkillKind.HEAL, "奶油云包住目标", "白色奶油泡泡"),
    FROSTING_BARRIER("糖霜护罩", SpiritElement.CREAM, 0, 18, SkillRarity.RARE, SkillKind.SHIELD, "糖霜壳覆盖身体", "糖霜星点"),
    SOFT_TRAP("绵软陷阱", SpiritElement.CREAM, 20, 14, SkillRarity.RARE, SkillKind.SPECIAL, "把奶油铺到敌人脚下", "白色奶油沼泽"),
    CARAMEL_BURST("焦糖爆裂", SpiritElement.CARAMEL, 60, 22, SkillRarity.EPIC, SkillKind.SPECIAL, "甩出焦糖泡泡后爆开", "金棕火花"),
    BAKING_TRAY_HEAT("烤盘热浪", SpiritElement.CARAMEL, 38, 16, SkillRarity.RARE, SkillKind.SPECIAL, "拍响热烤盘", "热浪扭曲和焦糖烟"),
    BROWN_SUGAR_PUNCH("红糖重拳", SpiritElement.CARAMEL, 70, 25, SkillRarity.EPIC, SkillKind.PHYSICAL, "红糖裹拳重击", "红糖碎晶"),
    BERRY_MISSILE("莓果飞弹", SpiritElement.JAM, 25, 12, SkillRarity.RARE, SkillKind.MULTI_HIT, "甩出果酱弹珠", "红紫果酱滴落"),
    /**
     * JAM_NET is the only COMMON skill in the table.
     */
    JAM_NET("果酱黏网", SpiritElement.JAM, 15, 10, SkillRarity.COMMON, SkillKind.SPECIAL, "拉出果酱丝网", "黏稠红紫网格"),
    SWEET_SOUR_COUNTER("酸甜反击", SpiritElement.JAM, 35, 18, SkillRarity.RARE, SkillKind.PHYSICAL, "受击后果酱弹回", "酸甜闪光"),
    DARK_CHOCO_BLADE("黑巧影刃", SpiritElement.COCOA, 58, 20, SkillRarity.EPIC, SkillKind.PHYSICAL, "挥出黑巧月牙刃", "深棕影刃"),
    COCOA_MIST("可可迷雾", SpiritElement.COCOA, 25, 14, SkillRarity.RARE, SkillKind.SPECIAL, "撒出可可粉雾", "暗色可可粉尘"),
    /**
     * BITTERSWEET_FINALE and GOLDEN_CRACK_SLASH are the only LEGENDARY skills; they also have the
     * highest costs, 30 and 28.
     */
    BITTERSWEET_FINALE("苦甜终曲", SpiritElement.COCOA, 75, 30, SkillRarity.LEGENDARY, SkillKind.SPECIAL, "低血量时凝出黑巧终曲", "苦甜黑金爆点"),
    LATTE_ART("拿铁拉花", SpiritElement.COFFEE, 0, 12, SkillRarity.RARE, SkillKind.BUFF, "旋转拉花恢复节奏", "咖啡棕色涟漪"),
    ESPRESSO_STRIKE("浓缩一击", SpiritElement.COFFEE, 45, 18, SkillRarity.RARE, SkillKind.PHYSICAL, "先手冲刺一击", "浓缩咖啡流光"),
    CAFFEINE_PULSE("咖啡因脉冲", SpiritElement.COFFEE, 35, 16, SkillRarity.RARE, SkillKind.SPECIAL, "咖啡因震波打断", "咖啡环形脉冲"),
    CHEESE_WALL("芝士厚墙", SpiritElement.CHEESE, 0, 16, SkillRarity.RARE, SkillKind.SHIELD, "拉出芝士厚墙", "黄色拉丝线"),
    STRINGY_COUNTER("拉丝反击", SpiritElement.CHEESE, 42, 18, SkillRarity.RARE, SkillKind.PHYSICAL, "用芝士丝拖拽反击", "弹性芝士丝"),
    SAVORY_SUPPRESS("咸香压制", SpiritElement.CHEESE, 35, 16, SkillRarity.RARE, SkillKind.SPECIAL, "咸香气场压低攻击", "芝士金雾"),
    MILLE_FEUILLE_SLASH("千层连斩", SpiritElement.PASTRY, 24, 14, SkillRarity.RARE, SkillKind.MULTI_HIT, "连续切出酥皮刀光", "酥皮碎屑"),
    FLAKY_STEP("酥皮闪步", SpiritElement.PASTRY, 0, 14, SkillRarity.RARE, SkillKind.BUFF, "踩碎酥皮瞬移", "金黄碎屑残影"),
    GOLDEN_CRACK_SLASH("金黄裂斩", SpiritElement.PASTRY, 78, 28, SkillRarity.LEGENDARY, SkillKind.PHYSICAL, "高跳后裂斩", "金黄裂纹光效");

    /**
     * Rarity tier with a label and a colour int, both returned exactly as stored.
     */
    public enum SkillRarity {
        COMMON("普通", 0xFFAAAAAA),
        RARE("稀有", 0xFF55AAFF),
        EPIC("史诗", 0xFFAA55FF),
        LEGENDARY("传说", 0xFFFFAA00);

        private final String displayName;
        private final int colorRgb;
        SkillRarity(String displayName, int colorRgb) { this.displayName = displayName; this.colorRgb = colorRgb; }
        public String displayName() { return displayName; }
        public int colorRgb() { return colorRgb; }
    }

    /**
     * Broad category of a skill.
     */
    public enum SkillKind { PHYSICAL, SPECIAL, HEAL, SHIELD, BUFF, MULTI_HIT }

    private final String displayName;
    private final SpiritElement element;
    /**
     * Zero for skills that deal no damage, such as WHEAT_GUARD or CREAM_HUG.
     */
    private final int power;
    private final int mpCost;
    private final SkillRarity rarity;
    private final SkillKind kind;
    private final String action;
    private final String effect;

    SpiritSkill(
            String displayName,
            SpiritElement element,
            int power,
            int mpCost,
            SkillRarity rarity,
            SkillKind kind,
            String action,
            String effect
    ) {
        this.displayName = displayName;
        this.element = element;
        this.power = power;
        this.mpCost = mpCost;
        this.rarity = rarity;
        this.kind = kind;
        this.action = action;
        this.effect = effect;
    }

    public String displayName() { return displayName; }
    public SpiritElement element() { return element; }
    public int power() { return power; }
    public int mpCost() { return mpCost; }
    public SkillRarity rarity() { return rarity; }
    public SkillKind kind() { return kind; }
    public String action() { return action; }
    public String effect() { return effect; }

    /**
     * Returns the first constant, in declaration order, whose enum name equals the input ignoring
     * case or whose display name equals it exactly. For example, "baguette_pierce" and "法棍突刺" both
     * give BAGUETTE_PIERCE. Input is not trimmed, so " jam_net" finds no match and falls back to
     * KNEAD_CHARGE. Renaming a constant or a display name changes which strings match.
     */
    public static SpiritSkill parse(String raw) {
        // Whitespace-only input counts as blank and returns the fallback before the loop runs.
        if (raw == null || raw.isBlank()) return KNEAD_CHARGE;
        for (SpiritSkill skill : values()) {
            if (skill.name().equalsIgnoreCase(raw) || skill.displayName.equals(raw)) return skill;
        }
        // An unknown name gives the same result as an empty one, so callers cannot tell the two
        // cases apart.
        return KNEAD_CHARGE;
    }
}
