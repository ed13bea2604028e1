/*
 * Lists the passives a spirit can learn, each with a display name, a description and a rarity tier
 * from SpiritSkill.SkillRarity, and turns saved or typed text back into a constant through parse.
 */
package com.pribevik.bakeries_sim.spirit.data;

public enum SpiritPassive {
    FRESH_FROM_OVEN("新鲜出炉", "前 3 回合伤害提高 12%", SpiritSkill.SkillRarity.COMMON),
    WARMED_OVERNIGHT("隔夜回温", "低血量时每回合少量回血", SpiritSkill.SkillRarity.COMMON),
    AROMA_ATTRACTION("香气招揽", "经营时顾客刷新概率提高", SpiritSkill.SkillRarity.RARE),
    CHEF_INTUITION("主厨直觉", "订单结算有概率获得额外小费", SpiritSkill.SkillRarity.RARE),
    ANTI_COLLAPSE("防塌陷结构", "受到暴击时降低暴击伤害", SpiritSkill.SkillRarity.EPIC),
    FILLING_BURST("夹心爆浆", "首次半血以下时反击一次", SpiritSkill.SkillRarity.LEGENDARY);

    private final String displayName;
    private final String description;
    private final SpiritSkill.SkillRarity rarity;

    SpiritPassive(final String displayName, final String description,
            final SpiritSkill.SkillRarity rarity) {
        this.displayName = displayName;
        this.description = description;
        this.rarity = rarity;
    }

    public String displayName() { return this.displayName; }
    public String description() { return this.description; }
    public SpiritSkill.SkillRarity rarity() { return this.rarity; }

    /**
     * Matches the constant name ignoring case, or the display name exactly. Null, blank or
     * unmatched input falls back to FRESH_FROM_OVEN, so callers never get null. For example,
     * "aroma_attraction" returns AROMA_ATTRACTION, while "unknown" returns FRESH_FROM_OVEN.
     */
    public static SpiritPassive parse(final String raw) {
        if (raw == null || raw.isBlank()) {
            return FRESH_FROM_OVEN;
        }
        for (final SpiritPassive p : values()) {
            if (p.name().equalsIgnoreCase(raw) || p.displayName.equals(raw)) {
                return p;
            }
        }
        return FRESH_FROM_OVEN;
    }
}
