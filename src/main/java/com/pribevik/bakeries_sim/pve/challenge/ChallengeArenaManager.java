/*
 * Keeps one arena per player UUID in a static map shared by every method here. createArena records
 * the player's current block position, and removeArena and clearAll call cleanup on the arenas
 * they drop. hasArena answers membership, and the orphan cleaner also relies on it. After each
 * server level tick, onLevelTick hands every registered player standing in that level to their
 * arena's tick, which pushes them back inside its bounds.
 */
package com.pribevik.bakeries_sim.pve.challenge;

import com.pribevik.bakeries_sim.BakeriesSimulation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * 擂台管理器。
 *
 * <p>采用每 tick 反弹机制，不依赖方块放置：
 * <ul>
 *   <li>开始挑战时调用 {@link #createArena}。</li>
 *   <li>已登记的玩家在其所在 level 的每个 tick 被检测，
 *       越界时施加反弹力将其送回边界内侧。</li>
 *   <li>玩家离线时其擂台自动移除。</li>
 * </ul>
 */
public final class ChallengeArenaManager {

    /** 在线的 arena 映射 Map<PlayerUUID, ChallengeArena>。 */
    private static final Map<UUID, ChallengeArena> ACTIVE_ARENAS = new HashMap<>();

    private ChallengeArenaManager() {}

    /**
     * 给指定角色创建挑战擂台。
     *
     * <p>不放置方块，仅记录中心坐标并启用每 tick 反弹。
     */
    public static void createArena(ServerPlayer player) {
        BlockPos center = player.blockPosition();
        // A second call for the same player replaces the earlier arena and re-centres it on the
        // new position.
        ACTIVE_ARENAS.put(player.getUUID(), new ChallengeArena(center));
        BakeriesSimulation.LOGGER.info("[BakeriesSim] [Arena] Created arena for player={} at {}",
                player.getName().getString(), center);
    }

    /** 移除指定角色的擂台。 */
    public static void removeArena(ServerPlayer player) {
        // remove returns null when the player had no arena, so a repeated call neither cleans up
        // nor logs.
        ChallengeArena arena = ACTIVE_ARENAS.remove(player.getUUID());
        if (arena != null) {
            arena.cleanup();
            BakeriesSimulation.LOGGER.info("[BakeriesSim] [Arena] Removed arena for player={}",
                    player.getName().getString());
        }
    }

    /** 检查指定角色是否有可用擂台。 */
    public static boolean hasArena(ServerPlayer player) {
        return ACTIVE_ARENAS.containsKey(player.getUUID());
    }

    /** 清空所有擂台。 */
    public static void clearAll() {
        // The empty check only avoids logging a zero count.
        if (!ACTIVE_ARENAS.isEmpty()) {
            BakeriesSimulation.LOGGER.info("[BakeriesSim] [Arena] clearAll: {} arenas cleared",
                    ACTIVE_ARENAS.size());
            for (ChallengeArena arena : ACTIVE_ARENAS.values()) {
                arena.cleanup();
            }
            ACTIVE_ARENAS.clear();
        }
    }

    // ═══════════════════════════════════════════════
    //  Tick 反弹检测
    // ═══════════════════════════════════════════════

    /**
     * 服务端 level tick 之后触发——仅处理位于该 level 的擂台玩家，
     * 已离线玩家的擂台直接移除。
     */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Client levels are ignored, and an empty map skips the player-list lookups entirely.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (ACTIVE_ARENAS.isEmpty()) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;

        // An explicit iterator is used so entries can be removed mid-loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, ChallengeArena>> it = ACTIVE_ARENAS.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            ServerPlayer sp = server.getPlayerList().getPlayer(e.getKey());
            // The lookup does not depend on the level, so a logged-out player's entry is dropped
            // on the first level tick after they leave.
            if (sp == null) { it.remove(); continue; }
            // Players in other dimensions are skipped here and ticked when their own level fires
            // the event, so each arena ticks once per tick of its player's level.
            if (sp.level() != level) continue;
            e.getValue().tick(sp, level);
        }
    }

}
