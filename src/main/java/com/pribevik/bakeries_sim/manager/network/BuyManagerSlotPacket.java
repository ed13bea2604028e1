/*
 * Carries a branch id from client to server and, on the server thread, sells the player one extra
 * manager-inventory slot for that branch. The handler finds the branch's ManagerEntry in the
 * player's store-manager attachment and refuses if the slot cap is reached. Otherwise it prices
 * the next slot by its ordinal and charges through EconomyService, and only after a successful
 * charge grows the entry and writes the attachment back.
 */
package com.pribevik.bakeries_sim.manager.network;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.economy.EconomyResult;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.manager.data.ManagerEntry;
import com.pribevik.bakeries_sim.manager.data.StoreManagerData;
import com.pribevik.bakeries_sim.manager.data.StoreManagerFormula;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** 客户端 → 服务端: 请求为指定分店购买 1 格背包格子。 */
public record BuyManagerSlotPacket(int branchId) implements CustomPacketPayload {

    public static final Type<BuyManagerSlotPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", "buy_manager_slot"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BuyManagerSlotPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, BuyManagerSlotPacket::branchId,
                    BuyManagerSlotPacket::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(BuyManagerSlotPacket p, IPayloadContext ctx) {
        // Work is queued onto the main server thread because it reads and mutates player
        // attachments and calls the economy service.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            StoreManagerData data = sp.getData(ModDataAttachments.STORE_MANAGER.get());
            Optional<ManagerEntry> opt = data.byBranch(p.branchId());
            if (opt.isEmpty()) {
                sp.sendSystemMessage(Component.literal("§c[店长背包] 分店编号错误, 请重新打开界面"));
                return;
            }
            ManagerEntry e = opt.get();
            // The cap is checked before pricing, so no payment is attempted for a slot that cannot
            // be added.
            if (e.totalSlots() >= StoreManagerFormula.MAX_TOTAL_SLOTS) {
                sp.sendSystemMessage(Component.literal("§c[店长背包] 已到上限 108 格"));
                return;
            }
            // Price is keyed by the ordinal of the slot being bought: with 27 slots owned, nth is
            // 28 and buyPrice(28) is charged.
            int nth = e.totalSlots() + 1;
            long price = StoreManagerFormula.buyPrice(nth);
            EconomyResult r = EconomyService.tryPay(sp, price);
            // A failed payment changes nothing; the economy service's message is shown after the
            // required price in the chat reply.
            if (!r.success()) {
                sp.sendSystemMessage(Component.literal(
                        String.format("§c[店长背包] 金币不足 (需 %d, %s)", price, r.message())));
                return;
            }
            // The entry is mutated in place inside data, and the whole object is set back on the
            // attachment only after the charge succeeded.
            e.purchaseOneSlot();
            sp.setData(ModDataAttachments.STORE_MANAGER.get(), data);
            sp.sendSystemMessage(Component.literal(
                    String.format("§a[店长背包] 购买第 %d 格成功 (花费 %d 金, 余额 %d)",
                            nth, price, r.balanceAfter())));
            BakeriesSimulation.LOGGER.info("[BuyManagerSlot] player={} branchId={} nth={} price={} balanceAfter={}",
                    sp.getName().getString(), p.branchId(), nth, price, r.balanceAfter());
        });
    }
}
