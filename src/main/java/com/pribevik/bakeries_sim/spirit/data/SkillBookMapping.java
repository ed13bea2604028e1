/*
 * Answers which spirit can learn a skill book: every skill is bound to SWEET_DOUGH, and the
 * required level is tiered by the skill's power.
 */
package com.pribevik.bakeries_sim.spirit.data;

/**
 * 技能书分发系统 · 等级/类型映射工具类。
 *
 * <p>所有跟"某本技能书给谁学"相关的查询都走这里。</p>
 */
public final class SkillBookMapping {

    private SkillBookMapping() {}

    /**
     * 技能书归属的精灵类型。统一返回 {@link SpiritType#SWEET_DOUGH} (万能精灵)。
     */
    public static SpiritType boundType(SpiritSkill skill) {
        return SpiritType.SWEET_DOUGH;
    }

    /**
     * 技能学习所需的精灵等级门槛（按技能威力粗略分档）。
     * 威力越大, 要求精灵越高级。
     */
    public static int requiredLevel(SpiritSkill skill) {
        // Power up to 30, including zero or negative, needs level 1; 31 to 50 needs 5; 51 to 65
        // needs 10; above 65 needs 15. For example, power 45 needs level 5.
        int p = skill.power();
        if (p <= 0) return 1;
        if (p <= 30) return 1;
        if (p <= 50) return 5;
        if (p <= 65) return 10;
        return 15;
    }
}
