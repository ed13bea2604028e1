/*
 * Defines eight elements, each with a display name, and works out the attack multiplier between
 * them. effectivenessAgainst checks whether the attacker beats the defender, then the reverse,
 * giving 1.5, 0.75 or 1.0. parse maps text to an element and falls back to WHEAT.
 */
package com.pribevik.bakeries_sim.spirit.data;

/**
 * 技能属性克制环。
 * 攻方属性 vs 防方属性 → 倍率。无克制关系 ×1.0，克制 ×1.5，被克 ×0.75。
 *
 * <p>克制：麦香→酥皮，奶油→焦糖，焦糖→果酱/酥皮，果酱→咖啡/麦香，
 * 可可→芝士，咖啡→可可/奶油，芝士→麦香，酥皮→奶油。</p>
 */
public enum SpiritElement {
    WHEAT("麦香"),
    CREAM("奶油"),
    CARAMEL("焦糖"),
    JAM("果酱"),
    COCOA("可可"),
    COFFEE("咖啡"),
    CHEESE("芝士"),
    PASTRY("酥皮");

    private final String displayName;

    SpiritElement(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * 攻方属性 vs 防方属性 → 倍率。无克制关系 1.0，克制 ×1.5，被克 ×0.75。
     */
    public double effectivenessAgainst(SpiritElement defender) {
        if (defender == null) return 1.0;
        // No pair in the current table beats each other, so the order of these checks only matters
        // if a mutual pair is added; then the attacker's 1.5 wins. Example: CARAMEL attacking JAM
        // gives 1.5, JAM attacking CARAMEL gives 0.75, and WHEAT attacking CREAM gives 1.0.
        if (this.strongAgainst(defender)) return 1.5;
        if (defender.strongAgainst(this)) return 0.75;
        return 1.0;
    }

    /**
     * 克制链：（A 克 B）。麦香→酥皮，奶油→焦糖，焦糖→果酱/酥皮，果酱→咖啡/麦香，
     * 可可→芝士，咖啡→可可/奶油，芝士→麦香，酥皮→奶油。
     */
    private boolean strongAgainst(SpiritElement defender) {
        // The switch has no default, so adding a new constant will not compile until it gets its
        // own case here.
        return switch (this) {
            case WHEAT -> defender == PASTRY;
            case CREAM -> defender == CARAMEL;
            case CARAMEL -> defender == JAM || defender == PASTRY;
            case JAM -> defender == COFFEE || defender == WHEAT;
            case COCOA -> defender == CHEESE;
            case COFFEE -> defender == COCOA || defender == CREAM;
            case CHEESE -> defender == WHEAT;
            case PASTRY -> defender == CREAM;
        };
    }

    /**
     * 反查：根据中文/英文名匹配，找不到返回 WHEAT。
     */
    public static SpiritElement parse(String raw) {
        if (raw == null || raw.isBlank()) return WHEAT;
        for (var el : values()) {
            // The constant name is matched case-insensitively, so "cocoa" gives COCOA, while the
            // display name must match exactly. Unknown text falls through to WHEAT without any
            // error.
            if (el.name().equalsIgnoreCase(raw) || el.displayName.equals(raw)) return el;
        }
        return WHEAT;
    }
}
