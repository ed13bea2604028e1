/*
 * Moves players into a fixed arena and back, using two static maps keyed by player UUID. Entering
 * saves the player's current location once in BACKUP, teleports them beside the centre and marks
 * them in IN_ARENA. Duel and challenge entries also add long slowness and resistance effects and
 * announce the match to players near the centre. Spectating uses the same teleport but adds no
 * effects. exit or exitSpectate must follow an entry to clear both maps and return the player to
 * the saved location.
 */
package com.pribevik.bakeries_sim.battle.service;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

/**
 * 竞技场服务。
 *
 * 负责玩家传送进入战斗场地、锁定移动、战后还原位置。
 * 战斗中施加高等级 SLOWNESS + RESISTANCE，限制玩家移动。
 */
public final class ArenaService {
    private ArenaService() {}

    /**
     * Only used by broadcastToNearby, where 12 * 12 * 4 = 576 is the square of 24, so the
     * announcement reaches 24 blocks horizontally.
     */
    private static final int ARENA_RADIUS = 12;
    /**
     * 20 ticks per second times 300 gives 6000 ticks, so the lock wears off on its own if exit is
     * never called.
     */
    private static final int LOCK_DURATION = 20 * 300; // 5 分钟

    /**
     * Holds each player's location from before their first teleport; cleared only by exit or
     * exitSpectate.
     */
    private static final Map<UUID, LocationSnapshot> BACKUP = new HashMap<>();
    private static final Map<UUID, Boolean> IN_ARENA = new HashMap<>();

    /**
     * Keeps the level as well as the coordinates so restore can return a player to another
     * dimension; the empty relative set makes all values absolute.
     */
    private record LocationSnapshot(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        void restore(ServerPlayer player) {
            player.teleportTo(level, x, y, z, Set.of(), yaw, pitch, false);
        }
    }

    /**
     * Both fighters are placed 10 blocks either side of the centre along x, with yaw 0 and 180.
     */
    public static void enterPvp(ServerPlayer left, ServerPlayer right, BlockPos center) {
        backupAndTeleport(left, center, -10, 0, 0f);
        backupAndTeleport(right, center, 10, 0, 180f);
        lockPlayer(left);
        lockPlayer(right);
        broadcastToNearby(left, center, "竞技场比赛开始：" + left.getName().getString() + " VS " + right.getName().getString());
    }

    public static void enterPve(ServerPlayer player, BlockPos center) {
        backupAndTeleport(player, center, -10, 0, 0f);
        lockPlayer(player);
        broadcastToNearby(player, center, "踢馆挑战开始：" + player.getName().getString() + " VS 挑战者NPC");
    }

    /**
     * Effects are removed even when no snapshot exists; the teleport and message happen only if
     * one was saved.
     */
    public static void exit(ServerPlayer player) {
        unlockPlayer(player);
        UUID uuid = player.getUUID();
        LocationSnapshot snap = BACKUP.remove(uuid);
        IN_ARENA.remove(uuid);
        if (snap != null) {
            snap.restore(player);
            player.sendSystemMessage(Component.literal("[竞技场] 已返回原位。").withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Calls the five-argument overload, so the seat is 8 blocks toward negative z and still gets
     * the ground search.
     */
    public static void spectate(ServerPlayer spectator, BlockPos center) {
        backupAndTeleport(spectator, center, 0, -8, 90f);
        spectator.sendSystemMessage(
                Component.literal("[观战] 已进入竞技场观战席。不可干扰战斗。")
                        .withStyle(ChatFormatting.AQUA));
    }

    /**
     * Removes no effects, since spectate adds none.
     */
    public static void exitSpectate(ServerPlayer spectator) {
        UUID uuid = spectator.getUUID();
        LocationSnapshot snap = BACKUP.remove(uuid);
        IN_ARENA.remove(uuid);
        if (snap != null) {
            snap.restore(spectator);
        }
    }

    /**
     * The level argument is not read, so every level gets (100, 64, 0).
     */
    public static BlockPos defaultArenaCenter(net.minecraft.server.level.ServerLevel level) {
        return new BlockPos(100, 64, 0);
    }

    private static void backupAndTeleport(ServerPlayer player, BlockPos center, int dx, int dz, float yaw) {
        backup(player);
        ServerLevel level = player.level();
        BlockPos dest = center.offset(dx, 1, dz);
        // 先向下、再向上寻找脚下为实心方块的高度
        int y = Math.max(level.getMinY() + 1, dest.getY());
        while (y > level.getMinY() + 1 && !level.getBlockState(new BlockPos(dest.getX(), y - 1, dest.getZ())).isSolid()) {
            y--;
        }
        while (y < level.getMaxY() && !level.getBlockState(new BlockPos(dest.getX(), y - 1, dest.getZ())).isSolid()) {
            y++;
        }
        player.teleportTo(level, dest.getX() + 0.5, y, dest.getZ() + 0.5, Set.of(), yaw, 0f, false);
        IN_ARENA.put(player.getUUID(), true);
    }

    private static void backupAndTeleport(ServerPlayer player, BlockPos center, int dx, int dy, int dz, float yaw) {
        backup(player);
        ServerLevel level = player.level();
        BlockPos dest = center.offset(dx, dy, dz);
        player.teleportTo(level, dest.getX() + 0.5, dest.getY(), dest.getZ() + 0.5, Set.of(), yaw, 0f, false);
        IN_ARENA.put(player.getUUID(), true);
    }

    /**
     * A second entry, for example spectating and then fighting, keeps the first saved location.
     */
    private static void backup(ServerPlayer player) {
        if (!BACKUP.containsKey(player.getUUID())) {
            Vec3 pos = player.position();
            BACKUP.put(player.getUUID(), new LocationSnapshot(
                    player.level(), pos.x, pos.y, pos.z,
                    player.getYRot(), player.getXRot()
            ));
        }
    }

    private static void lockPlayer(ServerPlayer player) {
        // Amplifiers 5 and 4 mean Slowness VI and Resistance V; the two false flags make the
        // effects non-ambient and hide their particles.
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, LOCK_DURATION, 5, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, LOCK_DURATION, 4, false, false));
    }

    private static void unlockPlayer(ServerPlayer player) {
        player.removeEffect(MobEffects.SLOWNESS);
        player.removeEffect(MobEffects.RESISTANCE);
    }

    private static void broadcastToNearby(ServerPlayer anchor, BlockPos center, String message) {
        ServerLevel level = anchor.level();
        double cx = center.getX() + 0.5;
        double cz = center.getZ() + 0.5;
        for (ServerPlayer p : level.players()) {
            // Passing the player's own y makes the check ignore height.
            if (p.distanceToSqr(cx, p.getY(), cz) < ARENA_RADIUS * ARENA_RADIUS * 4.0) {
                p.sendSystemMessage(Component.literal("[竞技场] " + message).withStyle(ChatFormatting.GOLD));
            }
        }
    }

    public static boolean isInArena(ServerPlayer player) {
        // Players who never entered, or who have left, are reported as false.
        return IN_ARENA.getOrDefault(player.getUUID(), false);
    }
}
