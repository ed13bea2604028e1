/*
 * Keeps an in-memory power leaderboard with one entry per player. A TreeMap is keyed by negated
 * score and then UUID, so iteration runs from highest score down. update returns early if the
 * player's entry already has the same score. Otherwise it removes the player's old keys and
 * inserts a fresh entry. top and formatTop read the map in order, capped at 100 entries.
 */
package com.pribevik.bakeries_sim.battle.ranking;

import com.pribevik.bakeries_sim.battle.model.BattleParticipant;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * 全服战力榜（内存版）。
 *
 * <p>把玩家最新战力评分写回榜里，每名玩家一条；查询最多取前 {@link #CACHE_LIMIT} 名。
 * 若总评分无变化则不重写。
 */
public final class PowerRankingService {
    private static final TreeMap<RankingKey, RankingEntry> RANKING = new TreeMap<>();
    private static final int CACHE_LIMIT = 100;

    private PowerRankingService() {}

    /** 用最新战斗数据刷新榜（不存在则插入；战力评分不变则跳过）。 */
    public static void update(ServerPlayer player, BattleParticipant participant) {
        int newScore = participant.powerScore();
        // 若战力未变，不重写。
        for (RankingEntry old : RANKING.values()) {
            // The key embeds the score, so finding a player's entry needs a linear scan of all
            // values.
            if (old.playerUuid().equals(player.getUUID()) && old.powerScore() == newScore) return;
        }
        // 删除旧值（如有），再按新分插入。
        remove(player.getUUID());
        String spiritName = participant.spiritType().displayName();
        String spiritTypeKey = participant.spiritType().name();
        RankingEntry entry = new RankingEntry(
                player.getUUID(),
                player.getName().getString(),
                newScore,
                spiritName,
                spiritTypeKey,
                participant.level()
        );
        // Negating the score turns the TreeMap's ascending order into descending score. Example:
        // scores 900 and 700 become keys -900 and -700, so 900 is listed first.
        RANKING.put(new RankingKey(-entry.powerScore(), entry.playerUuid()), entry);
    }

    private static void remove(UUID playerUuid) {
        // Keys are collected first and removed afterwards, because removing while iterating
        // entrySet would throw ConcurrentModificationException.
        List<RankingKey> keys = new ArrayList<>();
        for (Map.Entry<RankingKey, RankingEntry> e : RANKING.entrySet()) {
            if (e.getValue().playerUuid().equals(playerUuid)) {
                keys.add(e.getKey());
            }
        }
        for (RankingKey k : keys) RANKING.remove(k);
    }

    public static List<RankingEntry> top(int limit) {
        // The limit is clamped to 1..100. Example: top(0) yields at most one entry, and top(500)
        // at most 100.
        return RANKING.values().stream().limit(Math.max(1, Math.min(limit, CACHE_LIMIT))).toList();
    }

    public static String formatTop(int limit) {
        List<RankingEntry> top = top(limit);
        if (top.isEmpty()) return "全服精灵战力榜暂无数据。";
        StringBuilder builder = new StringBuilder("全服精灵战力榜（前 " + Math.min(limit, CACHE_LIMIT) + " 名）：");
        for (int i = 0; i < top.size(); i++) {
            RankingEntry e = top.get(i);
            // Entries are numbered from 1 in score order, one line each.
            builder.append('\n').append(i + 1).append(". ").append(e.playerName())
                    .append(" — ").append(e.spiritName()).append("(Lv").append(e.level()).append(")")
                    .append(" 战力 ").append(e.powerScore());
        }
        return builder.toString();
    }

    /** 榜内条目。 */
    public record RankingEntry(
            UUID playerUuid,
            String playerName,
            int powerScore,
            String spiritName,
            String spiritType,
            int level
    ) {}

    private record RankingKey(int negativeScore, UUID playerUuid) implements Comparable<RankingKey> {
        /**
         * Equal scores are ordered by UUID, so different players with the same score get distinct
         * keys.
         */
        private static final Comparator<RankingKey> COMPARATOR = Comparator
                .comparingInt(RankingKey::negativeScore)
                .thenComparing(RankingKey::playerUuid);

        @Override
        public int compareTo(RankingKey other) {
            return COMPARATOR.compare(this, other);
        }
    }
}
