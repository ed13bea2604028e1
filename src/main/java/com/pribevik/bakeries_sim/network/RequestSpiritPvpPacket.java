/*
 * Handles a client's PVP duel challenge. The server asks SpiritPvpService to create the invite and
 * reports any refusal to the challenger. On success it sends a SpiritPvpInvitePacket to the target
 * and a confirmation to the challenger. The target UUID and the bet both come from the client, and
 * the only gate on them in this handler is the result of createInvite.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.pvp.SpiritPvpService;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * PVP · 发起方向目标发送决斗邀请。
 */
public record RequestSpiritPvpPacket(UUID targetUuid, long bet) implements CustomPacketPayload {
    public static final Type<RequestSpiritPvpPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", "request_spirit_pvp"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestSpiritPvpPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> { buf.writeUUID(p.targetUuid()); buf.writeVarLong(p.bet()); },
                    buf -> new RequestSpiritPvpPacket(buf.readUUID(), buf.readVarLong()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RequestSpiritPvpPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player pl = ctx.player();
            if (!(pl instanceof ServerPlayer challenger)) return;

            String err = SpiritPvpService.createInvite(challenger, packet.targetUuid(), packet.bet());
            // createInvite returns null on success, or else a message giving the refusal, which is
            // shown in red and ends the handler.
            if (err != null) {
                challenger.sendSystemMessage(Component.literal("§c[PVP] " + err));
                return;
            }

            MinecraftServer srv = challenger.level().getServer();
            if (srv == null) return;
            ServerPlayer target = srv.getPlayerList().getPlayer(packet.targetUuid());
            // The invite is created before this lookup, so if the server or the target player is
            // gone at this point the handler just returns without telling anyone.
            if (target == null) return;

            // 给目标发送邀请；发起方给出提示
            PacketDistributor.sendToPlayer(
                    target, new SpiritPvpInvitePacket(challenger.getUUID(), challenger.getName().getString(), packet.bet()));
            challenger.sendSystemMessage(Component.literal(
                    "§b[PVP] 已向 " + target.getName().getString() + " 发送决斗邀请, 赌注 ￥" + packet.bet() + "。"));
        });
    }
}
