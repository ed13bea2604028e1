/*
 * Client-to-server request to buy from one slot of a rack at a block position. The payload holds
 * only the position and the slot index. handle passes both straight to RackPurchaseService.buyOne
 * on the server thread, and buyOne decides what is bought and for how much.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.shop.RackPurchaseService;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record BuyRackSlotPacket(BlockPos pos, int slot) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BuyRackSlotPacket> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", "buy_rack_slot")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, BuyRackSlotPacket> STREAM_CODEC = StreamCodec.of(
            BuyRackSlotPacket::write,
            BuyRackSlotPacket::read
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static BuyRackSlotPacket of(BlockPos pos, int slot) {
        return new BuyRackSlotPacket(pos, slot);
    }

    public static void handle(BuyRackSlotPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The call only happens when the sender is a server player in a server level. The slot
            // is forwarded exactly as received, with no range check here.
            if (context.player() instanceof ServerPlayer buyer && buyer.level() instanceof ServerLevel level) {
                RackPurchaseService.buyOne(level, buyer, packet.pos(), packet.slot());
            }
        });
    }

    /**
     * read must consume the fields in the same order write emits them: the block position first,
     * then the slot as a VarInt.
     */
    private static BuyRackSlotPacket read(RegistryFriendlyByteBuf buffer) {
        return new BuyRackSlotPacket(buffer.readBlockPos(), buffer.readVarInt());
    }

    private static void write(RegistryFriendlyByteBuf buffer, BuyRackSlotPacket packet) {
        buffer.writeBlockPos(packet.pos());
        buffer.writeVarInt(packet.slot());
    }
}
