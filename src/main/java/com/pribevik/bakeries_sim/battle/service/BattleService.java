/*
 * Static entry points for arena battles, backed by two insertion-ordered registries: pending PVP
 * requests and recent sessions. Each registry pairs a session map with a creation-time map under
 * the same session ids. Every public method first calls pruneSessions, which drops entries past
 * their time limit and then the oldest entries beyond a size cap. PVE runs in one call: build both
 * participants, record the session, lock the wager, enter the arena, auto-battle, settle, then
 * exit. PVP is split into createPvpRequest, which parks a WAITING_ACCEPT session, and acceptPvp or
 * declinePvp, which look it up by id and consume it.
 */
package com.pribevik.bakeries_sim.battle.service;

import com.pribevik.bakeries_sim.battle.model.BattleParticipant;
import com.pribevik.bakeries_sim.battle.model.BattleResult;
import com.pribevik.bakeries_sim.battle.ranking.PowerRankingService;
import com.pribevik.bakeries_sim.battle.session.BattleSession;
import com.pribevik.bakeries_sim.battle.session.BattleState;
import com.pribevik.bakeries_sim.challenger.ChallengerDifficulty;
import com.pribevik.bakeries_sim.challenger.ChallengerNpcProfile;
import com.pribevik.bakeries_sim.challenger.ChallengerScalingService;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.service.SpiritService;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * 战斗服务
 *
 * 竞技场战斗的入口。两种模式：
 *
 *   PVE（runPve）
 *     - 玩家对战按难度生成的挑战者 NPC
 *     - 锁定赌注后传送进竞技场，自动战斗并结算，结束后返回原位
 *
 *   PVP（createPvpRequest / acceptPvp / declinePvp）
 *     - 一名玩家向另一名玩家发起挑战请求
 *     - 对方接受 -> 双方都传到竞技场 -> 自动结算
 *     - 对方拒绝 -> 取消并退还
 */
public final class BattleService {
    private BattleService() {
    }

    /**
     * Pending requests expire after 10 minutes (600000 ms); recent sessions after 30 minutes
     * (1800000 ms).
     */
    private static final long PENDING_PVP_TTL_MILLIS = 10L * 60L * 1000L;
    private static final long RECENT_SESSION_TTL_MILLIS = 30L * 60L * 1000L;
    private static final int MAX_PENDING_PVP = 64;
    private static final int MAX_RECENT_SESSIONS = 128;

    /**
     * Keyed by session id, which is the request_id shown to players. The matching created-at map
     * must hold exactly the same keys, and insertion order is what trimOldest treats as age.
     */
    private static final Map<UUID, BattleSession> PENDING_PVP = new LinkedHashMap<>();
    private static final Map<UUID, Long> PENDING_PVP_CREATED_AT = new LinkedHashMap<>();
    private static final Map<UUID, BattleSession> RECENT_SESSIONS = new LinkedHashMap<>();
    private static final Map<UUID, Long> RECENT_SESSION_CREATED_AT = new LinkedHashMap<>();

    /**
     * Throws rather than returning a message, so callers check unlocked() first to turn that case
     * into a reply. Each call also refreshes the player's power ranking as a side effect.
     */
    public static BattleParticipant participantOf(ServerPlayer player) {
        SpiritPlayerData data = SpiritService.data(player);
        if (!data.unlocked()) {
            throw new IllegalStateException("尚未解锁 Sweet Dough 精灵，不能参加战斗。");
        }
        BattleParticipant participant = BattleParticipant.fromSpirit(player.getUUID(), player.getName().getString(), data);
        // 同步战力排行榜
        PowerRankingService.update(player, participant);
        return participant;
    }

    public static String runPve(ServerPlayer player, ChallengerDifficulty difficulty, long wager) {
        pruneSessions();
        if (!SpiritService.data(player).unlocked()) {
            return "PVE 战斗创建失败：尚未解锁 Sweet Dough 精灵。";
        }
        BattleParticipant left = participantOf(player);
        ChallengerNpcProfile profile = ChallengerScalingService.createProfile(
                SpiritService.data(player),
                difficulty
        );
        BattleParticipant right = ChallengerScalingService.toParticipant(profile);
        // The NPC side has no player, so the second player slot is null.
        BattleSession session = new BattleSession(left, right, player, null, wager, true, BattleState.CREATED);
        // Recorded before the wager lock, so a session whose lock fails still counts in recent
        // sessions.
        rememberRecent(session);
        if (!session.lockWager()) {
            return "PVE 战斗创建失败：赌注锁定失败，可能是 RMB 不足。";
        }
        // The arena is entered only after the wager is locked. The battle and settlement then run
        // synchronously before the player is sent back.
        ArenaService.enterPve(player, ArenaService.defaultArenaCenter(player.level()));
        BattleResult result = session.runAutoBattle();
        session.settle();
        ArenaService.exit(player);
        // The pot is twice the per-player wager in long arithmetic; a wager of 50 shows 100.
        return "PVE 战斗完成：" + result.summary() + " session=" + session.id()
                + "，奖池=" + (wager * 2L);
    }

    public static String createPvpRequest(ServerPlayer challenger, ServerPlayer target, long wager) {
        pruneSessions();
        if (challenger.getUUID().equals(target.getUUID())) {
            return "不能挑战自己。";
        }
        if (!SpiritService.data(challenger).unlocked()) {
            return "PVP 请求创建失败：你尚未解锁 Sweet Dough 精灵。";
        }
        if (!SpiritService.data(target).unlocked()) {
            return "PVP 请求创建失败：目标玩家尚未解锁 Sweet Dough 精灵。";
        }
        BattleSession session = new BattleSession(
                participantOf(challenger),
                participantOf(target),
                challenger,
                target,
                wager,
                false,
                BattleState.WAITING_ACCEPT
        );
        // Only the pending registry is consulted by accept and decline; the recent registry serves
        // debugStatus.
        rememberPending(session);
        rememberRecent(session);
        return "PVP 请求已创建，request_id=" + session.id() + "，等待 " + target.getName().getString() + " 接受。";
    }

    public static String acceptPvp(UUID requestId, ServerPlayer accepter) {
        pruneSessions();
        // pruneSessions has just run, so requests older than 10 minutes or evicted by the cap are
        // reported as not found.
        BattleSession session = PENDING_PVP.get(requestId);
        if (session == null) {
            return "未找到 PVP 请求，可能已过期或已处理：" + requestId;
        }
        if (!session.canBeAcceptedBy(accepter)) {
            return "只有被挑战者本人可以接受该 PVP 请求。";
        }
        // The request is removed before the wager lock, so it can be accepted at most once, even
        // if the lock then fails.
        removePending(requestId);
        if (!session.lockWager()) {
            session.cancelAndRefund("锁定赌注失败");
            return "PVP 接受失败：至少一方 RMB 不足，已安全回滚。";
        }
        // Both players are sent to the arena in the challenger's level.
        ServerLevel arenaLevel = session.leftPlayer().level();
        ArenaService.enterPvp(session.leftPlayer(), session.rightPlayer(), ArenaService.defaultArenaCenter(arenaLevel));
        BattleResult result = session.runAutoBattle();
        session.settle();
        // Each player gets the result from their own side, with their participant passed first;
        // the final flag is true only for the challenger.
        BattleVisualService.playResult(arenaLevel, session.leftPlayer(), result, session.left(), session.right(), true);
        BattleVisualService.playResult(arenaLevel, session.rightPlayer(), result, session.right(), session.left(), false);
        ArenaService.exit(session.leftPlayer());
        ArenaService.exit(session.rightPlayer());
        return "PVP 战斗完成：" + result.summary() + " session=" + session.id()
                + "，奖池=" + (session.wagerPerPlayer() * 2L);
    }

    public static String declinePvp(UUID requestId, ServerPlayer decliner) {
        pruneSessions();
        BattleSession session = PENDING_PVP.get(requestId);
        if (session == null) {
            return "未找到 PVP 请求，可能已过期或已处理：" + requestId;
        }
        if (!session.canBeDeclinedBy(decliner)) {
            return "只有被挑战者本人可以拒绝该 PVP 请求。";
        }
        removePending(requestId);
        // Decline refunds through the session itself; expiry or cap eviction in pruneSessions only
        // drops map entries.
        session.cancelAndRefund("对方拒绝");
        return "已拒绝 PVP 请求：" + requestId;
    }

    public static String simulate(ServerPlayer player, int rounds) {
        pruneSessions();
        if (!SpiritService.data(player).unlocked()) {
            return "模拟失败：尚未解锁 Sweet Dough 精灵。";
        }
        // Clamps to 1..1000: 0 gives 1 and 5000 gives 1000. This also keeps the average's divisor
        // non-zero.
        int total = Math.max(1, Math.min(1000, rounds));
        int wins = 0;
        int draws = 0;
        int totalBattleRounds = 0;
        BattleParticipant base = participantOf(player);
        ChallengerNpcProfile profile = ChallengerScalingService.createProfile(
                SpiritService.data(player), ChallengerDifficulty.NORMAL);
        BattleParticipant challenger = ChallengerScalingService.toParticipant(profile);
        for (int i = 0; i < total; i++) {
            // Fresh copies give every run the same starting state. The seed 13579 + i makes a
            // given round count and stat set repeat the same results.
            BattleResult result = BattleSimulator.run(base.copy(), challenger.copy(), 13579L + i);
            totalBattleRounds += result.rounds();
            if (result.draw()) {
                draws++;
            } else if (result.winnerOwnerUuid() != null && result.winnerOwnerUuid().equals(player.getUUID())) {
                wins++;
            }
        }
        // The average is printed with two decimals in a fixed locale: 25 rounds over 10 battles
        // prints 2.50.
        return "模拟完成：场次=" + total
                + "，玩家胜=" + wins
                + "，平局=" + draws
                + "，平均回合=" + String.format(Locale.ROOT, "%.2f", (double) totalBattleRounds / total);
    }

    public static String debugStatus() {
        pruneSessions();
        return "pendingPvp=" + PENDING_PVP.size() + ", recentSessions=" + RECENT_SESSIONS.size();
    }

    private static void rememberPending(BattleSession session) {
        pruneSessions();
        // Re-putting an existing id keeps its original position in insertion order.
        PENDING_PVP.put(session.id(), session);
        PENDING_PVP_CREATED_AT.put(session.id(), System.currentTimeMillis());
        // Insertion adds at most one entry, so this trims at most the single oldest request.
        trimOldest(PENDING_PVP, PENDING_PVP_CREATED_AT, MAX_PENDING_PVP);
    }

    private static void rememberRecent(BattleSession session) {
        pruneSessions();
        RECENT_SESSIONS.put(session.id(), session);
        RECENT_SESSION_CREATED_AT.put(session.id(), System.currentTimeMillis());
        trimOldest(RECENT_SESSIONS, RECENT_SESSION_CREATED_AT, MAX_RECENT_SESSIONS);
    }

    private static void removePending(UUID requestId) {
        PENDING_PVP.remove(requestId);
        PENDING_PVP_CREATED_AT.remove(requestId);
    }

    /**
     * Expiry runs before the size caps, so the caps only evict entries that are still within their
     * time limit.
     */
    private static void pruneSessions() {
        long now = System.currentTimeMillis();
        pruneExpired(PENDING_PVP, PENDING_PVP_CREATED_AT, now - PENDING_PVP_TTL_MILLIS);
        pruneExpired(RECENT_SESSIONS, RECENT_SESSION_CREATED_AT, now - RECENT_SESSION_TTL_MILLIS);
        trimOldest(PENDING_PVP, PENDING_PVP_CREATED_AT, MAX_PENDING_PVP);
        trimOldest(RECENT_SESSIONS, RECENT_SESSION_CREATED_AT, MAX_RECENT_SESSIONS);
    }

    /**
     * The cutoff is inclusive: an entry created exactly at now minus the TTL is removed. The scan
     * walks the created-at map and removes each expired id from both maps.
     */
    private static void pruneExpired(Map<UUID, BattleSession> sessions, Map<UUID, Long> createdAt, long cutoffMillis) {
        Iterator<Map.Entry<UUID, Long>> iterator = createdAt.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> entry = iterator.next();
            if (entry.getValue() <= cutoffMillis) {
                sessions.remove(entry.getKey());
                iterator.remove();
            }
        }
    }

    // 按插入顺序移除最早的会话，直到不超过上限
    private static void trimOldest(Map<UUID, BattleSession> sessions, Map<UUID, Long> createdAt, int maxSize) {
        // Age is taken from the session map's key order, and the matching created-at entry is
        // removed alongside. The early return guards the loop against a map that reports entries
        // but yields none.
        while (sessions.size() > maxSize) {
            Iterator<UUID> iterator = sessions.keySet().iterator();
            if (!iterator.hasNext()) {
                return;
            }
            UUID oldest = iterator.next();
            iterator.remove();
            createdAt.remove(oldest);
        }
    }
}
