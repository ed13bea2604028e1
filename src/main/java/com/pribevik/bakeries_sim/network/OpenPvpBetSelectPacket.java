/*
 * Tells the client to open the PvP bet selection screen for a target player. It carries that
 * player's UUID and name, encoded as a UUID followed by a UTF-8 string. The handler reaches the
 * client screen through a reflective call to a static hook method, and logs any failure instead of
 * throwing.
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
 * Server → client packet to open PvpBetSelectScreen.
 *
 * Carries target player info so client can open dialog with target name displayed.
 */
public record OpenPvpBetSelectPacket(UUID targetUuid, String targetName) implements CustomPacketPayload {

    public static final Type<OpenPvpBetSelectPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", "open_pvp_bet_select")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenPvpBetSelectPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        buf.writeUUID(packet.targetUuid());
                        ByteBufCodecs.STRING_UTF8.encode(buf, packet.targetName());
                    },
                    buf -> new OpenPvpBetSelectPacket(
                            buf.readUUID(),
                            ByteBufCodecs.STRING_UTF8.decode(buf)
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenPvpBetSelectPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            try {
                // Reflection call to keep server-safe (PvpBetSelectScreen is client-only)
                Class<?> hooksClass = Class.forName("com.pribevik.bakeries_sim.client.hooks.SpiritClientHooks");
                // The hook is looked up by class name, method name and (UUID, String) signature on
                // every packet and invoked statically with a null receiver. Renaming or changing
                // any of these only shows up at runtime as the logged error.
                hooksClass.getMethod("openPvpBetSelectScreen", UUID.class, String.class)
                        .invoke(null, packet.targetUuid(), packet.targetName());
            } catch (Throwable t) {
                BakeriesSimulation.LOGGER
                        .error("[v1.310.63] Failed to open PvpBetSelectScreen on client", t);
            }
        });
    }
}
