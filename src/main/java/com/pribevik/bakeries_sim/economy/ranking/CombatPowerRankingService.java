/*
 * Keeps each player's combat-power score on the shared ranking store and reads rankings back from
 * it. combatPowerOf computes the score live from the player's spirit data, and update writes that
 * score into RankingSavedData. top and rankOf only read what earlier update calls stored, so a
 * player's position changes only after update runs for them.
 */
package com.pribevik.bakeries_sim.economy.ranking;

import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.service.SpiritCombat;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * 武力榜：从 SpiritPlayerData 读取妖力，公式由 SpiritCombat 统一提供。
 */
public final class CombatPowerRankingService {

    private CombatPowerRankingService() {}

    /**
     * 计算一个玩家当前的真实妖力（不缓存）。未解锁时为 0。
     */
    public static long combatPowerOf(ServerPlayer player) {
        SpiritPlayerData data = player.getData(ModDataAttachments.SPIRIT_DATA);
        // A missing attachment and a locked player both score 0, so update still writes a 0 entry
        // for them.
        if (data == null || !data.unlocked()) return 0L;
        return SpiritCombat.combatPower(data);
    }

    /**
     * 触发一次更新（写入排行榜存档）。
     */
    public static void update(ServerPlayer player) {
        long power = combatPowerOf(player);
        try {
            // Passing null for wealth and popularity keeps those fields as they are; only the
            // name, combat power and timestamp change. Any failure is swallowed, so the stored
            // board stays as it was.
            RankingSavedData.get(player.level()).update(
                    player.getUUID(), player.getName().getString(),
                    null, null, power);
        } catch (Throwable ignored) {}
    }

    public static List<RankingSavedData.Entry> top(ServerLevel level, int limit) {
        // A limit of 0 or less becomes 1, so at most one entry is returned.
        return RankingSavedData.get(level).topByCombatPower(Math.max(1, limit));
    }

    /**
     * Returns -1 when the player has no stored entry.
     */
    public static int rankOf(ServerLevel level, UUID playerUuid) {
        return RankingSavedData.get(level).rankByCombatPower(playerUuid);
    }
}
