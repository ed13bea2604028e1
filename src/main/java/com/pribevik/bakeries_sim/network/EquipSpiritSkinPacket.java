/*
 * Equips an owned bread-spirit skin when the client asks for one by id. On the server thread it
 * resolves the id against the SWEET_DOUGH skin library and checks the player's ownership
 * attachment. It then records the equipped skin there and, when spirit data exists, applies the
 * skin to the live spirit entity and to the stored spirit data. Every outcome, failure or success,
 * is reported in chat.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkinLibrary;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkinOwnership;
import com.pribevik.bakeries_sim.spirit.data.SpiritType;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;
import com.pribevik.bakeries_sim.spirit.service.SpiritService;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record EquipSpiritSkinPacket(String skinId) implements CustomPacketPayload {

    public static final Type<EquipSpiritSkinPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", "equip_spirit_skin")
    );

    /**
     * The payload is a single UTF-8 string holding the skin id.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EquipSpiritSkinPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, EquipSpiritSkinPacket::skinId,
                    EquipSpiritSkinPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(EquipSpiritSkinPacket packet, IPayloadContext context) {
        // Runs on the server thread; a context player that is not a ServerPlayer makes the request
        // do nothing.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer player)) return;

            String requestedId = packet.skinId();
            // Only the SWEET_DOUGH spirit type is searched, so ids from other types count as
            // unknown here.
            SpiritSkinLibrary.SkinEntry entry = SpiritSkinLibrary.find(SpiritType.SWEET_DOUGH, requestedId);
            if (entry == null) {
                player.sendSystemMessage(Component.literal("§c[皮肤中心] 未知皮肤: " + requestedId));
                return;
            }

            // 校验玩家已拥有
            SpiritSkinOwnership own = player.getData(ModDataAttachments.SPIRIT_SKIN_OWNERSHIP);
            if (!own.isOwned(requestedId)) {
                player.sendSystemMessage(Component.literal("§c[皮肤中心] 你还未获得该皮肤: " + entry.displayName()));
                return;
            }

            // 装备
            own.setEquipped(requestedId);
            // The ownership object is written back through setData after setEquipped changes it.
            player.setData(ModDataAttachments.SPIRIT_SKIN_OWNERSHIP, own);

            // 实体同步（真身如果在场就立刻换）
            SpiritPlayerData spiritData = player.getData(ModDataAttachments.spiritDataType());
            if (spiritData != null) {
                // If the spirit entity is not found, only the stored skin id changes, and the
                // entity takes it up whenever that data is used later.
                BreadSpiritEntity ent = SpiritService.findSpirit(player, spiritData);
                if (ent != null) {
                    ent.setSpiritSkin(requestedId);
                }
                spiritData.setSkinId(requestedId);
            }

            player.sendSystemMessage(Component.literal("§a[皮肤中心] 已装备: " + entry.displayName()));
        });
    }
}
