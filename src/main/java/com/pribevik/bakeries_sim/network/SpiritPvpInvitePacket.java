/*
 * Delivers a spirit PVP duel invite to its target client, carrying the challenger's UUID, name and
 * bet. On receipt, handle looks up the client hook class SpiritClientHooks by name and calls its
 * static onPvpInvite with those three values.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.BakeriesSimulation;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S2C —— PVP决斗邀请。
 * 服务端把挑战者uuid、名字和赌注一并发给目标。
 */
public record SpiritPvpInvitePacket(UUID challengerUuid, String challengerName, long bet) implements CustomPacketPayload {

    public static final Type<SpiritPvpInvitePacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", "spirit_pvp_invite"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SpiritPvpInvitePacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUUID(p.challengerUuid());
                ByteBufCodecs.STRING_UTF8.encode(buf, p.challengerName());
                // The bet is written as a varlong after the UUID and the UTF-8 name, and read back
                // in the same order.
                buf.writeVarLong(p.bet());
            },
            buf -> new SpiritPvpInvitePacket(
                    buf.readUUID(),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    buf.readVarLong()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SpiritPvpInvitePacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            try {
                // 通过反射调用客户端钩子
                Class<?> hooksClass = Class.forName("com.pribevik.bakeries_sim.client.hooks.SpiritClientHooks");
                // Signature must match onPvpInvite(UUID, String, long) exactly; the primitive
                // long.class matters, and the null target means a static method.
                hooksClass.getMethod("onPvpInvite", UUID.class, String.class, long.class)
                        .invoke(null, packet.challengerUuid(), packet.challengerName(), packet.bet());
            } catch (Throwable t) {
                BakeriesSimulation.LOGGER.error("[v1.310.62] Failed to handle PVP invite on client", t);
            }
        });
    }
}
