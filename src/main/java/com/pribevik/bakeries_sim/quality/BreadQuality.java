/*
 * Defines five bread quality tiers, each with an id, a display name, a price multiplier and a
 * color, plus a popularity weight that is chosen per tier. byId maps a stored id back to its tier.
 */
package com.pribevik.bakeries_sim.quality;

/**
 * 面包品质枚举 - 五档品质系统.
 */
public enum BreadQuality {

    /** 普通品质 */
    COMMON(0, "普通", 1.0, 0xFFFFFFFF),

    /** 良品 */
    FINE(1, "良品", 1.3, 0xFF55FF55),

    /** 优质 */
    SUPERIOR(2, "优质", 1.7, 0xFF55AAFF),

    /** 珍品 */
    EXQUISITE(3, "珍品", 2.5, 0xFFAA55FF),

    /** 皇家级 */
    ROYAL(4, "皇家级", 4.0, 0xFFFFD700);

    private final int id;
    private final String displayName;
    private final double priceMultiplier;
    private final int color;

    BreadQuality(int id, String displayName, double priceMultiplier, int color) {
        this.id = id;
        this.displayName = displayName;
        this.priceMultiplier = priceMultiplier;
        this.color = color;
    }

    public int id() { return id; }
    public String displayName() { return displayName; }
    public double priceMultiplier() { return priceMultiplier; }
    public int color() { return color; }
    /**
     * Only COMMON is shown without a quality prefix.
     */
    public boolean showPrefix() { return this != COMMON; }

    /**
     * 品质 → 人气权重.
     */
    public double popularityWeight() {
        // These weights rise more gently than priceMultiplier; for example, ROYAL has a weight of
        // 1.8 against a price multiplier of 4.0.
        return switch (this) {
            case COMMON -> 1.0;
            case FINE -> 1.1;
            case SUPERIOR -> 1.25;
            case EXQUISITE -> 1.5;
            case ROYAL -> 1.8;
        };
    }

    /**
     * An unknown id falls back to COMMON instead of failing; for example, byId(7) returns COMMON.
     */
    public static BreadQuality byId(int id) {
        for (BreadQuality q : values()) if (q.id == id) return q;
        return COMMON;
    }

    /** 获取该品质等级的好评加成基数（等于品质 id） */
    public int praiseBonus() { return this.id; }
}
