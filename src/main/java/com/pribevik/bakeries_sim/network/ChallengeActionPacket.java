/*
 * Client-to-server payload that either buys a challenge ticket of a tier or spends one to fight a
 * generated NPC for experience. The handler runs on the server thread and reads the player's
 * spirit data attachment. It clamps the requested tier and branches on the action. It then stores
 * the data back, logs the outcome and replies to the sender with a single result string. Ticket
 * counts, unlock state, level and experience all live in that one `SpiritPlayerData` object, which
 * both branches change before the shared `setData` call.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.economy.EconomyResult;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.pve.battle.PveBattleSimulator;
import com.pribevik.bakeries_sim.pve.battle.PveBattleSimulatorBridge;
import com.pribevik.bakeries_sim.pve.challenge.ChallengeNpcFactory;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ChallengeActionPacket(ActionType action, int ticketTier) implements CustomPacketPayload {
    public static final Type<ChallengeActionPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", "challenge_action"));
    /**
     * The action goes over the wire as an enum and the tier as a var-int; the tier is not
     * validated here but clamped in `handle`.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChallengeActionPacket> STREAM_CODEC =
            StreamCodec.of(
                    (b, p) -> { b.writeEnum(p.action()); b.writeVarInt(p.ticketTier()); },
                    b -> new ChallengeActionPacket(b.readEnum(ActionType.class), b.readVarInt()));

    public enum ActionType { BUY_TICKET, USE_TICKET }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ChallengeActionPacket p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            SpiritPlayerData data = player.getData(ModDataAttachments.SPIRIT_DATA);
            // Out-of-range tiers are clamped rather than rejected: -2 becomes index 0 and 7
            // becomes index 3.
            ChallengeNpcFactory.Ticket ticket = ChallengeNpcFactory.Ticket.values()[Math.max(0, Math.min(3, p.ticketTier()))];
            // The lower-cased constant name is the counter key, so buying and using the same tier
            // touch the same count.
            String tierKey = ticket.name().toLowerCase();
            String result;

            switch (p.action()) {
                case BUY_TICKET -> {
                    // The ticket is credited only when the RMB payment succeeds; on failure the
                    // payment's message is shown instead.
                    EconomyResult pay = EconomyService.tryPay(player, ticket.priceRmb());
                    if (!pay.success()) {
                        result = "RMB 不足：" + pay.message();
                    } else {
                        data.addChallengeTicket(tierKey, 1);
                        result = "§a购买了 " + ticket.displayName() + " §a(剩余 " + data.getChallengeTicketCount(tierKey) + " 张)";
                    }
                }
                case USE_TICKET -> {
                    // The unlock check runs first, so a locked player keeps their tickets. The
                    // consume call in the next condition spends a ticket before any battle starts.
                    if (!data.unlocked()) {
                        result = "§c尚未解锁精灵";
                    } else if (!data.consumeChallengeTicket(tierKey)) {
                        result = "§c没有该等级挑战券";
                    } else {
                        // The opponent is generated from the ticket tier and the player's current
                        // level.
                        ChallengeNpcFactory.NpcProfile npc = ChallengeNpcFactory.generate(ticket, data.level());
                        result = "§a召唤了 " + npc.name() + " §7(Lv." + npc.level() + " " + npc.rarity().displayName() + ") §a战斗开始！";

                        // 模拟战斗
                        try {
                            PveBattleSimulator.BattleResult br = PveBattleSimulatorBridge.runPve(
                                    data, npc, ticket, null, null);

                            // 经验计算
                            int levelDiff = data.level() - npc.level();
                            // The multiplier is 1 - 0.15 × (player level - NPC level), clamped to
                            // [0.1, 3.0]. A level 10 player against a level 14 NPC gets 1.6. A
                            // level 20 player against a level 10 NPC gets -0.5, raised to 0.1.
                            double eff = Math.max(0.1, Math.min(3.0, 1.0 - levelDiff * 0.15));
                            // A win earns 50 per NPC level and a loss earns 10. Continuing the
                            // example, a win against level 14 gives 700 × 1.6 = 1120 EXP.
                            long baseExp = br.playerWon() ? npc.level() * 50L : npc.level() * 10L;
                            long expGained = Math.round(baseExp * eff);

                            // The return value is reported as the number of levels gained.
                            int levelsGained = data.addExp(expGained);

                            // Only a win shows the multiplier and any level-up. A loss still
                            // grants the scaled EXP but reports just the amount.
                            result += br.playerWon()
                                    ? " §a胜利！+" + expGained + " EXP §7(×" + String.format("%.2f", eff) + ")"
                                      + (levelsGained > 0 ? " §6(升级 x" + levelsGained + ")" : "")
                                    : " §c失败 (获得少量 EXP " + expGained + ")";
                        } catch (Exception e) {
                            // Any exception from the battle or the experience step is appended to
                            // the reply, and the ticket already consumed stays spent.
                            result += " §c[战斗错误: " + e.getMessage() + "]";
                        }
                    }
                }
                // Neither enum value reaches this branch; it keeps `result` definitely assigned
                // for the compiler.
                default -> result = "未知操作";
            }
            // The data is written back on every path, including failures, so a consumed or bought
            // ticket is always stored.
            player.setData(ModDataAttachments.SPIRIT_DATA, data);
            BakeriesSimulation.LOGGER.info("[BakeriesSim] [Challenge] player={} action={} tier={} result={}",
                    player.getName().getString(), p.action(), p.ticketTier(), result);
            // The reply reuses `PveActionPacket.ResultPacket`, sent back over the same connection
            // to the requesting client.
            ctx.reply(new PveActionPacket.ResultPacket(result));
        });
    }
}
