/*
 * Tells the client to open the spirit skin shop screen. The packet has no fields, so the codec
 * writes nothing and decoding just builds a new instance. Handling queues the screen opener onto
 * the main thread.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.client.screen.SpiritSkinShopScreenOpener;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenSpiritSkinShopPacket() implements CustomPacketPayload {

    public static final Type<OpenSpiritSkinShopPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", "open_spirit_skin_shop")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenSpiritSkinShopPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        // no payload
                    },
                    buf -> new OpenSpiritSkinShopPacket()
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenSpiritSkinShopPacket packet, IPayloadContext context) {
        // The opener is called through enqueueWork so the screen is opened on the main thread, not
        // the network thread.
        context.enqueueWork(OpenSpiritSkinShopPacket::openClientScreen);
    }

    private static void openClientScreen() {
       SpiritSkinShopScreenOpener.open();
    }

}
