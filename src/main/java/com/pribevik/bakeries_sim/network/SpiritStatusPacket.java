/*
 * Sends a short spirit status from server to client: whether a spirit is claimed, its name, level,
 * hidden flag, skin id and power. The codec writes these in that order, with the name capped at
 * 256 characters and the skin id at 64. On the client, handle queues the packet for the registered
 * ClientSpiritStatusHandler and drops it when none is set, because the handler field starts as
 * null and clearClientHandler resets it.
 */
package com.pribevik.bakeries_sim.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 服务端 -> 客户端：灵宠系统状态同步包。
 */
public record SpiritStatusPacket(
        boolean claimed,
        String name,
        int level,
        boolean hidden,
        String skinId,
        long power
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SpiritStatusPacket> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", "spirit_status")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, SpiritStatusPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> write(buffer, packet),
            buffer -> read(buffer)
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SpiritStatusPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Reading the volatile field once avoids a null call if the handler is cleared between
            // the check and the call.
            ClientSpiritStatusHandler handler = CLIENT_HANDLER;
            if (handler != null) {
                handler.onStatus(packet);
            }
        });
    }

    private static SpiritStatusPacket read(RegistryFriendlyByteBuf buffer) {
        boolean claimed = buffer.readBoolean();
        String name = buffer.readUtf(256);
        int level = buffer.readVarInt();
        boolean hidden = buffer.readBoolean();
        String skinId = buffer.readUtf(64);
        long power = buffer.readVarLong();
        return new SpiritStatusPacket(claimed, name, level, hidden, skinId, power);
    }

    /**
     * Unlike the other packets here, name and skinId are written without an empty-string fallback,
     * so the sender must supply non-null values.
     */
    private static void write(RegistryFriendlyByteBuf buffer, SpiritStatusPacket packet) {
        buffer.writeBoolean(packet.claimed());
        buffer.writeUtf(packet.name(), 256);
        buffer.writeVarInt(packet.level());
        buffer.writeBoolean(packet.hidden());
        buffer.writeUtf(packet.skinId(), 64);
        buffer.writeVarLong(packet.power());
    }

    public interface ClientSpiritStatusHandler {
        void onStatus(SpiritStatusPacket packet);
    }

    /**
     * volatile makes a handler set or cleared on one thread visible to the work queued by handle.
     */
    private static volatile ClientSpiritStatusHandler CLIENT_HANDLER = null;

    public static void setClientHandler(ClientSpiritStatusHandler handler) {
        CLIENT_HANDLER = handler;
    }

    public static void clearClientHandler() {
        CLIENT_HANDLER = null;
    }
}
