/*
 * Drives the wealth leaderboard from level ticks and logout events. On server levels, every 100
 * game ticks it passes that level's players to WealthRankingService.update. On logout it clears
 * that player's memory data through WealthRankingService.onPlayerLogout.
 */
package com.pribevik.bakeries_sim.economy.ranking;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * 金币排行榜主驱动。
 *
 * 挂 LevelTickEvent.Post 上；100 ticks 扫一次（≈ 5 秒）。
 *
 * WealthRankingService.update 会比较缓存余额，余额不变时不做更新。
 */
public final class WealthRankingTickHandler {

    private WealthRankingTickHandler() {}

    /**
     * Compared against the level's game time, not a counter of our own.
     */
    private static final int SCAN_INTERVAL_TICKS = 100; // 5 秒

    @net.neoforged.bus.api.SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Client-side levels are ignored.
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        long gameTime = level.getGameTime();
        // Each dimension ticks on its own, so every level scans only its own players at game times
        // 0, 100, 200, and so on.
        if (gameTime % SCAN_INTERVAL_TICKS != 0) return;

        // 本维度在线玩家：扫一遍（跨维度的由各自维度 tick 触发）
        if (level.players().isEmpty()) return;
        for (ServerPlayer player : level.players()) {
            com.pribevik.bakeries_sim.economy.ranking.WealthRankingService.update(player);
        }
    }

    /**
     * 玩家登出时清理内存榜单和余额缓存。
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logouts whose entity is not a ServerPlayer are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        com.pribevik.bakeries_sim.economy.ranking.WealthRankingService.onPlayerLogout(player.getUUID());
    }
}
