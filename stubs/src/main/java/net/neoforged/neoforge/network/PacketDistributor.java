// Stand-in for NeoForge (net.neoforged.neoforge), not its code: written from bakeries_sim's calls.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Sends payloads from the server half to players' client halves. */
public final class PacketDistributor {
    /** Players within this distance of an entity "track" it. */
    private static final double TRACKING_RANGE = 128.0;

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToClient(player, payload);
        for (CustomPacketPayload p : payloads) NetworkRegistry.sendToClient(player, p);
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sendTracking(entity, false, payload, payloads);
    }

    private static void sendTracking(Entity entity, boolean self, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        for (Player p : level.players()) {
            if (!(p instanceof ServerPlayer sp)) continue;
            // Tracking is a fixed 128-block radius here, whereas NeoForge sends to the players the
            // server's chunk map tracks the entity for.
            if (sp == entity ? !self : sp.distanceToSqr(entity) > TRACKING_RANGE * TRACKING_RANGE) continue;
            sendToPlayer(sp, payload, payloads);
        }
    }
}
