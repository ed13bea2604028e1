/*
 * Turns a shop score of 0 to 100 into a tier from 0 to 4, then derives capacity, price, customer
 * flow and rare-sign bonuses from that tier, along with display text. Every bonus goes through
 * tier(), except rareUnlocked, which tests the same score of 100 directly. scoreFromGrowth builds
 * the score from the growth data stored at a cash register position. nextTierPreview combines
 * TIER_THRESHOLDS with fixed per-tier text.
 */
package com.pribevik.bakeries_sim.shop;

import com.pribevik.bakeries_sim.shop.growth.ShopGrowthData;
import com.pribevik.bakeries_sim.shop.growth.ShopGrowthService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * 小店解锁/加成。
 *
 * 触发：评分越过 25/50/75/100 档。
 * 影响：每档容纳人数 +1（封顶 5 人）/ 接受价 +10%/+20%/+30% / 客流 +10%/+20% / tier
 * 4 解锁稀有招牌。
 *
 * <p>评分来源：从 ShopGrowthService 拉取 starLevel + currentLevel 换算成 0~100 积分。
 */
public final class ShopUnlockEffects {
    /** 各档所需评分（tier1-4）。 */
    public static final int[] TIER_THRESHOLDS = {25, 50, 75, 100};

    private ShopUnlockEffects() {
    }

    /** 返回档次 0-4（0=新店）。评分 ≥ 100 是最高档。 */
    public static int tier(int score) {
        // Checks run from the highest tier down, so scores above 100 give tier 4 and negative
        // scores give tier 0. The cut-offs are written here separately from TIER_THRESHOLDS, so
        // the two must be kept in step.
        if (score >= 100) return 4;
        if (score >= 75) return 3;
        if (score >= 50) return 2;
        if (score >= 25) return 1;
        return 0;
    }

    public static String tierName(int score) {
        return switch (tier(score)) {
            case 1 -> "街坊小店";
            case 2 -> "社区人气";
            case 3 -> "城中名店";
            case 4 -> "金牌旗舰";
            default -> "新店";
        };
    }

    /** 已解锁的额外容纳人数（0-4）。基础可用槽 = 1 + 这个值，最多 5 人。 */
    public static int capacityBonus(int score) {
        return tier(score);
    }

    /** 价格接受度加成百分比。tier0-4 = 0/0/10/20/30。 */
    public static int priceAcceptanceBonusPercent(int score) {
        return switch (tier(score)) {
            case 2 -> 10;
            case 3 -> 20;
            case 4 -> 30;
            default -> 0;
        };
    }

    /** 接受价乘数（>=1.0）。 */
    public static double priceAcceptanceMultiplier(int score) {
        // A score of 80 gives tier 3, which gives 20 percent and a multiplier of 1.2.
        return 1.0 + priceAcceptanceBonusPercent(score) / 100.0;
    }

    /** 客流加成百分比。tier3 = 10，tier4 = 20。 */
    public static int dailyFlowBonusPercent(int score) {
        return switch (tier(score)) {
            case 3 -> 10;
            case 4 -> 20;
            default -> 0;
        };
    }

    /** 客流冷却乘数（<1.0 表示等待时间缩短）。tier3 = 0.9，tier4 = 0.8。 */
    public static double flowCooldownMultiplier(int score) {
        // A score of 100 gives tier 4, which gives 20 percent and 1.0 - 0.2 = 0.8.
        return 1.0 - dailyFlowBonusPercent(score) / 100.0;
    }

    /** tier 4 解锁稀有招牌。 */
    public static boolean rareUnlocked(int score) {
        return score >= 100;
    }

    /** 当前积分对应档位的效果描述。 */
    public static String currentEffectSummary(int score) {
        int t = tier(score);
        if (t == 0) return "新店起步, 暂无解锁效果";
        StringBuilder sb = new StringBuilder();
        // A score of 60 is tier 2, which produces capacity 3 and +10% price with no flow part.
        sb.append("容纳").append(capacityBonus(score) + 1).append("人");
        int price = priceAcceptanceBonusPercent(score);
        if (price > 0) sb.append(", 接受价+").append(price).append("%");
        int flow = dailyFlowBonusPercent(score);
        if (flow > 0) sb.append(", 客流+").append(flow).append("%");
        if (rareUnlocked(score)) sb.append(", 稀有招牌");
        return sb.toString();
    }

    public static String nextTierPreview(int score) {
        int t = tier(score);
        if (t >= 4) return "已达最高档: 金牌旗舰 (5 星)";
        // TIER_THRESHOLDS[t] is the threshold of tier t+1, and t is at most 3 here. A score of 40
        // is tier 1, which gives threshold 50, so 10 points to go.
        int nextThreshold = TIER_THRESHOLDS[t];
        return "距「" + tierNameForTier(t + 1) + "」还差 " + (nextThreshold - score) + " → " + effectSummaryForTier(t + 1);
    }

    private static String tierNameForTier(int t) {
        return switch (t) {
            case 1 -> "街坊小店";
            case 2 -> "社区人气";
            case 3 -> "城中名店";
            case 4 -> "金牌旗舰";
            default -> "新店";
        };
    }

    /**
     * This fixed text has to match what capacityBonus, priceAcceptanceBonusPercent,
     * dailyFlowBonusPercent and rareUnlocked return for the same tier.
     */
    private static String effectSummaryForTier(int t) {
        return switch (t) {
            case 1 -> "容纳 2 人";
            case 2 -> "容纳 3 人, 接受价+10%";
            case 3 -> "容纳 4 人, 接受价+20%, 客流+10%";
            case 4 -> "容纳 5 人, 接受价+30%, 客流+20%, 稀有招牌";
            default -> "无";
        };
    }

    /** 按收银台位置取成长数据，换算成 0-100 的评分。 */
    public static int scoreFromGrowth(ServerLevel level,
                                       BlockPos cashPos) {
        ShopGrowthData g =
                ShopGrowthService.get(level, cashPos);
        // With no growth data the score is 0, which is the new-shop tier.
        if (g == null) return 0;
        // 用 starLevel 粗算 score: 星级 * 20 + currentLevel * 2，封顶 100
        return Math.min(100, g.starLevel() * 20 + g.currentLevel() * 2);
    }
}
