/*
 * Carries the top wealth entries, the receiving player's own rank and that player's balance from
 * server to client. STREAM_CODEC hands off to write and read, which must agree on one field order:
 * rank, balance, entry count, then UUID, name and balance for each entry. On arrival, handle
 * queues work on the payload context and passes the packet to whichever handler was last stored by
 * setClientHandler. That static field is the only state shared between handler registration and
 * packet handling, and a packet that arrives while no handler is set is dropped.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.economy.ranking.WealthRankingService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 服务端 → 客户端：推送富豪榜 Top N 与玩家自己的名次/余额。
 * 所有字段均为原始类型 / UUID / String / Record，零 NBT 依赖。
 *
 * <p>客户端处理通过注入接口 {@link ClientWealthRankingHandler} 完成，避免直接引用客户端类。
 */
public record WealthRankingPacket(List<WealthRankingService.WealthEntry> topEntries,
                                  int myRank,
                                  long myBalance) implements CustomPacketPayload {

    /**
     * The payload is identified on the wire by the id bakeries_sim:wealth_ranking, which type()
     * returns for every instance.
     */
    public static final Type<WealthRankingPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", "wealth_ranking"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WealthRankingPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // ─── 客户端注入接口 ─────────────────────────────────────────────────────────

    /**
     * 客户端侧注入接口；避免 common 代码直接引用 client-only class。
     */
    public interface ClientWealthRankingHandler {
        void onRanking(WealthRankingPacket packet);
    }

    /**
     * Volatile so that a handler set or cleared on one thread is seen by the thread that runs the
     * queued work in handle.
     */
    private static volatile ClientWealthRankingHandler CLIENT_HANDLER = null;

    /**
     * 注册客户端处理器。
     */
    public static void setClientHandler(ClientWealthRankingHandler handler) {
        CLIENT_HANDLER = handler;
    }

    /** 清除客户端处理器。 */
    public static void clearClientHandler() {
        CLIENT_HANDLER = null;
    }

    // ─── 处理逻辑 ───────────────────────────────────────────────────────────────

    public static void handle(WealthRankingPacket packet, IPayloadContext context) {
        // Work is queued on the context instead of running inline on the network thread.
        context.enqueueWork(() -> {
            // Reading the field once into a local means the null check and the call use the same
            // handler, even if clearClientHandler runs in between.
            ClientWealthRankingHandler handler = CLIENT_HANDLER;
            if (handler != null) {
                handler.onRanking(packet);
            }
        });
    }

    // ─── 编解码 ─────────────────────────────────────────────────────────────────

    private static void write(RegistryFriendlyByteBuf buf, WealthRankingPacket p) {
        // Must mirror the read order in read exactly; reordering either side corrupts every field
        // after the change.
        buf.writeVarInt(p.myRank());
        buf.writeVarLong(p.myBalance());
        List<WealthRankingService.WealthEntry> top = p.topEntries();
        buf.writeVarInt(top.size());
        for (WealthRankingService.WealthEntry e : top) {
            buf.writeUUID(e.playerUuid());
            // writeUtf rejects names longer than 64 characters, and read uses the same 64 limit.
            buf.writeUtf(e.playerName(), 64);
            buf.writeVarLong(e.balance());
        }
    }

    private static WealthRankingPacket read(RegistryFriendlyByteBuf buf) {
        int myRank = buf.readVarInt();
        long myBalance = buf.readVarLong();
        int n = buf.readVarInt();
        // The count sent by write sizes the list, and entries are appended in the order they were
        // sent, so ranking order survives the trip.
        List<WealthRankingService.WealthEntry> top = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            UUID uuid = buf.readUUID();
            String name = buf.readUtf(64);
            long balance = buf.readVarLong();
            top.add(new WealthRankingService.WealthEntry(uuid, name, balance));
        }
        return new WealthRankingPacket(top, myRank, myBalance);
    }
}
