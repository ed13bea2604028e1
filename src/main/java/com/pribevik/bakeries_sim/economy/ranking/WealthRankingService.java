/*
 * Tracks player wealth for the gold leaderboard in two places: the shared RankingSavedData store
 * and an in-memory TreeMap of at most 100 entries. update reads the player's balance and returns
 * early if it matches the last balance seen. Otherwise it writes the store, then replaces the
 * player's entry in the memory map. The queries read the store first and fall back to the memory
 * map when no level is given or the store throws. onPlayerLogout removes the player from the
 * memory map and the balance cache, but not from the store.
 */
package com.pribevik.bakeries_sim.economy.ranking;

import com.pribevik.bakeries_sim.economy.EconomyService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * 全服金币排行榜。
 *
 * 设计：
 *   - 优先读写 RankingSavedData 存档榜单；不可用时退回内存缓存
 *   - 内存缓存用 TreeMap<(-balance, uuid) → WealthEntry> 让"排名 1 在最前面"，
 *     同一玩家余额变化时只替换自己一条
 */
public final class WealthRankingService {

    private WealthRankingService() {}

    /**
     * 单条排行榜记录。
     * @param playerUuid 玩家 UUID
     * @param playerName 玩家名
     * @param balance    当前余额
     */
    public record WealthEntry(UUID playerUuid, String playerName, long balance) {}

    // ★ 主表：按余额降序（排名 1 = TreeMap.first()）
    private static final TreeMap<RankingKey, WealthEntry> RANKING = new TreeMap<>();

    /**
     * Applies only to the memory map; the saved board has no cap.
     */
    private static final int CACHE_LIMIT = 100;  // 最多缓存前 100 名
    /**
     * Holds one balance per UUID that update has seen; entries are removed only on logout.
     */
    private static final Map<UUID, Long> LAST_BALANCE = new HashMap<>(); // 监控余额变化的缓存

    // ========== 外部入口 ==========

    /**
     * 对所有在线玩家抓余额并更新榜单。
     *
     * @param onlinePlayers 已登录的玩家列表
     */
    public static void tickAll(Iterable<ServerPlayer> onlinePlayers) {
        for (ServerPlayer player : onlinePlayers) {
            update(player);
        }
    }

    /**
     * 首次入榜 / 余额变化——更新单个玩家的排名。
     * 余额无变化时 no-op。
     */
    public static void update(ServerPlayer player) {
        // This is the last balance recorded, so an unchanged balance skips both stores.
        long balance = EconomyService.getBalance(player);
        UUID uuid = player.getUUID();

        // 缓存已有同余额——跳过
        Long last = LAST_BALANCE.get(uuid);
        if (last != null && last == balance) return;
        // Recorded before the store write, so a failed write is not retried until the balance
        // changes again.
        LAST_BALANCE.put(uuid, balance);

        // 同步到存档榜单
        try {
            ServerLevel level = player.level();
            RankingSavedData.get(level).update(uuid, player.getName().getString(), balance, null, null);
        } catch (Throwable ignored) {}

        // 移除旧条目（余额变化 = 排名变化）
        remove(uuid);
        // remove just above drops the player's old key, because that key contains the old balance.
        WealthEntry entry = new WealthEntry(uuid, player.getName().getString(), balance);
        // Negating the balance makes ascending key order mean descending wealth: balances 500 and
        // 300 become keys -500 and -300, so 500 comes first.
        RANKING.put(new RankingKey(-balance, uuid), entry);

        // 超出上限时丢弃余额最低的一项
        if (RANKING.size() > CACHE_LIMIT) {
            // The last key is the lowest balance, which can be the entry just added.
            RANKING.pollLastEntry();
        }
    }

    /** 按 UUID 移除内存榜单中的条目。 */
    private static void remove(UUID uuid) {
        // 以 playerUuid 匹配项——简单粗暴扫一遍
        List<RankingKey> toRemove = new ArrayList<>();
        // Entries are found by a full scan, because the key needed for a direct remove includes a
        // balance that may not be known here.
        for (Map.Entry<RankingKey, WealthEntry> e : RANKING.entrySet()) {
            if (e.getValue().playerUuid().equals(uuid)) {
                toRemove.add(e.getKey());
            }
        }
        for (RankingKey k : toRemove) RANKING.remove(k);
    }

    /**
     * 玩家登出时清理内存榜单和余额缓存。
     */
    public static void onPlayerLogout(UUID uuid) {
        remove(uuid);
        LAST_BALANCE.remove(uuid);
    }

    // ========== 查询 API ==========

    /**
     * 读取前 N 名金币排行。
     * @param limit 读多少位（内存缓存时 ≤ CACHE_LIMIT）
     * @return 排名 1-N
     */
    public static List<WealthEntry> top(net.minecraft.server.level.ServerLevel level, int limit) {
        // Values below 1 become 1; the store path is not capped at CACHE_LIMIT.
        int cap = Math.max(1, limit);
        if (level != null) {
            try {
                return RankingSavedData.get(level).topByWealth(cap).stream()
                        .map(e -> new WealthEntry(e.playerUuid(), e.playerName(), e.wealth()))
                        .toList();
            } catch (Throwable ignored) {}
        }
        // Reached when level is null or the store threw.
        return topFromMemory(cap);
    }

    /** 从内存缓存读前 N 名（cap 内）。 */
    private static List<WealthEntry> topFromMemory(int limit) {
        // The limit is clamped to the range 1 to 100.
        int cap = Math.max(1, Math.min(limit, CACHE_LIMIT));
        return RANKING.values().stream().limit(cap).toList();
    }

    /** 查询玩家当前排名（1 起，-1 表示未入榜）。 */
    public static int rankOf(net.minecraft.server.level.ServerLevel level, UUID uuid) {
        if (level != null) {
            try {
                // A rank of -1 from the store falls through to the memory map.
                int r = RankingSavedData.get(level).rankByWealth(uuid);
                if (r > 0) return r;
            } catch (Throwable ignored) {}
        }
        return rankOfMemory(uuid);
    }

    private static int rankOfMemory(UUID uuid) {
        // Counts positions in key order, so equal balances get different ranks ordered by UUID,
        // unlike the saved board's tied ranks.
        int rank = 1;
        for (WealthEntry e : RANKING.values()) {
            if (e.playerUuid().equals(uuid)) return rank;
            rank++;
        }
        return -1;
    }

    /** 查询当前榜单大小。 */
    public static int total(net.minecraft.server.level.ServerLevel level) {
        if (level != null) {
            try {
                return RankingSavedData.get(level).total();
            } catch (Throwable ignored) {}
        }
        return RANKING.size();
    }

    // ========== 内部 ==========

    /** TreeMap 键：-balance 排序（排名 1 在前）。 */
    private record RankingKey(long negativeBalance, UUID playerUuid) implements Comparable<RankingKey> {
        /**
         * Orders by negated balance, then by UUID, so two players with the same balance still get
         * different keys.
         */
        private static final Comparator<RankingKey> COMPARATOR = Comparator
                .comparingLong((RankingKey k) -> k.negativeBalance)
                .thenComparing(RankingKey::playerUuid);

        @Override
        public int compareTo(RankingKey other) {
            return COMPARATOR.compare(this, other);
        }
    }
}
