/*
 * Lets a client turn the player's spirit hidden flag on or off. The packet carries one boolean. On
 * the server, handle passes it to SpiritService.setHidden and sends the text it returns back to
 * the player as a system message.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.spirit.service.SpiritService;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S · 设置精灵的隐藏开关，服务端处理后把结果作为系统消息回给玩家。
 */
public record SetSpiritHiddenPacket(boolean hidden) implements CustomPacketPayload {

    public static final Type<SetSpiritHiddenPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", "toggle_spirit_hidden"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SetSpiritHiddenPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> SetSpiritHiddenPacket.write(buf, packet),
            SetSpiritHiddenPacket::read
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * One boolean each way, so read and write must stay in step.
     */
    private static SetSpiritHiddenPacket read(RegistryFriendlyByteBuf buf) {
        return new SetSpiritHiddenPacket(buf.readBoolean());
    }

    private static void write(RegistryFriendlyByteBuf buf, SetSpiritHiddenPacket packet) {
        buf.writeBoolean(packet.hidden());
    }

    /**
     * Runs on the main thread and ignores senders that are not a ServerPlayer. Whatever text
     * setHidden returns is shown with a fixed bracketed prefix, success or not.
     */
    public static void handle(SetSpiritHiddenPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                String msg = SpiritService.setHidden(player, packet.hidden());
                player.sendSystemMessage(Component.literal("[面包精灵中心] " + msg));
            }
        });
    }
}
