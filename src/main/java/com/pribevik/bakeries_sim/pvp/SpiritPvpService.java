/*
 * Manages pending duel invitations keyed by the invited player's UUID. createInvite validates the
 * bet and balances, then records an invite with an expiry tick. respondInvite removes the invite
 * and either reports a refusal or hands both players and the bet to PvpBattleService. The
 * server-tick handler scans once per second, drops expired invites and messages whichever players
 * are still online. The shared concurrent map PENDING is the only state, and in every path an
 * invite ends when its entry is removed.
 */
package com.pribevik.bakeries_sim.pvp;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.economy.EconomyService;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "bakeries_sim")
public final class SpiritPvpService {

    /** 邀请 10 秒超时（200 tick）。 */
    private static final int INVITE_TIMEOUT_TICKS = 200;
    /** 3 档赌注（100/500/1000）。 */
    public static final long[] BET_TIERS = {100L, 500L, 1000L};

    /** target UUID → 邀请记录。 */
    private static final Map<UUID, PvpInvite> PENDING = new ConcurrentHashMap<>();

    private SpiritPvpService() {}

    /**
     * 发起决斗邀请。
     *
     * @return null=成功，否则返回阻断原因。
     */
    public static String createInvite(ServerPlayer challenger, UUID targetUuid, long bet) {
        // 自决斗阻断
        if (challenger.getUUID().equals(targetUuid)) {
            return "不能挑战自己。";
        }
        // 赌注档位校验
        boolean validBet = false;
        // The bet must equal one of BET_TIERS exactly; for example, 250 matches nothing and is
        // rejected.
        for (long t : BET_TIERS) if (t == bet) { validBet = true; break; }
        if (!validBet) {
            return "非法赌注档位。";
        }
        // 找目标
        MinecraftServer server = challenger.level().getServer();
        if (server == null) return "服务器状态异常。";
        ServerPlayer target = server.getPlayerList().getPlayer(targetUuid);
        if (target == null) return "目标玩家不在线。";
        // 余额校验
        long chBal = EconomyService.getBalance(challenger);
        long tgBal = EconomyService.getBalance(target);
        if (chBal < bet) return "你的余额不足 ￥" + bet + "。";
        if (tgBal < bet) return "对方余额不足 ￥" + bet + "。";
        // 已有待响应邀请
        if (PENDING.containsKey(targetUuid)) {
            return "对方已有正在进行的邀请,请稍后再试。";
        }
        // 创建邀请
        long expireTick = server.getTickCount() + INVITE_TIMEOUT_TICKS;
        PENDING.put(targetUuid, new PvpInvite(challenger.getUUID(), targetUuid, bet, expireTick));
        BakeriesSimulation.LOGGER.info(
                "[v1.310.62] [PVP] Invite created: challenger={} target={} bet={}",
                challenger.getName().getString(), target.getName().getString(), bet);
        return null;
    }

    /** 玩家响应邀请（true=接受，false=拒绝）。 */
    public static void respondInvite(ServerPlayer target, boolean accept) {
        // The invite is removed before any other check, so a departed challenger, a refusal or a
        // failed battle start all leave no pending entry.
        PvpInvite invite = PENDING.remove(target.getUUID());
        if (invite == null) {
            target.sendSystemMessage(Component.literal("§7[PVP] 你当前没有待响应的决斗邀请。"));
            return;
        }
        MinecraftServer server = target.level().getServer();
        if (server == null) return;
        ServerPlayer challenger = server.getPlayerList().getPlayer(invite.challenger());
        if (challenger == null) {
            target.sendSystemMessage(Component.literal("§7[PVP] 挑战者已下线,邀请自动作废。"));
            return;
        }
        if (!accept) {
            challenger.sendSystemMessage(Component.literal("§c[PVP] " + target.getName().getString()
                    + " 拒绝了你的决斗邀请。"));
            target.sendSystemMessage(Component.literal("§7[PVP] 你已拒绝决斗邀请。"));
            return;
        }
        // 接受 → 启动战斗
        String err = PvpBattleService.startPvpBattle(challenger, target, invite.bet());
        if (err != null) {
            challenger.sendSystemMessage(Component.literal("§c[PVP] 战斗启动失败：" + err));
            target.sendSystemMessage(Component.literal("§c[PVP] 战斗启动失败：" + err));
        }
    }

    /** 服务器 tick 维护：邀请超时。10秒超时后双方都收到提示。 */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        long tick = server.getTickCount();
        // Because scans run only on ticks divisible by 20, an invite can outlive its expireTick by
        // up to 19 ticks; for example, an invite expiring at tick 1210 is removed at tick 1220.
        if (tick % 20 != 0) return; // 每秒扫一次
        if (PENDING.isEmpty()) return;
        PENDING.entrySet().removeIf(e -> {
            // Unexpired entries return false and stay in the map; expired ones return true and are
            // removed after the notices are sent.
            if (tick < e.getValue().expireTick()) return false;
            PvpInvite invite = e.getValue();
            ServerPlayer challenger = server.getPlayerList().getPlayer(invite.challenger());
            ServerPlayer target = server.getPlayerList().getPlayer(invite.target());
            // Either player may be offline, so each message goes only to a player who is found,
            // and the challenger's message names the target only when the target is online.
            if (challenger != null) {
                challenger.sendSystemMessage(Component.literal("§7[PVP] 10 秒内无响应,决斗邀请已作废"
                        + (target != null ? "(目标: " + target.getName().getString() + ")" : "")
                        + "。"));
            }
            if (target != null) {
                target.sendSystemMessage(Component.literal("§7[PVP] 决斗邀请已超时。"));
            }
            BakeriesSimulation.LOGGER.info(
                    "[v1.310.62] [PVP] Invite timed out: challenger={} target={}",
                    invite.challenger(), invite.target());
            return true;
        });
    }

    // -------- Record --------

    /**
     * PVP 邀请快照。
     * @param challenger 发起方 UUID
     * @param target 被邀请方 UUID
     * @param bet 赌注档位（100/500/1000）
     * @param expireTick 超时 tick（服务器 tick 计数）
     */
    public record PvpInvite(UUID challenger, UUID target, long bet, long expireTick) {}
}
