/*
 * Answers a client's request for one ranking board. For popularity, the handler first scans racks
 * around the player, registers their cash registers with FurnitureCounterTicker and then runs
 * PopularityRankingService.refreshAll. For combat power, it updates only from the requesting
 * player. It then reads the top 50 of that board from RankingSavedData and works out the
 * requester's own rank and score. Finally it replies with a GenericRankingPacket.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.economy.ranking.CombatPowerRankingService;
import com.pribevik.bakeries_sim.economy.ranking.PopularityRankingService;
import com.pribevik.bakeries_sim.economy.ranking.RankingSavedData;
import com.pribevik.bakeries_sim.shop.ShopBindingData;
import com.pribevik.bakeries_sim.shop.ShopContainerProfiles;
import com.pribevik.bakeries_sim.shop.growth.FurnitureCounterTicker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 客户端请求通用排行榜数据（C2S）。
 *
 * <p><b>流程</b>：
 * <ol>
 *   <li>客户端发送本包，携带排行类型（kind）</li>
 *   <li>服务端刷新对应榜单，并从 {@link RankingSavedData} 取对应榜的前 50 名</li>
 *   <li>服务端 reply 一个 {@link GenericRankingPacket} 给该客户端</li>
 * </ol>
 *
 * <p>新增榜类型时需：扩展 {@link GenericRankingPacket.Kind} 枚举 + 在
 * {@link #handle} 分支加一个 case → 调对应更新服务。
 */
public record QueryGenericRankingPacket(byte kindByte) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<QueryGenericRankingPacket> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("bakeries_sim", "query_generic_ranking"));

    /**
     * The kind travels as one raw byte and is mapped to Kind only inside handle.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QueryGenericRankingPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeByte(p.kindByte()),
                    buf -> new QueryGenericRankingPacket(buf.readByte())
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(QueryGenericRankingPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                ServerLevel level = player.level();
                // Kind.fromByte turns the raw byte into the board kind that every later switch
                // uses.
                GenericRankingPacket.Kind kind = GenericRankingPacket.Kind.fromByte(packet.kindByte());

                // 按 kind 先刷新对应榜单数据。
                // POPULARITY：先扫描玩家周边商架注册收银机 → 再 refreshAll 计算。
                switch (kind) {
                    case POPULARITY -> {
                        // The scan runs before refreshAll, so registers found here are already
                        // registered when the board is recomputed.
                        int registered = scanNearbyRacksAndRegister(player, level);
                        // This shop count is taken after the scan but before the refresh, and only
                        // feeds the log line.
                        int shopsBefore = com.pribevik.bakeries_sim.shop.growth.FurnitureCounterTicker.knownShopsSnapshot().size();
                        PopularityRankingService.refreshAll(level);
                        // 诊断：扫描注册了多少收银机 + refresh 之前已知的商店数
                        com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.info(
                                "[BakeriesSim] [Ranking诊断] scan registered={} KNOWN_SHOPS={} refreshAll done",
                                registered, shopsBefore);
                    }
                    // Only the requesting player is passed to the combat power update.
                    case COMBAT_POWER -> CombatPowerRankingService.update(player);
                    default -> {}
                }
                RankingSavedData saved = RankingSavedData.get(level);
                List<RankingSavedData.Entry> snapshots = switch (kind) {
                    case POPULARITY -> saved.topByPopularity(50);
                    case COMBAT_POWER -> saved.topByCombatPower(50);
                };

                // 转换为网络包数据 + 顺手查本玩家的 rank/score
                List<GenericRankingPacket.Entry> top = new ArrayList<>(snapshots.size());
                // A myRank of 0 means the player is not in the returned list; real ranks start at
                // 1.
                int myRank = 0;
                long myScore = 0L;
                int rank = 0;
                // Rank follows list order, so the first entry gets 1 and the 50th gets 50.
                for (RankingSavedData.Entry s : snapshots) {
                    rank++;
                    long score = scoreOf(s, kind);
                    top.add(new GenericRankingPacket.Entry(s.playerUuid(), s.playerName(), score));
                    // The requester is matched by UUID rather than by name.
                    if (s.playerUuid().equals(player.getUUID())) {
                        myRank = rank;
                        myScore = score;
                    }
                }
                // 如果本玩家不在前 50，单独查一次
                if (myRank == 0) {
                    RankingSavedData.Entry me = saved.get(player.getUUID()).orElse(null);
                    if (me != null) {
                        myScore = scoreOf(me, kind);
                    }
                }

                BakeriesSimulation.LOGGER.info(
                        "[BakeriesSim] [GenericRanking] C2S kind={} player={} top={} myRank={} myScore={}",
                        kind, player.getName().getString(), top.size(), myRank, myScore);

                // The reply goes only to the player who asked.
                context.reply(new GenericRankingPacket(kind, top, myRank, myScore));
            }
        });
    }

    /** 根据 kind 从 Entry 中取对应分数。扩展新榜时同步加分支。 */
    private static long scoreOf(RankingSavedData.Entry s, GenericRankingPacket.Kind kind) {
        // Each kind maps to its own stored score field; the two cases cover both kinds used above.
        return switch (kind) {
            case POPULARITY -> s.popularity();
            case COMBAT_POWER -> s.combatPower();
        };
    }

    /**
     * 范围扫描玩家周边的商架，把其绑定的收银机注册到 {@link FurnitureCounterTicker}。
     *
     * <h3>算法</h3>
     * 以玩家当前位置为原点，水平 ±48 / 垂直 ±8 的范围内扫描所有方块实体；命中
     * {@link ShopContainerProfiles#isSellableContainer(net.minecraft.world.level.block.Block)}
     * 且 {@link ShopBindingData} 带有 owner 和收银机位置的方块，重建收银机位置并
     * {@link FurnitureCounterTicker#registerShop 注册}。同一收银机在本次扫描中只注册一次。
     *
     * @return 本次扫描注册的不同收银机数量（用于日志诊断）
     */
    private static int scanNearbyRacksAndRegister(ServerPlayer player, ServerLevel level) {
        // With a horizontal radius of 48 and a vertical range of ±8, the box is 97×17×97 = 159,953
        // positions checked per request.
        int radius = 48; // 水平扫描半径
        // Holds cash register positions; add returns false for one already registered in this
        // scan.
        Set<BlockPos> registered = new HashSet<>();
        // 诊断计数器：扫描到的潜在商架总数 / 带 ownerUuid / 已绑定收银机
        java.util.Set<BlockPos> racksSeen = new java.util.HashSet<>();
        int rackWithBinding = 0;
        int rackWithCashRegister = 0;

        BlockPos pp = player.blockPosition();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -8; dy <= 8; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos p = pp.offset(dx, dy, dz);
                    BlockEntity be = level.getBlockEntity(p);
                    // Positions with no block entity are skipped before the block state is looked
                    // up.
                    if (be == null) continue;
                    if (!ShopContainerProfiles.isSellableContainer(level.getBlockState(p).getBlock())) {
                        continue;
                    }
                    racksSeen.add(p.immutable());
                    ShopBindingData sd = be.getData(ModDataAttachments.SHOP_BINDING);
                    // Racks without binding data or without an owner are skipped.
                    if (sd == null || sd.ownerUuid() == null) continue;
                    rackWithBinding++;
                    if (!sd.hasCashRegister()) continue;
                    rackWithCashRegister++;
                    // The register position is rebuilt from the coordinates stored in the rack's
                    // binding.
                    BlockPos cash = new BlockPos(sd.cashX(), sd.cashY(), sd.cashZ());
                    // 多个商架可能共用同一台收银机，这里只注册一次
                    if (registered.add(cash)) {
                        FurnitureCounterTicker.registerShop(level, cash);
                    }
                }
            }
        }
        // 诊断：扫描结果分级记录
        com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.info(
                "[BakeriesSim] [Ranking诊断] scan: racksSeen={} withBinding={} withCashRegister={} shopsRegistered={}",
                racksSeen.size(), rackWithBinding, rackWithCashRegister, registered.size());
        // Returns the number of distinct registers, not the number of racks.
        return registered.size();
    }
}
