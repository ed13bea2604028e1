/*
 * Carries one leaderboard, either popularity or combat power, to the client: the top entries plus
 * the receiving player's own rank and score. The handler only forwards the decoded packet to
 * whichever client callback was registered through setClientHandler. Writing and reading follow
 * one fixed field order.
 */
package com.pribevik.bakeries_sim.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 通用排行榜包，由 Kind 区分人气榜与战力榜。
 */
public record GenericRankingPacket(
        Kind kind,
        List<Entry> topEntries,
        /** 本人在排行中的名次 */
        int myRank,
        /** 本人在排行中的分数 */
        long myScore
) implements CustomPacketPayload {

    public enum Kind {
        POPULARITY,
        COMBAT_POWER;

        /**
         * Any byte other than 1, including corrupt values, decodes as POPULARITY.
         */
        public static Kind fromByte(byte b) {
            return b == 1 ? COMBAT_POWER : POPULARITY;
        }

        public byte toByte() {
            return (byte) (this == COMBAT_POWER ? 1 : 0);
        }
    }

    public record Entry(UUID playerUuid, String playerName, long score) {}

    public static final Type<GenericRankingPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("bakeries_sim", "generic_ranking"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GenericRankingPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> write(buf, p),
                    buf -> read(buf)
            );

    // ── 客户端 handler 单例 ────────────────────────

    @FunctionalInterface
    public interface ClientGenericRankingHandler {
        void onRanking(GenericRankingPacket packet);
    }

    /**
     * volatile so that a handler set or cleared on one thread is seen by the thread that runs
     * handle.
     */
    private static volatile ClientGenericRankingHandler CLIENT_HANDLER = null;

    public static void setClientHandler(ClientGenericRankingHandler handler) { CLIENT_HANDLER = handler; }
    public static void clearClientHandler() { CLIENT_HANDLER = null; }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(GenericRankingPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The field is read once into a local so a concurrent clearClientHandler cannot null
            // it between the check and the call; with no handler set, the packet is dropped.
            ClientGenericRankingHandler h = CLIENT_HANDLER;
            if (h != null) h.onRanking(packet);
        });
    }

    /**
     * Wire order: kind byte, myRank, myScore, entry count, then UUID, name and score for each
     * entry. read must consume the same order.
     */
    private static void write(RegistryFriendlyByteBuf buf, GenericRankingPacket p) {
        buf.writeByte(p.kind().toByte());
        buf.writeVarInt(p.myRank());
        buf.writeVarLong(p.myScore());
        buf.writeVarInt(p.topEntries().size());
        for (Entry e : p.topEntries()) {
            buf.writeUUID(e.playerUuid());
            // The name length cap of 64 is used on both the write and read side and must stay
            // equal.
            buf.writeUtf(e.playerName(), 64);
            buf.writeVarLong(e.score());
        }
    }

    private static GenericRankingPacket read(RegistryFriendlyByteBuf buf) {
        Kind kind = Kind.fromByte(buf.readByte());
        int myRank = buf.readVarInt();
        long myScore = buf.readVarLong();
        int n = buf.readVarInt();
        // The count read from the buffer is used directly as the list's initial capacity.
        List<Entry> top = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            UUID uuid = buf.readUUID();
            String name = buf.readUtf(64);
            long score = buf.readVarLong();
            top.add(new Entry(uuid, name, score));
        }
        return new GenericRankingPacket(kind, top, myRank, myScore);
    }
}
