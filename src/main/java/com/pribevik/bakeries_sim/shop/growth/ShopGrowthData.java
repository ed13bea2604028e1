/*
 * Holds one shop's growth state: star, level within the star, praise toward the next level, and
 * lifetime praise. addPraise is the only path that levels a shop up: it adds praise, then loops,
 * subtracting each level's threshold from ShopGrowthFormula until the praise falls short, and at
 * level 10 it turns the step into a star-up. serialize and deserialize write and read four keyed
 * values; deserialize and restoreForLoad clamp bad values into range, while forceSet rejects them.
 */
package com.pribevik.bakeries_sim.shop.growth;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

/**
 * 每家店铺独立的成长数据 (星级 / 当前级 / 好评值 / 累计好评).
 *
 * ─── 状态 ───────────────────────────────────────────────────────────────────
 * starLevel:       0-5
 * currentLevel:    1-10
 * praiseValue:     当前级累积的好评值, 达到门槛后扣除并升级
 * totalPraiseEver: 历史累计好评值
 */
public final class ShopGrowthData implements ValueIOSerializable {

    private static final String KEY_STAR          = "star_level";
    private static final String KEY_CURRENT_LEVEL = "current_level";
    private static final String KEY_PRAISE        = "praise_value";
    private static final String KEY_TOTAL_PRAISE = "total_praise_ever";

    private int starLevel;
    private int currentLevel;
    private long praiseValue;
    private long totalPraiseEver;

    public ShopGrowthData() {
        this.starLevel = 0;
        this.currentLevel = 1;
        this.praiseValue = 0;
        this.totalPraiseEver = 0;
    }

    public int starLevel() { return starLevel; }
    public int currentLevel() { return currentLevel; }
    public long praiseValue() { return praiseValue; }
    public long totalPraiseEver() { return totalPraiseEver; }

    /** 累计等级 (星级 * 10 + 当前级). */
    public int totalLevel() {
        return ShopGrowthFormula.totalLevel(starLevel, currentLevel);
    }

    public boolean isMaxStar() {
        return starLevel >= ShopGrowthFormula.MAX_STAR;
    }

    /**
     * 加好评值, 可连续升级; 在 10 级再达门槛则升星 (回到 1 级).
     *
     * @return 本次升了几个级 + 有无升星.
     *         若 amount<=0 或已达硬顶 (5 星 10 级) 返回 NONE (硬顶时只累计 totalPraiseEver).
     */
    public GrowthDelta addPraise(long amount) {
        if (amount <= 0) return GrowthDelta.NONE;
        // The hard cap is 5 stars at level 10; past it, only lifetime praise grows.
        if (isMaxStar() && currentLevel == ShopGrowthFormula.MAX_LEVEL_PER_STAR) {
            // 硬顶: 只累计历史好评, 不升级
            totalPraiseEver += amount;
            return GrowthDelta.NONE;
        }

        // Example: level 1 with 0 praise, add 450: the threshold of 100 leaves level 2 with 350,
        // the threshold of 300 leaves level 3 with 50, and 50 is below 600, so the loop stops with
        // 2 level-ups.
        praiseValue += amount;
        totalPraiseEver += amount;

        int levelUps = 0;
        boolean starUp = false;

        // 好评达标就连续升级, 一次加大量好评可跨越多级
        while (true) {
            long threshold = ShopGrowthFormula.praiseThresholdForLevel(currentLevel);
            if (praiseValue < threshold) break;
            praiseValue -= threshold;

            if (currentLevel < ShopGrowthFormula.MAX_LEVEL_PER_STAR) {
                currentLevel++;
                levelUps++;
            } else {
                // 10 级达标: 升星并回到 1 级, 剩余好评清零
                if (starLevel < ShopGrowthFormula.MAX_STAR) {
                    starLevel++;
                    currentLevel = 1;
                    // The level-10 threshold is 1, so any leftover praise triggers a star-up, and
                    // whatever remains after it is discarded.
                    praiseValue = 0;
                    starUp = true;
                } else {
                    // 已经满星 → 清零跳出
                    praiseValue = 0;
                }
                // Breaking after the level-10 step limits each call to at most one star-up.
                break;
            }
        }

        // A star-up is not counted as a level: going from 9 to 10 and then starring up returns
        // levelUps 1 with starUp true.
        return new GrowthDelta(levelUps, starUp);
    }

    /** 恢复状态, 各值夹到合法范围. */
    public void restoreForLoad(int star, int level, long praise, long total) {
        // Praise isn't checked against the current threshold, so an oversized value stays until
        // the next addPraise levels through it.
        this.starLevel = clamp(star, 0, ShopGrowthFormula.MAX_STAR);
        this.currentLevel = clamp(level, 1, ShopGrowthFormula.MAX_LEVEL_PER_STAR);
        this.praiseValue = Math.max(0, praise);
        this.totalPraiseEver = Math.max(0, total);
    }

    /** 强制设到指定星级 / 级, 跳过好评验证. */
    public void forceSet(int newStar, int newLevel) {
        if (newStar < 0 || newStar > ShopGrowthFormula.MAX_STAR) {
            throw new IllegalArgumentException("star 0-" + ShopGrowthFormula.MAX_STAR + ", got " + newStar);
        }
        if (newLevel < 1 || newLevel > ShopGrowthFormula.MAX_LEVEL_PER_STAR) {
            throw new IllegalArgumentException("level 1-" + ShopGrowthFormula.MAX_LEVEL_PER_STAR + ", got " + newLevel);
        }
        this.starLevel = newStar;
        this.currentLevel = newLevel;
        // totalPraiseEver is left unchanged.
        this.praiseValue = 0;  // 当前级好评值归零
    }

    @Override
    public void serialize(ValueOutput out) {
        out.putInt(KEY_STAR, starLevel);
        out.putInt(KEY_CURRENT_LEVEL, currentLevel);
        out.putLong(KEY_PRAISE, praiseValue);
        out.putLong(KEY_TOTAL_PRAISE, totalPraiseEver);
    }

    @Override
    public void deserialize(ValueInput in) {
        // Missing keys default to the same values as a new shop.
        this.starLevel = clamp(in.getIntOr(KEY_STAR, 0), 0, ShopGrowthFormula.MAX_STAR);
        this.currentLevel = clamp(in.getIntOr(KEY_CURRENT_LEVEL, 1), 1, ShopGrowthFormula.MAX_LEVEL_PER_STAR);
        this.praiseValue = Math.max(0, in.getLongOr(KEY_PRAISE, 0));
        this.totalPraiseEver = Math.max(0, in.getLongOr(KEY_TOTAL_PRAISE, 0));
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    /** addPraise 的返回值. levelUps = 本次升了几级; starUp = 本次是否升了星. */
    public record GrowthDelta(int levelUps, boolean starUp) {
        public static final GrowthDelta NONE = new GrowthDelta(0, false);
        public boolean anyChange() { return levelUps > 0 || starUp; }
    }
}
