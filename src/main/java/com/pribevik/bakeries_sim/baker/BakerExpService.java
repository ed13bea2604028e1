/*
 * Converts settlement income into baker experience and enforces a per-player daily cap. The
 * running tally lives in an in-memory concurrent map keyed by player UUID. awardForIncome reads
 * the player's record for the current game day, computes and clips the award, hands it to
 * BakerLevelProvider.addExp, and then stores the new total. dailyGained and dailyCapReached read
 * the same map.
 */
package com.pribevik.bakeries_sim.baker;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * 烘焙师经验发放（RMB→经验：每 {@link #RMB_PER_EXP} RMB 折算 1 点，向下取整）。
 *
 * <p>每日封顶：每个玩家每个 MC 日最多获得 {@link #DAILY_EXP_CAP} 点经验（用
 * {@code level.getGameTime()/24000} 近似日序；日序仅在内存维护，服重启归零）。超过上限后当日不再发经验。
 */
public final class BakerExpService {

    /** RMB → 经验换算基数：每 50 RMB 折算 1 点经验。 */
    public static final long RMB_PER_EXP = 50L;

    /** 每玩家每天最多获得经验点数。 */
    public static final int DAILY_EXP_CAP = 500;

    /** MC 一日 ticks。 */
    private static final long DAY_TICKS = 24000L;

    /** 玩家 UUID → 当日已获经验（{day, gained}）。内存维护，重启归零。 */
    private static final Map<UUID, DailyExp> DAILY = new ConcurrentHashMap<>();

    /**
     * A record whose day differs from the current day counts as zero gained, so a new day resets
     * the tally without the map being cleared.
     */
    private record DailyExp(long day, int gained) {}

    private BakerExpService() {}

    private static long currentDay(ServerPlayer player) {
        return player.level().getGameTime() / DAY_TICKS;
    }

    /**
     * 按本次结算收入 {@code income} RMB 折算并发放经验；受每日 {@link #DAILY_EXP_CAP} 上限约束。
     *
     * @return 本次实际获得的经验点数（0=达上限/未折算）
     */
    public static int awardForIncome(ServerPlayer player, long income) {
        if (player == null || income <= 0) return 0;
        long day = currentDay(player);
        DailyExp cur = DAILY.get(player.getUUID());
        int already = (cur != null && cur.day() == day) ? cur.gained() : 0;
        if (already >= DAILY_EXP_CAP) return 0;
        // Clamping before the cast keeps a huge income from overflowing the int. Example: income
        // 12,345 divided by 50 gives 246 points.
        int want = (int) Math.min(Integer.MAX_VALUE, income / RMB_PER_EXP);
        if (want <= 0) return 0;
        // Example: with 400 already gained and want 246, allowed is 100, and the stored total
        // becomes 500.
        int allowed = Math.min(want, DAILY_EXP_CAP - already);
        if (allowed <= 0) return 0;
        BakerLevelProvider.addExp(player, allowed);
        DAILY.put(player.getUUID(), new DailyExp(day, already + allowed));
        return allowed;
    }

    public static int dailyGained(ServerPlayer player) {
        DailyExp cur = DAILY.get(player.getUUID());
        return (cur != null && cur.day() == currentDay(player)) ? cur.gained() : 0;
    }

    public static boolean dailyCapReached(ServerPlayer player) {
        return dailyGained(player) >= DAILY_EXP_CAP;
    }
}
