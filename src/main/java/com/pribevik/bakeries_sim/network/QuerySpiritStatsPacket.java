/*
 * Handles a client request for the player's full spirit state, which carries no parameters. On the
 * server thread it reads SPIRIT_DATA from the requesting player, logs the request and replies with
 * a SpiritStatsResponsePacket built from that data.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S：请求释灵完整状态数据。
 *
 * <p><b>设计要点：</b>
 * 不携带参数（服务端从 {@link ServerPlayer#getData} 取 SPIRIT_DATA）。
 * 服务端响应 {@link SpiritStatsResponsePacket}。
 */
public record QuerySpiritStatsPacket() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<QuerySpiritStatsPacket> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("bakeries_sim", "query_spirit_stats"));

    /**
     * With no fields, the codec writes nothing and reads back a new empty record; the packet type
     * alone carries the request.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QuerySpiritStatsPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {},
                    buf -> new QuerySpiritStatsPacket()
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * 服务端：构建完整状态响应包并回传给发送者。
     */
    public static void handle(QuerySpiritStatsPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Senders that are not server players get no reply.
            if (context.player() instanceof ServerPlayer player) {
                SpiritPlayerData data = player.getData(ModDataAttachments.SPIRIT_DATA);
                BakeriesSimulation.LOGGER.info("[BakeriesSim] [SpiritStats] C2S received from player={}, querying full stats...",
                        player.getName().getString());
                // The response is built from the attachment as it is at this moment and sent back
                // only to the requester.
                context.reply(SpiritStatsResponsePacket.from(data));
            }
        });
    }
}
