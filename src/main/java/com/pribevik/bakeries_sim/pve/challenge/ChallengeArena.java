/*
 * Keeps players inside a circular horizontal zone of radius RADIUS around a fixed block. tick must
 * be called per player per tick. It pushes a player who is outside back toward the center, records
 * the game tick of that push per UUID, and hard-teleports them inward if they are still outside
 * within the cooldown.
 */
package com.pribevik.bakeries_sim.pve.challenge;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * 擂台（Challenge Arena）。
 *
 * <p>挑战开始后在角色所处位置生成一个"挑战擂台"——
 * 一个以角色当前位置为中心、RADIUS 格为半径的虚拟区域。
 *
 * <h3>反馈机制</h3>
 * <p>由 {@code LevelTickEvent.Post} 每 tick 检测，
 * 对越界角色施加反向推力将其弹回边界内侧。
 */
public final class ChallengeArena {

    /** 擂台半径（格）。 */
    public static final int RADIUS = 8;

    /** 反弹冷却 tick（防止连续反弹）。 */
    private static final int BOUNCE_COOLDOWN_TICKS = 10;

    /** 反弹力度（水平）。 */
    private static final double BOUNCE_FORCE = 1.5;

    /** 反弹力度（垂直）。 */
    private static final double BOUNCE_VERTICAL = 0.5;

    /**
     * Distance checks use this block's integer X/Z, while push and teleport directions use its
     * block-center point.
     */
    private final BlockPos center;
    /** 玩家上次被反弹的 tick，防止微操来回蹭覆盖。 */
    private final Map<java.util.UUID, Long> lastBounceTick = new HashMap<>();

    public ChallengeArena(BlockPos center) {
        this.center = center;
    }

    /**
     * 每 tick 调用：检测角色是否在擂台内，否则施加反弹力将其送回。
     * 冷却期内仍在擂台外时直接传送回边界内侧。
     */
    public void tick(ServerPlayer player, ServerLevel level) {
        // 计算玩家方块坐标与中心的水平距离（仅 XZ）
        BlockPos playerBlock = player.blockPosition();
        double dx = playerBlock.getX() - center.getX();
        double dz = playerBlock.getZ() - center.getZ();
        double distSqr = dx * dx + dz * dz;
        // Threshold is 7.5² = 56.25 on block offsets: offset (6,4) gives 52 and returns; (7,3)
        // gives 58 and proceeds.
        if (distSqr < (RADIUS - 0.5) * (RADIUS - 0.5)) return; // 在擂台内

        // 冷却检测
        long nowTick = level.getGameTime();
        Long lastTick = lastBounceTick.get(player.getUUID());
        // Example: pushed at tick 100 and still outside at tick 105, so 5 < 10 and the player is
        // teleported instead of pushed again.
        if (lastTick != null && (nowTick - lastTick) < BOUNCE_COOLDOWN_TICKS) {
            // 冷却中但仍在外面——直接传送回边界
            teleportBackToBoundary(player);
            return;
        }

        // 计算反向推力：从玩家指向中心
        Vec3 playerPos = player.position();
        Vec3 dirAway = playerPos.subtract(center.getCenter()).normalize();
        Vec3 pushDir = dirAway.scale(-1); // 反方向
        player.push(
                pushDir.x * BOUNCE_FORCE,
                BOUNCE_VERTICAL,
                pushDir.z * BOUNCE_FORCE);
        // Flags the player so the server sends the changed motion to the client.
        player.hurtMarked = true;
        lastBounceTick.put(player.getUUID(), nowTick);
    }

    /**
     * 硬传送玩家回边界内侧——仅在反弹冷却期内仍处于擂台外时使用，
     * 正常情况下由反弹力推回。
     */
    private void teleportBackToBoundary(ServerPlayer player) {
        Vec3 playerPos = player.position();
        Vec3 dirAway = playerPos.subtract(center.getCenter());
        // Avoids normalizing a near-zero vector, which has no usable direction.
        if (dirAway.lengthSqr() < 0.01) return; // 正中心，不需要传送
        Vec3 dirNormalized = dirAway.normalize();
        // Lands 7 blocks from the center point, just inside the 7.5 threshold.
        Vec3 target = center.getCenter().add(dirNormalized.scale(RADIUS - 1.0));
        // 保持 Y 不变，仅修正 XZ
        target = new Vec3(target.x, playerPos.y, target.z);
        player.teleportTo(target.x, target.y, target.z);
    }

    /** 清理 lastBounceTick 映射，防止内存泄漏。 */
    public void cleanup() {
        // Forgets every player's cooldown, so the next out-of-bounds tick pushes rather than
        // teleports.
        lastBounceTick.clear();
    }

    public BlockPos getCenter() {
        return center;
    }
}
