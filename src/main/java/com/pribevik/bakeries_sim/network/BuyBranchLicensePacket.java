/*
 * Handles the cash register's branch licence purchase button. The record carries only the register
 * position, which the codec writes as one BlockPos. On the main server thread the handler hands
 * the player to BranchLicenseService.buyOne and relays its message. On failure the message is
 * prefixed and the handler stops. On success it reopens the register menu on the "shop" tab.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.menu.BakeriesCashRegisterMenu;
import com.pribevik.bakeries_sim.shop.branch.BranchLicenseService;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 收银电脑「购买分店许可证」按钮。
 * 走 {@link BranchLicenseService#buyOne} 在服务端完成购买。
 * 成功后重开收银菜单刷新数字。
 */
public record BuyBranchLicensePacket(BlockPos cashRegisterPos) implements CustomPacketPayload {

    public static final Type<BuyBranchLicensePacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("bakeries_sim", "buy_branch_license"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BuyBranchLicensePacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> write(buf, msg),
                    buf -> read(buf)
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static BuyBranchLicensePacket of(BlockPos cashRegisterPos) {
        return new BuyBranchLicensePacket(cashRegisterPos);
    }

    /**
     * Unlike the baking insight purchase, this reopens the menu only on success, so a failed
     * purchase leaves the current screen as it is.
     */
    public static void handle(BuyBranchLicensePacket msg, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player playerEntity = context.player();
            if (!(playerEntity instanceof ServerPlayer player)) return;
            if (!(player.level() instanceof ServerLevel serverLevel)) return;

            // Only the player is passed, so the purchase does not depend on the register position.
            // That position is used only to reopen the menu.
            BranchLicenseService.BuyResult result = BranchLicenseService.buyOne(player);
            if (!result.success()) {
                player.sendSystemMessage(Component.literal("购买分店许可证失败：" + result.message()));
                return;
            }

            // On success the service's message is shown as returned, with no prefix.
            player.sendSystemMessage(Component.literal(result.message()));

            // 重开 cash register menu 让客户端同步新的数字
            player.openMenu(
                    new SimpleMenuProvider(
                            (id, inventory, p) -> new BakeriesCashRegisterMenu(id, inventory, msg.cashRegisterPos(), "shop"),
                            Component.literal("收银电脑 · 经营总览")
                    ),
                    buf -> BakeriesCashRegisterMenu.writeClientData(buf, player, msg.cashRegisterPos(), "shop")
            );
        });
    }

    /**
     * Mirrors write: a single BlockPos and nothing else.
     */
    private static BuyBranchLicensePacket read(RegistryFriendlyByteBuf buf) {
        return new BuyBranchLicensePacket(buf.readBlockPos());
    }

    private static void write(RegistryFriendlyByteBuf buf, BuyBranchLicensePacket msg) {
        buf.writeBlockPos(msg.cashRegisterPos());
    }
}
