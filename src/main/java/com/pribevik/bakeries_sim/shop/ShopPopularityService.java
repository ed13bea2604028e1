/*
 * Computes a shop stall's popularity score from ShopBindingData and turns it into gameplay
 * effects. The base part is the furniture bonus, cached under the cash-register position. The
 * dynamic part adds points for sales, lingering visits and the handshake bonus, then subtracts
 * complaints, fines and customers who leave. A negative dynamic part counts as zero, so it never
 * lowers the base. The score then chooses a tier name, the hint text, the customer spawn cooldown
 * and the cap on customers near a rack.
 */
package com.pribevik.bakeries_sim.shop;

import com.pribevik.bakeries_sim.shop.growth.FurnitureBonusCache;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class ShopPopularityService {

    public static final int MAX_SCORE = 2000;

    private static final int MIN_INTERVAL_TICKS = 200;
    private static final int MAX_INTERVAL_RANGE_TICKS = 2200;
    /**
     * Offset in the cooldown denominator; at score 0 the extra term is 440000 / 200 = 2200 ticks,
     * which gives a 2400-tick base interval.
     */
    private static final int SPAWN_CURVE_C = 200;
    // 0-199 新摊位 / 200-499 有人气 / 500-999 回头客 / 1000-1999 热门 / 2000+ 爆火
    private static final int TIER_HAS_POPULARITY = 200;
    private static final int TIER_REGULAR = 500;
    private static final int TIER_HOT = 1000;
    private static final int TIER_ON_FIRE = 2000;

    private ShopPopularityService() {
    }

    public static int popularityScore(ShopBindingData data) {
        long score = effectivePopularity(data);
        // Clamps the long result into the non-negative int range.
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, score));
    }

    /**
     * 完整人气计算（含御厨等级加成与地皮容器规模）。
     */
    public static int popularityScore(ShopBindingData data, int ownerBakerLevel, int branchContainerCount) {
        // Level and container bonuses are added on top; for example, level 4 with 12 containers
        // adds 8 + 10 = 18.
        long base = basePopularity(data)
                + bakerLevelBonus(ownerBakerLevel)
                + branchScaleBonus(branchContainerCount);
        long dynamic = dynamicPopularity(data);
        long score = base + Math.max(0L, dynamic);
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, score));
    }

    public static long effectivePopularity(ShopBindingData data) {
        long base = basePopularity(data);
        long dynamic = dynamicPopularity(data);
        return base + Math.max(0L, dynamic);
    }

    public static long basePopularity(ShopBindingData data) {
        // 人气设施加成：按摊位 shopKey（收银台位置）从缓存查询
        return furnitureBonus(data);
    }

    public static long dynamicPopularity(ShopBindingData data) {
        // Each quality-weighted sale is worth 5 points, and each full 50 RMB of sales is worth 1
        // point.
        long byCount = safeMultiply(data.qualityWeightedSalesCount(), 5L);
        long byRmb = data.totalSalesRmb() / 50L;
        long linger = lingerBonus(data);
        long handshake = data.handshakePopularityBonus();
        // safeAdd saturates at the long bounds instead of wrapping around.
        long positive = safeAdd(safeAdd(safeAdd(byCount, byRmb), linger), handshake);
        long penalty = complaintPenalty(data);
        // 空手离开 每次 -2, 愤怒离开 每次 -10
        long emptyLeave = data.emptyLeaveCount() * 2L;
        long angerLeave = data.angerLeaveCount() * 10L;
        return positive - penalty - emptyLeave - angerLeave;
    }

    /** 御厨等级人气加成 (上限 20): level × 2 */
    public static long bakerLevelBonus(int ownerBakerLevel) {
        // A non-positive level gives nothing; level 15 gives min(20, 30) = 20.
        if (ownerBakerLevel <= 0) return 0L;
        return Math.min(20L, (long) ownerBakerLevel * 2L);
    }

    /** 地皮容器规模加成 (上限 10): 每个容器 +1 */
    public static long branchScaleBonus(int branchContainerCount) {
        if (branchContainerCount <= 0) return 0L;
        return Math.min(10L, (long) branchContainerCount);
    }

    /** 驻足人气 (上限 20): 每 20 次驻足 +1 → 400 次封顶 */
    public static long lingerBonus(ShopBindingData data) {
        long visits = data.lingerVisits();
        if (visits <= 0L) return 0L;
        // For example, 250 visits give 250 / 20 = 12 points.
        return Math.min(20L, visits / 20L);
    }

    /** 不含御厨等级 / 容器规模的人气分。 */
    public static long rawPopularityScore(ShopBindingData data) {
        return basePopularity(data) + Math.max(0L, dynamicPopularity(data));
    }

    /**
     * 以主世界为首选维度查询设施加成；主世界未命中时再查其他维度。
     */
    public static long furnitureBonus(ShopBindingData data) {
        // Without a cash register there is no position to key the cache, so the bonus is 0.
        if (data == null || !data.hasCashRegister()) return 0L;
        return furnitureBonus(data, Level.OVERWORLD);
    }

    public static long furnitureBonus(ShopBindingData data, ResourceKey<Level> dim) {
        if (data == null || !data.hasCashRegister()) return 0L;
        // The cash-register position, together with a dimension, forms the cache key.
        BlockPos cashPos = new BlockPos(data.cashX(), data.cashY(), data.cashZ());
        // 先查指定维度
        int bonus = FurnitureBonusCache.get(
                new FurnitureBonusCache.ShopKey(dim, cashPos));
        // 未命中时任一其他维度命中即可
        if (bonus == 0) {
            // A cached 0 counts as a miss, so the three vanilla dimensions are tried in order,
            // skipping the requested one; the first positive value wins.
            for (ResourceKey<Level> alt : new ResourceKey[]{
                    Level.OVERWORLD,
                    Level.NETHER,
                    Level.END
            }) {
                if (alt == dim) continue;
                int v = FurnitureBonusCache.get(
                        new FurnitureBonusCache.ShopKey(alt, cashPos));
                if (v > 0) { bonus = v; break; }
            }
        }
        // The result never exceeds the cache's furniture bonus cap.
        return Math.min(FurnitureBonusCache.MAX_FURNITURE_BONUS, bonus);
    }

    public static long complaintPenalty(ShopBindingData data) {
        // Each complaint costs 15 points and each full 100 RMB of fines costs 1; for example, 2
        // complaints and 250 RMB give 30 + 2 = 32.
        return safeAdd(safeMultiply(data.complaintCount(), 15L), data.fineRmb() / 100L);
    }

    @Deprecated
    public static int complaintScoreCap(ShopBindingData data) {
        // Returns Integer.MAX_VALUE for any input, so it imposes no cap.
        return Integer.MAX_VALUE;
    }

    private static long safeAdd(long left, long right) {
        try {
            return Math.addExact(left, right);
        } catch (ArithmeticException e) {
            // Overflow needs both operands to share a sign, so the sign of right chooses the bound
            // to saturate to.
            return right >= 0L ? Long.MAX_VALUE : Long.MIN_VALUE;
        }
    }

    private static long safeMultiply(long left, long right) {
        // A non-positive operand yields 0, so negative counts never subtract here.
        if (left <= 0L || right <= 0L) {
            return 0L;
        }
        // Saturates to Long.MAX_VALUE when the product would exceed the long range.
        return left > Long.MAX_VALUE / right ? Long.MAX_VALUE : left * right;
    }

    public static String tierName(int score) {
        // Thresholds are checked from highest to lowest, so each score falls into exactly one
        // tier.
        if (score >= TIER_ON_FIRE) return "爆火";
        if (score >= TIER_HOT) return "热门";
        if (score >= TIER_REGULAR) return "回头客";
        if (score >= TIER_HAS_POPULARITY) return "有人气";
        return "新摊位";
    }

    public static String unlockHint(int score) {
        if (score >= TIER_ON_FIRE) return "已达最高档: 金牌旗舰 (5 星)";
        if (score >= TIER_HOT) return "当前档: 城中名店 (3 星)";
        if (score >= TIER_REGULAR) return "当前档: 社区人气 (2 星)";
        if (score >= TIER_HAS_POPULARITY) return "当前档: 街坊小店 (1 星)";
        // Below the first tier it shows the remaining gap; score 150 reports 50.
        return "距下一档还差 " + (TIER_HAS_POPULARITY - score) + " 分";
    }

    public static int customerCooldownTicks(ShopBindingData data) {
        // 基础间隔随人气递减: 200 + 440000 / (200 + score)
        long score = effectivePopularity(data);
        long denom = SPAWN_CURVE_C + Math.max(0L, score);
        // Score 1000 gives 440000 / 1200 = 366, so the base is 566 ticks; denom is always at least
        // 200.
        long extra = 440_000L / Math.max(1L, denom);
        int base = (int) (MIN_INTERVAL_TICKS + Math.max(0L, extra));
        // 按人气档位取 ShopUnlockEffects 的流量倍率
        double flowM = ShopUnlockEffects
                .flowCooldownMultiplier(scoreForFlowMultiplier(score));
        // The tier multiplier scales the base, and the result is held at 200 ticks or more.
        int adjusted = (int) Math.round(base * flowM);
        return Math.max(MIN_INTERVAL_TICKS, adjusted);
    }

    private static int scoreForFlowMultiplier(long effective) {
        // 把人气分映射为 ShopUnlockEffects 使用的档位代表分
        if (effective >= TIER_ON_FIRE) return 100;
        if (effective >= TIER_HOT) return 80;
        if (effective >= TIER_REGULAR) return 50;
        if (effective >= TIER_HAS_POPULARITY) return 20;
        return 0;
    }

    public static int maxCustomersNearRack(ShopBindingData data) {
        // Uses the clamped score without the baker-level or container bonuses.
        int score = popularityScore(data);
        return maxCustomersNearRack0(score);
    }

    public static int maxCustomersNearRack0(int score) {
        // Allows from 1 to 5 customers, one more per tier.
        if (score >= TIER_ON_FIRE) return 5;
        if (score >= TIER_HOT) return 4;
        if (score >= TIER_REGULAR) return 3;
        if (score >= TIER_HAS_POPULARITY) return 2;
        return 1;
    }
}
