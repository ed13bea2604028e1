/*
 * Sends an invited player's accept-or-decline answer to a duel invite to the server, which passes
 * it to SpiritPvpService.respondInvite and logs it. The payload is a single boolean and names no
 * invite or challenger, so the service picks the invite being answered from the responding player
 * alone.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.pvp.SpiritPvpService;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * PVP · 目标响应决斗邀请（接受/拒绝）。
 */
public record RespondSpiritPvpPacket(boolean accept) implements CustomPacketPayload {
    public static final Type<RespondSpiritPvpPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", "respond_spirit_pvp"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RespondSpiritPvpPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeBoolean(p.accept()),
                    buf -> new RespondSpiritPvpPacket(buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RespondSpiritPvpPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player pl = ctx.player();
            // The sender is treated as the invite's target; a sender that is not a server player
            // is ignored.
            if (!(pl instanceof ServerPlayer target)) return;
            SpiritPvpService.respondInvite(target, packet.accept());
            BakeriesSimulation.LOGGER.info("[v1.310.62] [PVP] Player {} responded to invite: accept={}",
                    target.getName().getString(), packet.accept());
        });
    }
}
