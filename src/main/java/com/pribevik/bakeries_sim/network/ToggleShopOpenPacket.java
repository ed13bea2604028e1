/*
 * Carries a client request to switch the shop tied to a cash register between open and closed.
 * Only the register's block position goes over the wire. On the server, handle first checks that
 * the sender is a server player in a ServerLevel. It then asks ShopBindingService for the
 * register's owner and goes on only if the owner is the sender. toggleShopOpen returns the new
 * state, and that value picks the chat message the player gets back.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.shop.ShopBindingService;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ToggleShopOpenPacket(BlockPos cashRegisterPos) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ToggleShopOpenPacket> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", "toggle_shop_open")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleShopOpenPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> write(buffer, packet),
            buffer -> read(buffer)
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * This is a convenience factory that only wraps the constructor.
     */
    public static ToggleShopOpenPacket of(BlockPos cashRegisterPos) {
        return new ToggleShopOpenPacket(cashRegisterPos);
    }

    public static void handle(ToggleShopOpenPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // If the sender is not a server player, or the player's level is not a ServerLevel,
            // the request is ignored with no message.
            if (!(context.player() instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) {
                return;
            }
            Optional<UUID> owner = ShopBindingService.cashRegisterOwner(level, packet.cashRegisterPos());
            // A register with no owner and one owned by someone else get the same refusal, and the
            // toggle is never reached.
            if (owner.isEmpty() || !owner.get().equals(player.getUUID())) {
                player.sendSystemMessage(Component.literal("§c[营业] 这台收银电脑不属于你, 无法开关营业。"));
                return;
            }
            // toggleShopOpen both flips the state and returns it, so true here means the shop has
            // just opened.
            boolean nowOpen = ShopBindingService.toggleShopOpen(level, packet.cashRegisterPos());
            if (nowOpen) {
                player.sendSystemMessage(Component.literal("§a[营业] 店铺已开门营业, 开始刷新顾客。"));
            } else {
                // The closed message is gray twice over, once from its section-sign color code and
                // once from the GRAY style applied on top.
                player.sendSystemMessage(Component.literal("§7[营业] 店铺已打烊, 停止刷新顾客。")
                        .withStyle(s -> s.applyFormat(ChatFormatting.GRAY)));
            }
        });
    }

    /**
     * readBlockPos must mirror writeBlockPos below, which encodes the position as a single packed
     * long.
     */
    private static ToggleShopOpenPacket read(RegistryFriendlyByteBuf buffer) {
        return new ToggleShopOpenPacket(buffer.readBlockPos());
    }

    private static void write(RegistryFriendlyByteBuf buffer, ToggleShopOpenPacket packet) {
        buffer.writeBlockPos(packet.cashRegisterPos());
    }
}
