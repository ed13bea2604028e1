/*
 * Serves the wealth leaderboard on request. The server first refreshes the requester's own entry,
 * then takes the top 50 entries, the requester's rank and the requester's balance from
 * WealthRankingService and EconomyService. It replies with one WealthRankingPacket. The request
 * carries no data, so the player being asked about comes from the connection and not from the
 * payload.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.economy.ranking.WealthRankingService;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S · 客户端请求财富榜数据。
 *
 * <p>服务端收到后调用 {@link WealthRankingService#update(ServerPlayer)}，然后从
 * {@link WealthRankingService#top} 取前 50 + 玩家排名 + 玩家余额，组装
 * {@link WealthRankingPacket} 回传给请求者。</p>
 */
public record QueryWealthRankingPacket() implements CustomPacketPayload {

    public static final Type<QueryWealthRankingPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath(
                    "bakeries_sim", "query_wealth_ranking"));

    public static final StreamCodec<RegistryFriendlyByteBuf, QueryWealthRankingPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> { /* 空 payload */ },
                    buf -> new QueryWealthRankingPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(QueryWealthRankingPacket p, IPayloadContext ctx) {
        // The queued task runs on the main server thread, so the ranking and balance reads happen
        // there.
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer sp)) return;

            // 刷新该玩家的财富榜数据
            WealthRankingService.update(sp);

            ServerLevel level = sp.level();
            // The update above must come first so that this list and the rank below see the
            // requester's latest balance; the cap of 50 bounds the size of the reply.
            List<WealthRankingService.WealthEntry> top = WealthRankingService.top(level, 50);
            int myRank = WealthRankingService.rankOf(level, sp.getUUID());
            long myBalance = EconomyService.getBalance(sp);

            BakeriesSimulation.LOGGER.info(
                    "[BakeriesSim] [WealthRanking] C2S received from player={}, topEntries={}, myRank={}, myBalance={}, replying S2C...",
                    sp.getName().getString(), top.size(), myRank, myBalance);

            // The reply goes back only to the requesting player's connection.
            ctx.reply(new WealthRankingPacket(top, myRank, myBalance));
        });
    }
}
