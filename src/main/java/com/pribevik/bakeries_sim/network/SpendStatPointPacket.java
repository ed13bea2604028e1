/*
 * Sends a request from a client to spend one stat point on the named spirit stat. The server
 * parses the id into a SpiritStats.Stat and calls spendPoint on the player's SPIRIT_DATA
 * attachment. It logs whether that worked and replies with a SpiritStatsResponsePacket built from
 * the current data.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.stats.SpiritStats;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S<br>
 * 玩家给某个属性加点 → 把 statId 发回服务端。<br>
 *
 * <p><b>服务端逻辑</b>：
 * <ol>
 *   <li>读 SpiritPlayerData，调用 {@link SpiritPlayerData#spendPoint(SpiritStats.Stat)}</li>
 *   <li>回传 {@link SpiritStatsResponsePacket} 做就地更新</li>
 * </ol>
 */
public record SpendStatPointPacket(String statId) implements CustomPacketPayload {

    public static final Type<SpendStatPointPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", "spend_stat_point"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SpendStatPointPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> SpendStatPointPacket.write(buf, p),
            buf -> SpendStatPointPacket.read(buf)
    );

    /**
     * The id is the enum constant's name(), which the server turns back into a stat with
     * SpiritStats.Stat.parse.
     */
    public static SpendStatPointPacket of(SpiritStats.Stat stat) { return new SpendStatPointPacket(stat.name()); }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Ids are capped at 16 characters on both write and read, so a stat name longer than that
     * cannot be sent.
     */
    private static void write(RegistryFriendlyByteBuf buf, SpendStatPointPacket p) { buf.writeUtf(p.statId(), 16); }
    private static SpendStatPointPacket read(RegistryFriendlyByteBuf buf) { return new SpendStatPointPacket(buf.readUtf(16)); }

    /**
     * Runs on the server main thread and does nothing unless the sender is a ServerPlayer.
     */
    public static void handle(SpendStatPointPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            SpiritStats.Stat stat = SpiritStats.Stat.parse(packet.statId());
            SpiritPlayerData data = player.getData(ModDataAttachments.SPIRIT_DATA);
            // spendPoint returning false only changes which log line is written; the handler goes
            // on to send the reply in both cases.
            boolean ok = data.spendPoint(stat);
            if (ok) {
                BakeriesSimulation.LOGGER.info(
                        "[BakeriesSim] [v1.310.18] Player {} spent 1 point on {} (remaining={})",
                        player.getName().getString(), stat.name(), data.availablePoints());
            } else {
                BakeriesSimulation.LOGGER.warn(
                        "[BakeriesSim] [v1.310.18] Player {} failed to spend point on {} (no points?)",
                        player.getName().getString(), stat.name());
            }
            // 回传最新数据
            context.reply(SpiritStatsResponsePacket.from(data));
        });
    }
}
