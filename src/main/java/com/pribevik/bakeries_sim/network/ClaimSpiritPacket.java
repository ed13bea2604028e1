/*
 * Empty client-to-server payload whose arrival alone asks the server to run `SpiritService.summon`
 * for the sender. The returned text goes back to that player as chat prefixed with "[面包精灵中心]".
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.spirit.service.SpiritService;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClaimSpiritPacket() implements CustomPacketPayload {
    public static final Type<ClaimSpiritPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", "claim_spirit"));
    /**
     * Nothing is written or read, so every decode yields a fresh empty instance; the payload type
     * alone identifies the request.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClaimSpiritPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
            },
            buf -> new ClaimSpiritPacket()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ClaimSpiritPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player sender = context.player();
            // The summon runs only for server-side players, and other senders get no reply.
            if (sender instanceof ServerPlayer player) {
                String result = SpiritService.summon(player);
                player.sendSystemMessage(Component.literal("[面包精灵中心] " + result));
            }
        });
    }
}
