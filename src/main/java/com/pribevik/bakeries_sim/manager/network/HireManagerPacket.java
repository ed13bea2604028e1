/*
 * Carries an empty client-to-server request to hire a store manager. On the server the handler
 * queues its work onto the main thread, calls StoreManagerHireService.hire for the sending player,
 * and sends the result back as one chat line whose colour shows success or failure.
 */
package com.pribevik.bakeries_sim.manager.network;

import com.pribevik.bakeries_sim.manager.service.StoreManagerHireService;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → Server: 雇佣店长.
 */
public record HireManagerPacket() implements CustomPacketPayload {

    public static final Type<HireManagerPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", "hire_manager")
    );

    /**
     * The payload has no fields, so the unit codec writes no bytes and every decode yields this
     * one shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HireManagerPacket> STREAM_CODEC =
            StreamCodec.unit(new HireManagerPacket());

    public static HireManagerPacket of() {
        return new HireManagerPacket();
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(HireManagerPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a server-side player can hire; from any other sender the request is dropped
            // with no reply.
            if (!(context.player() instanceof ServerPlayer player)) return;
            StoreManagerHireService.HireResult result = StoreManagerHireService.hire(player);
            // §a (green) and §c (red) are Minecraft formatting codes, so success and failure read
            // differently in chat.
            String prefix = result.success() ? "§a[店长] " : "§c[店长] ";
            player.sendSystemMessage(Component.literal(prefix + result.message()));
        });
    }
}
