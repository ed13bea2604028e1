// Stand-in for NeoForge (net.neoforged.neoforge), not its code: written from bakeries_sim's calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

/** What a payload handler gets: the receiving side's player, a way to run work and to answer. */
public interface IPayloadContext {
    /** The ServerPlayer who sent it (server half) or the local player (client half). */
    Player player();

    PacketFlow flow();

    /** Sends a payload back the other way. */
    void reply(CustomPacketPayload payload);

    /** Runs the work on the game thread (here: right away). */
    CompletableFuture<Void> enqueueWork(Runnable task);

    <T> CompletableFuture<T> enqueueWork(Supplier<T> task);
}
