/*
 * Keeps one spirit entity in the world for each online player whose curio slot holds a captured
 * spirit. serverTick throttles the work, then syncPlayer compares each player's curio contents
 * with a static in-memory map from player UUID to spawned spirit UUID. A tracked spirit that is
 * still alive only gets its name refreshed. Otherwise spawnEquipped first discards any live ground
 * spirit and clears its summon state, then creates, names, places and registers a new spirit.
 * Unequipping or logging out discards the entity and drops the map entry.
 */
package com.pribevik.bakeries_sim.curios;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.item.ball.CapturedSpiritData;
import com.pribevik.bakeries_sim.registry.ModEntityTypes;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;
import com.pribevik.bakeries_sim.spirit.service.SpiritService;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;

/**
 * Curios 装备与精灵上场的桥接器（服务端）。
 *
 * <p>工作流程：
 * <ol>
 *   <li>每 20 次调用轮询所有玩家 Curios 槽；</li>
 *   <li>玩家装备了精灵 & 无存活的对应精灵 → 生成一只并标记为"已装备"；</li>
 *   <li>玩家下线 / 卸下装备时 → 移除该精灵。</li>
 * </ol>
 */
public final class SpiritCuriosTicker {

    private SpiritCuriosTicker() {
    }

    /** key=player UUID, value=该玩家当前装备的精灵实体 UUID。 */
    private static final Map<UUID, UUID> EQUIPPED_SPIRITS = new HashMap<>();

    /** 公开查询：玩家装备的 Curios 精灵 UUID，未装备时为 null。 */
    public static UUID getEquippedSpiritUuid(UUID playerUuid) {
        // May return the UUID of a spirit that has already died, until the next sync replaces it.
        return EQUIPPED_SPIRITS.get(playerUuid);
    }

    /**
     * One counter shared by all players, counting calls rather than game ticks.
     */
    private static int tickCounter = 0;

    /** 内部限流：每 20 次调用同步一次所有玩家。 */
    public static void serverTick(MinecraftServer server) {
        tickCounter++;
        // Calls 1 to 19 return early; the 20th resets the counter and syncs every player once.
        if (tickCounter < 20) return;
        tickCounter = 0;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            syncPlayer(player);
        }
    }

    private static void syncPlayer(ServerPlayer player) {
        Optional<CapturedSpiritData> equippedOpt = SpiritCurio.readEquippedSpirit(player);
        UUID trackedSpirit = EQUIPPED_SPIRITS.get(player.getUUID());
        // The lookups below search only this level for the tracked entity.
        ServerLevel level = player.level();

        if (equippedOpt.isPresent()) {
            // 有装备：确保装备精灵已生成。
            CapturedSpiritData data = equippedOpt.get();
            if (trackedSpirit != null) {
                // 已有装备精灵；验证实体存活。
                BreadSpiritEntity existing = findSpirit(level, trackedSpirit);
                if (existing != null && existing.isAlive()) {
                    // 昵称与 SpiritPlayerData.customName 保持同步
                    SpiritPlayerData spd =
                            player.getData(ModDataAttachments.SPIRIT_DATA);
                    // A missing or empty custom name falls back to the default name, the same rule
                    // spawnEquipped uses.
                    String want = (spd == null || spd.customName().isEmpty())
                            ? "面包精灵" : spd.customName();
                    // A null name counts as an empty string, so the compare works and the name is
                    // set only when it differs.
                    String have = existing.getCustomName() == null ? "" : existing.getCustomName().getString();
                    if (!want.equals(have)) {
                        existing.setCustomName(Component.literal(want));
                        existing.setCustomNameVisible(true);
                    }
                    return;
                }
                // 实体丢失 → 重新生成。
            }
            // Reached both when nothing is tracked and when the tracked entity is gone or dead;
            // the new UUID overwrites the stale entry.
            spawnEquipped(player, data);
        } else if (trackedSpirit != null) {
            // 已卸下：消失 + 清缓存。
            BreadSpiritEntity existing = findSpirit(level, trackedSpirit);
            // The map entry is removed even if the entity could not be found in this level.
            if (existing != null) existing.discard();
            EQUIPPED_SPIRITS.remove(player.getUUID());
        }
    }

    private static void spawnEquipped(ServerPlayer player, CapturedSpiritData data) {
        ServerLevel level = player.level();
        SpiritPlayerData spd = player.getData(ModDataAttachments.SPIRIT_DATA);

        //  先把地上精灵 discard 并清除 SpiritPlayerData 召唤状态，
        //  再生成装备形态的精灵实体。
        if (spd != null) {
            BreadSpiritEntity ground = SpiritService.findSpirit(player, spd);
            // The equipped-form check keeps this step from discarding a spirit spawned by this
            // class.
            if (ground != null && ground.isAlive() && !ground.isEquippedInCurios()) {
                BakeriesSimulation.LOGGER.info(
                        "[v1.311.69] [Curios] Discarding ground spirit {} for player {} before spawning equipped form.",
                        ground.getUUID(), player.getName().getString());
                ground.discard();
                spd.setSummoned(false);
                spd.setSpiritUuid(null);
                // Writes the cleared state back so the attachment holds it.
                player.setData(ModDataAttachments.SPIRIT_DATA, spd);
            }
        }

        BreadSpiritEntity spirit = ModEntityTypes.BREAD_SPIRIT.get().create(level, EntitySpawnReason.COMMAND);
        // Nothing is tracked on failure, so the next sync, 20 calls later, tries again.
        if (spirit == null) {
            BakeriesSimulation.LOGGER.warn("[Curios] spawn equipped spirit failed for {}", player.getName().getString());
            return;
        }
        String skin = spd == null ? "bread_default" : spd.skinId();
        spirit.configure(player.getUUID(), skin, false);
        spirit.markEquippedInCurios(true);  // 标记 Curios 装备态
        // 昵称读取 SpiritPlayerData.customName
        String displayName = (spd == null || spd.customName().isEmpty())
                ? "面包精灵" : spd.customName();
        spirit.setCustomName(Component.literal(displayName));
        spirit.setCustomNameVisible(true);
        // 首次坐标 snap 玩家肩头
        double[] shoulder = computeShoulderPos(player);
        spirit.snapTo(shoulder[0], shoulder[1], shoulder[2], player.getYRot(), 0f);
        // If refused, the map stays unchanged and the next sync retries the spawn.
        if (!level.addFreshEntity(spirit)) {
            BakeriesSimulation.LOGGER.warn("[Curios] level.addFreshEntity refused equipped spirit for {}", player.getName().getString());
            return;
        }
        EQUIPPED_SPIRITS.put(player.getUUID(), spirit.getUUID());
        // The message uses the captured data's name, while the entity shows the player-data name.
        player.sendSystemMessage(Component.literal("§a「" + data.spiritName() + "」已上肩,悬浮跟随。"));
        BakeriesSimulation.LOGGER.info("[Curios] spawned equipped spirit {} for player {}",
                spirit.getUUID(), player.getName().getString());
    }

    /**
     * 肩膀位置：玩家身后 0.4 格、脚底上方 1.5 格处，以 {x, y, z} 返回。
     */
    public static double[] computeShoulderPos(ServerPlayer player) {
        // Yaw 0 gives -90 degrees, so cos is 0 and sin is -1: dx = 0 and dz = -0.4.
        float yawRad = (float) Math.toRadians(player.getYRot() - 90f);
        double dx = Math.cos(yawRad) * 0.4;
        double dz = Math.sin(yawRad) * 0.4;
        return new double[]{player.getX() + dx, player.getY() + 1.5, player.getZ() + dz};
    }

    /** 便捷入口：玩家下线时清缓存并丢弃实体。 */
    public static void onPlayerLogout(ServerPlayer player) {
        // Removing first clears the entry even when no entity is found.
        UUID spiritUuid = EQUIPPED_SPIRITS.remove(player.getUUID());
        if (spiritUuid != null) {
            BreadSpiritEntity existing = findSpirit(player.level(), spiritUuid);
            if (existing != null) existing.discard();
        }
    }

    private static BreadSpiritEntity findSpirit(ServerLevel level, UUID spiritUuid) {
        Entity e = level.getEntity(spiritUuid);
        // Yields null for a missing entity and for an entity of any other type.
        return e instanceof BreadSpiritEntity bs ? bs : null;
    }
}
