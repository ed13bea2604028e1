/*
 * Finds challenge NPC bread spirits that no longer belong to an active challenge and discards
 * them. Scans run every 200 server ticks over every level, and once on login for the joining
 * player's level. Each scan collects all NPC spirits in the level and asks isTrueOrphan, which
 * spares spirits younger than 200 ticks. It otherwise removes those with no owner UUID, an offline
 * owner, or an online owner holding neither an arena nor an active battle. hasOrphanedNpcsNearby
 * is a read-only query for one player's NPCs within 64 blocks.
 */
package com.pribevik.bakeries_sim.pve.challenge;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 孤儿 NPC 面包灵清理器。
 *
 * <p>挑战 NPC 面包灵在主人离线或挑战结束后可能滞留在世界中，
 * 本清理器负责找出并移除这些"孤儿 NPC"。</p>
 *
 * <h3>清理策略</h3>
 * <ol>
 *   <li><b>玩家登录触发</b>：{@code onPlayerLoggedIn} 立即扫描玩家所在 level</li>
 *   <li><b>周期扫描</b>：每 200 tick 扫描所有 level 内的 NPC，
 *       按 {@code getNpcOwnerUuid} 反查主人状态</li>
 *   <li><b>判定为孤儿 → discard NPC</b></li>
 * </ol>
 */
@EventBusSubscriber(modid = "bakeries_sim")
public final class OrphanedNpcCleaner {

    private OrphanedNpcCleaner() {}

    // ── 扫描配置 ────────────────────────────────

    /** 扫描周期计数器：每 200 tick 扫描一次。 */
    private static int tickCounter = 0;

    /** 玩家附近扫描半径：64 格。 */
    private static final double SCAN_RADIUS = 64.0;

    // ═══════════════════════════════════════════════════════
    //  周期性服务端扫描
    // ═══════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // The counter is static and advances once per server tick, not per level, so the scan runs
        // on the 200th, 400th and later ticks.
        tickCounter++;
        if (tickCounter < 200) return;   // 每 200 tick 一次
        tickCounter = 0;

        MinecraftServer server = event.getServer();
        // 遍历所有维度，扫描整个 level 内的 NPC
        for (ServerLevel level : server.getAllLevels()) {
            cleanOrphansInLevel(server, level);
        }
    }

    // ═══════════════════════════════════════════════════════
    //  玩家登录立即扫描
    // ═══════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Only the level the player logs into is scanned here; other levels wait for the
            // periodic scan.
            cleanOrphansInLevel(sp.level().getServer(), sp.level());
        }
    }

    // ═══════════════════════════════════════════════════════
    //  核心清理逻辑
    // ═══════════════════════════════════════════════════════

    /** 扫描一个 level 内的所有 NPC 灵，按主人状态清理孤儿。 */
    private static void cleanOrphansInLevel(MinecraftServer server, ServerLevel level) {
        // 扫描整个 level 范围内的 NPC 实体
        AABB worldBounds = new AABB(
                -30_000_000, level.getMinY(), -30_000_000,
                 30_000_000, level.getMaxY(),  30_000_000);
        // The box spans ±30,000,000 horizontally and the level's full height, so the level's own
        // bounds are the only spatial limit on the query.
        Predicate<Entity> filter = e ->
                e instanceof BreadSpiritEntity bs && bs.isNpc();
        List<? extends Entity> allNpcs = level.getEntities((Entity) null, worldBounds, filter);

        // An empty level skips the loop and the log.
        if (allNpcs.isEmpty()) return;

        int removed = 0;
        for (var e : allNpcs) {
            // The filter already guarantees the type; this check only binds the typed npc
            // variable.
            if (!(e instanceof BreadSpiritEntity npc)) continue;
            if (isTrueOrphan(server, npc)) {
                npc.discard();
                removed++;
            }
        }

        // A scan that removes nothing writes no summary line.
        if (removed > 0) {
            BakeriesSimulation.LOGGER.info(
                    "[BakeriesSim] [v1.310.78.4] [OrphanCleaner] level={} cleaned {} truly-orphaned NPC bread spirits",
                    level.dimension().toString(), removed);
        }
    }

    /**
     * 判断一个 NPC 实体是否是"可以安全清理的孤儿"。
     *
     * <ul>
     *   <li>存在不足 200 tick → 不是孤儿（给刚生成的实体留缓冲）</li>
     *   <li>npcOwnerUuid == null → 一定是老存档孤儿</li>
     *   <li>主人不在线 → 孤儿</li>
     *   <li>主人在线但既无 ChallengeArena 也不在战斗中 → 孤儿</li>
     *   <li>其余情况 → 不是孤儿</li>
     * </ul>
     */
    private static boolean isTrueOrphan(MinecraftServer server, BreadSpiritEntity npc) {
        // 刚 spawn 的 NPC 实体给 200 tick 缓冲，避免误标孤儿
        if (npc.tickCount < 200) {
            // The age check comes first, so even an ownerless NPC survives its first 200 ticks; a
            // line is logged for each young NPC on every scan that meets it.
            com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.info(
                    "[OrphanCleaner] SKIP young NPC id={} tickCount={} (< 200 tick buffer)",
                    npc.getId(), npc.tickCount);
            return false;
        }
        UUID ownerUuid = npc.getNpcOwnerUuid();
        // 无主 NPC → 一定是孤儿（老存档遗留）
        if (ownerUuid == null) {
            com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.info(
                    "[OrphanCleaner] ORPHAN id={} tickCount={} reason=npcOwnerUuid==null (legacy save)",
                    npc.getId(), npc.tickCount);
            return true;
        }
        // The lookup is against the online player list, so null means the owner is not connected
        // to this server.
        ServerPlayer owner = server.getPlayerList().getPlayer(ownerUuid);
        // 主离线 → 一定是孤儿
        if (owner == null) {
            com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.info(
                    "[OrphanCleaner] ORPHAN id={} owner={} reason=owner offline",
                    npc.getId(), ownerUuid);
            return true;
        }
        // 主在线但 既无 Arena 也无 RealTimeBattle → 孤儿
        boolean hasArena = ChallengeArenaManager.hasArena(owner);
        // Either an arena or an active battle keeps the NPC; it is removed only when both are
        // absent.
        boolean inBattle = RealTimeBattleTicker.isInBattle(owner);
        if (!hasArena && !inBattle) {
            com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.info(
                    "[OrphanCleaner] ORPHAN id={} owner={} reason=owner has no arena AND no active battle",
                    npc.getId(), owner.getName().getString());
            return true;
        }
        return false;
    }

    /**
     * 检查<b>指定玩家</b>附近是否有属于该玩家的滞留 NPC（不做清理）。
     *
     * @param player 关心的玩家（用于计算 64 格半径）
     * @return 玩家没有擂台且附近存在属于该玩家的 NPC 时为 true
     */
    public static boolean hasOrphanedNpcsNearby(ServerPlayer player) {
        // 当前有擂台的玩家不算有孤儿
        if (ChallengeArenaManager.hasArena(player)) return false;
        ServerLevel level = player.level();
        // A one-block box inflated by 64 on each side is 129 blocks across. For a player at block
        // (0, 64, 0), it covers x from -64 to 65.
        AABB box = new AABB(player.blockPosition()).inflate(SCAN_RADIUS);
        // 查找所有属于当前玩家的 NPC 灵
        UUID myUuid = player.getUUID();
        Predicate<Entity> filter = e ->
                e instanceof BreadSpiritEntity bs
                        && (bs.isNpc() && myUuid.equals(bs.getNpcOwnerUuid()));
        // Unlike isTrueOrphan, this applies no age or battle check, so a young NPC or one in an
        // active battle still counts when the player has no arena.
        List<? extends Entity> myNpcs = level.getEntities((Entity) null, box, filter);
        return !myNpcs.isEmpty();
    }
}
