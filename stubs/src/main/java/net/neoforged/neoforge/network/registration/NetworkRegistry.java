// Stand-in for NeoForge (net.neoforged.neoforge), not its code: written from bakeries_sim's calls.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;

/**
 * The payloads registered through RegisterPayloadHandlersEvent, and their delivery in one process:
 * a payload is written with its codec into a RegistryFriendlyByteBuf, read back, and the decoded copy travels
 * as on a connection to the handler of the other half: to the server, handled on its next tick (as the sender's
 * ServerPlayer); to a player, handled on the next client tick at which the client half follows him (as the
 * LocalPlayer of Minecraft.getInstance()).
 */
public final class NetworkRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkRegistry.class);
    private static final Map<Identifier, Entry<?>> PAYLOADS = new ConcurrentHashMap<>();
    /** Payloads sent to each player's client half, not yet handled there. */
    private static final Map<UUID, Queue<Runnable>> TO_CLIENTS = new ConcurrentHashMap<>();
    private static final Queue<Runnable> CLIENT_WORK = new ConcurrentLinkedQueue<>();

    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> toServer, IPayloadHandler<T> toClient) {
    }

    static {
        AttachmentHolder.SYNC_TARGETS = NetworkRegistry::clientCopyOf;
    }

    private NetworkRegistry() {
    }

    /** Makes sure the class is initialized (attachment sync to the client copy is switched on then). */
    public static void init() {
    }

    static synchronized <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> toServer, IPayloadHandler<T> toClient) {
        @SuppressWarnings("unchecked")
        Entry<T> old = (Entry<T>) PAYLOADS.get(type.id());
        if (old != null && ((toServer != null && old.toServer() != null) || (toClient != null && old.toClient() != null))) {
            throw new IllegalArgumentException("Payload " + type.id() + " is already registered for that direction");
        }
        PAYLOADS.put(type.id(), new Entry<>(codec,
                toServer != null ? toServer : old == null ? null : old.toServer(),
                toClient != null ? toClient : old == null ? null : old.toClient()));
    }

    /** The client copy (LocalPlayer) of a server player, if that player is the local one. */
    public static AttachmentHolder clientCopyOf(AttachmentHolder holder) {
        if (!(holder instanceof ServerPlayer sp)) return null;
        LocalPlayer local = Minecraft.getInstance().player;
        return local != null && local.getUUID().equals(sp.getUUID()) ? local : null;
    }

    /**
     * Server half to one player's client half: kept for that player, in order, and handled on the first client tick
     * at which the client half follows him (see {@link #standinDeliverToClient()}).
     */
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        Entry<CustomPacketPayload> entry = entry(payload);
        CustomPacketPayload copy = passThroughCodec(entry, payload, RegistryAccess.BUILT_IN);
        TO_CLIENTS.computeIfAbsent(player.getUUID(), uuid -> new ConcurrentLinkedQueue<>()).add(() -> {
            if (entry.toClient() == null) throw new IllegalStateException("Payload " + payload.type().id() + " has no client-side handler");
            handle(entry.toClient(), copy, new Context(Minecraft.getInstance().player, PacketFlow.CLIENTBOUND, player));
        });
    }

    /** The client half's tick: handles what reached its local player since, in order, each with the work it queued. */
    public static void standinDeliverToClient() {
        LocalPlayer local = Minecraft.getInstance().player;
        Queue<Runnable> inbox = local == null ? null : TO_CLIENTS.get(local.getUUID());
        Runnable next;
        while (inbox != null && (next = inbox.poll()) != null) {
            next.run();
            while ((next = CLIENT_WORK.poll()) != null) next.run();
        }
    }

    /** Client half to the server half (as the local player): handled on the server's next tick. */
    public static void sendToServer(CustomPacketPayload payload) {
        Entry<CustomPacketPayload> entry = entry(payload);
        LocalPlayer local = Minecraft.getInstance().player;
        if (local == null) {
            LOGGER.warn("Payload {} sent to the server with no local player", payload.type().id());
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer current = server == null ? null : server.getPlayerList().getPlayer(local.getUUID());
        ServerPlayer sender = current != null ? current : local.standinServerPlayer();
        CustomPacketPayload copy = passThroughCodec(entry, payload, RegistryAccess.BUILT_IN);
        if (entry.toServer() == null) throw new IllegalStateException("Payload " + payload.type().id() + " has no server-side handler");
        onServer(sender, () -> handle(entry.toServer(), copy, new Context(sender, PacketFlow.SERVERBOUND, sender)));
    }

    private static void onServer(ServerPlayer player, Runnable task) {
        player.getServer().schedule(new TickTask(player.getServer().getTickCount(), task));
    }

    @SuppressWarnings("unchecked")
    private static Entry<CustomPacketPayload> entry(CustomPacketPayload payload) {
        Entry<CustomPacketPayload> entry = (Entry<CustomPacketPayload>) PAYLOADS.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        return entry;
    }

    @SuppressWarnings("unchecked")
    private static CustomPacketPayload passThroughCodec(Entry<CustomPacketPayload> entry, CustomPacketPayload payload, RegistryAccess access) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access == null ? RegistryAccess.BUILT_IN : access);
        try {
            StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) entry.codec();
            codec.encode(buf, payload);
            CustomPacketPayload copy = codec.decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " unread bytes");
            }
            return copy;
        } finally {
            buf.release();
        }
    }

    private static void handle(IPayloadHandler<CustomPacketPayload> handler, CustomPacketPayload payload, Context context) {
        try {
            handler.handle(payload, context);
        } catch (RuntimeException e) {
            LOGGER.error("Payload {} handler failed ({})", payload.type().id(), context.flow(), e);
        }
    }

    /** Handler context: the player of the receiving side; the server player is where replies go. */
    private record Context(Player player, PacketFlow flow, ServerPlayer serverPlayer) implements IPayloadContext {
        @Override
        public void reply(CustomPacketPayload payload) {
            if (flow == PacketFlow.SERVERBOUND) sendToClient(serverPlayer, payload);
            else sendToServer(payload);
        }

        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            return enqueueWork(() -> {
                task.run();
                return null;
            });
        }

        /** The work runs on the receiving side's tick, after the handler. */
        @Override
        public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
            CompletableFuture<T> done = new CompletableFuture<>();
            Runnable work = () -> {
                try {
                    done.complete(task.get());
                } catch (RuntimeException e) {
                    LOGGER.error("Payload work failed", e);
                    done.completeExceptionally(e);
                }
            };
            if (flow == PacketFlow.SERVERBOUND) onServer(serverPlayer, work);
            else CLIENT_WORK.add(work);
            return done;
        }
    }
}
