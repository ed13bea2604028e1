/*
 * Answers a client's empty request for its own spirit status. The server reads the player's
 * SpiritPlayerData and replies on the same connection with a SpiritStatusPacket. The payload has
 * no fields, so the codec writes nothing, and reading always yields a new empty record.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.service.SpiritCombat;
import com.pribevik.bakeries_sim.spirit.service.SpiritService;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S: 客户端请求自身精灵状态。
 * server 端收到后从 player data 中读 SpiritPlayerData，回包 SpiritStatusPacket。
 */
public record QuerySpiritStatusPacket() implements CustomPacketPayload {

    public static final Type<QuerySpiritStatusPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("bakeries_sim", "query_spirit_status"));

    /**
     * Nothing is written or read, so the packet is a pure signal; its arrival alone triggers the
     * reply.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QuerySpiritStatusPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {},
                    buf -> new QuerySpiritStatusPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(QuerySpiritStatusPacket p, IPayloadContext ctx) {
        // The queued task runs on the main server thread, so player data is read there and not on
        // the network thread.
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // Only a server-side player has spirit data to read; any other sender is ignored
            // without a reply.
            if (!(player instanceof ServerPlayer sp)) {
                return;
            }
            SpiritPlayerData data = SpiritService.data(sp);
            boolean summoned  = data.summoned() && SpiritService.findSpirit(sp, data) != null;
            // Every field, combat power included, comes from the server-side data object and not
            // from the client, so the reply reflects server state only.
            SpiritStatusPacket pkt = new SpiritStatusPacket(
                    data.unlocked(),
                    data.spiritType().displayName(),
                    data.level(),
                    data.hidden(),
                    data.skinId(),
                    SpiritCombat.combatPower(data));
            ctx.reply(pkt);
        });
    }
}
