/*
 * Toggles whether the player's baker title is shown above their head, then returns them to the
 * overview page of the cash register computer. The server saves the setting through
 * BakerLevelProvider and confirms it in chat before any check on the register, so the setting is
 * kept even when the menu cannot be reopened. The register position sent by the client is used
 * only to reopen the menu.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.baker.BakerLevelProvider;
import com.pribevik.bakeries_sim.menu.BakeriesCashRegisterMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 客户端切换玩家头顶烘焙师称号显示/隐藏时发送到服务端。
 * 服务端保存状态，同时重新打开收银电脑 Menu 回到经营总览。
 */
public record SetBakerTitleVisiblePacket(BlockPos cashRegisterPos, boolean visible) implements CustomPacketPayload {

    public static final Type<SetBakerTitleVisiblePacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("bakeries_sim", "set_baker_title_visible"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SetBakerTitleVisiblePacket> STREAM_CODEC =
            StreamCodec.of(SetBakerTitleVisiblePacket::write, SetBakerTitleVisiblePacket::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static SetBakerTitleVisiblePacket of(BlockPos cashRegisterPos, boolean visible) {
        return new SetBakerTitleVisiblePacket(cashRegisterPos, visible);
    }

    public static void handle(SetBakerTitleVisiblePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (!(player instanceof ServerPlayer sp)) return;

            BakerLevelProvider.setTitleVisible(sp, packet.visible());
            sp.sendSystemMessage(Component.literal(packet.visible()
                    ? "[烘焙师] 已显示头顶称号。"
                    : "[烘焙师] 已隐藏头顶称号。"));

            BlockPos pos = packet.cashRegisterPos();
            // The menu is reopened only if the register's position is loaded and the player is
            // within 4.0 blocks of it; otherwise the handler stops once the setting is saved.
            if (!sp.level().isLoaded(pos) || !sp.canInteractWithBlock(pos, 4.0)) return;

            // The "home" page is passed both to the server menu and to the client data writer, so
            // both sides open on the overview.
            sp.openMenu(new SimpleMenuProvider(
                    (id, inv, ignored) -> new BakeriesCashRegisterMenu(id, inv, packet.cashRegisterPos(), "home"),
                    Component.literal("收银电脑 · 经营总览")),
                    data -> BakeriesCashRegisterMenu.writeClientData(data, sp, packet.cashRegisterPos(), "home"));
        });
    }

    private static SetBakerTitleVisiblePacket read(RegistryFriendlyByteBuf buffer) {
        // Reads the position before the flag, in the same order write uses; if either side changed
        // the order, the packet would be misread.
        return new SetBakerTitleVisiblePacket(buffer.readBlockPos(), buffer.readBoolean());
    }

    private static void write(RegistryFriendlyByteBuf buffer, SetBakerTitleVisiblePacket packet) {
        buffer.writeBlockPos(packet.cashRegisterPos());
        buffer.writeBoolean(packet.visible());
    }
}
