/*
 * Carries a new spirit name from the client to the server. There it replaces customName in the
 * player's spirit attachment, is logged together with the old name, is confirmed in chat and is
 * echoed back as a SpiritStatsResponsePacket. Names are capped at 32 characters on both encode and
 * decode, and null becomes an empty string before sending.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C→S: 精灵改名提交。
 *
 * <p>服务端直接重设 customName 字段，并把最新精灵数据回传给客户端。</p>
 */
public record RenameSpiritPacket(String newName) implements CustomPacketPayload {

    public static final Type<RenameSpiritPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("bakeries_sim", "rename_spirit"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RenameSpiritPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> write(buf, p),
                    buf -> read(buf)
            );

    /**
     * Factory that maps a null name to an empty one, so a packet built here never carries null.
     */
    public static RenameSpiritPacket of(String newName) {
        return new RenameSpiritPacket(newName == null ? "" : newName);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void write(RegistryFriendlyByteBuf buf, RenameSpiritPacket p) {
        // With the 32-character limit, writeUtf fails on longer names, and readUtf on the server
        // applies the same limit to what arrives.
        buf.writeUtf(p.newName() == null ? "" : p.newName(), 32);
    }

    private static RenameSpiritPacket read(RegistryFriendlyByteBuf buf) {
        return new RenameSpiritPacket(buf.readUtf(32));
    }

    public static void handle(RenameSpiritPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (!(player instanceof ServerPlayer sp)) {
                return;
            }
            // 直接在服务端重设 customName
            SpiritPlayerData data = sp.getData(ModDataAttachments.SPIRIT_DATA);
            String oldName = data.customName();
            data.setCustomName(packet.newName());
            // Stores the edited object back as the attachment value, so the rename is kept with
            // the player's data.
            sp.setData(ModDataAttachments.SPIRIT_DATA, data);
            BakeriesSimulation.LOGGER.info(
                    "[BakeriesSim] [v1.310.78.4] Player {} renamed spirit: '{}' -> '{}'",
                    sp.getName().getString(), oldName, data.customName());
            sp.sendSystemMessage(Component.literal(
                    "§a精灵改名成功: §f" + (data.customName().isEmpty() ? "面包小子" : data.customName())));
            // 回传最新数据给端
            context.reply(SpiritStatsResponsePacket.from(data));
        });
    }
}
