/*
 * Client-to-server payload carrying a requested spirit skin id. On the server thread, the handler
 * passes the id to `SpiritService.setSkin` and relays whatever string comes back as a chat message
 * prefixed with "[精灵]". Decoding and encoding go through the private `read` and `write` pair.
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

public record ChangeSpiritSkinPacket(String skinId) implements CustomPacketPayload {
    public static final Type<ChangeSpiritSkinPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", "change_spirit_skin"));
    /**
     * `read` and `write` must keep the same 256-character limit, or valid ids would fail on one
     * side.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChangeSpiritSkinPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ChangeSpiritSkinPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player sender = context.player();
            // Senders that are not server players are ignored without any message.
            if (sender instanceof ServerPlayer player) {
                String result = SpiritService.setSkin(player, packet.skinId());
                player.sendSystemMessage(Component.literal("[精灵] " + result));
            }
        });
    }

    private static ChangeSpiritSkinPacket read(RegistryFriendlyByteBuf buffer) {
        return new ChangeSpiritSkinPacket(buffer.readUtf(256));
    }

    private static void write(RegistryFriendlyByteBuf buffer, ChangeSpiritSkinPacket packet) {
        buffer.writeUtf(packet.skinId(), 256);
    }
}
