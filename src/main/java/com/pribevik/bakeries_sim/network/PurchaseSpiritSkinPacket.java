/*
 * Handles a client request to unlock a spirit skin, running on the server thread. It looks the id
 * up in the SWEET_DOUGH skin library and rejects unknown or already-owned skins with a chat
 * message. Otherwise it unlocks the skin at no cost when the listed price is zero or below, or
 * only after a successful EconomyService payment. The ownership attachment is read once, changed
 * in place and written back with setData on each success path, so every failure path leaves
 * ownership untouched.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.economy.EconomyResult;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkinLibrary;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkinOwnership;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkinPrices;
import com.pribevik.bakeries_sim.spirit.data.SpiritType;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S：购买（或免费解锁）一个释灵皮肤。
 *
 * <p><b>业务流程：</b>
 * <pre>
 *   1. 在 SWEET_DOUGH 类型的皮肤库中查找 skinId，找不到则提示"未知皮肤"
 *   2. 若 SpiritSkinOwnership.isOwned(skinId) → 提示"已拥有"，终止
 *   3. 查询 priceOf(skinId)：
 *      - <=0 → 免费解锁（addOwned）
 *      - >0 → EconomyService.tryPay 扣费
 *   4. 写回 SPIRIT_SKIN_OWNERSHIP，sendSystemMessage 反馈结果
 * </pre>
 */
public record PurchaseSpiritSkinPacket(String skinId) implements CustomPacketPayload {

    /**
     * Payload type id in the bakeries_sim namespace; type() returns this same instance.
     */
    public static final CustomPacketPayload.Type<PurchaseSpiritSkinPacket> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(
                    "bakeries_sim", "purchase_spirit_skin"));

    /**
     * The wire format is only the skin id as a UTF-8 string, and the record constructor rebuilds
     * the packet from it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PurchaseSpiritSkinPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, PurchaseSpiritSkinPacket::skinId,
                    PurchaseSpiritSkinPacket::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * 处理流程：
     * <ol>
     *   <li>skinId 合法性：在 SWEET_DOUGH 皮肤库中查找 SkinEntry</li>
     *   <li>已拥有 → 提示并返回</li>
     *   <li>价格校验 → 0 免费解锁 / >0 扣费</li>
     *   <li>写回附件 + 反馈消息</li>
     * </ol>
     */
    public static void handle(PurchaseSpiritSkinPacket packet, IPayloadContext context) {
        // The work is queued instead of running inline so that player data and chat messages are
        // handled on the main thread rather than the network thread.
        context.enqueueWork(() -> {
            // Only server-side players are served; any other sender ends the request without a
            // reply.
            if (!(context.player() instanceof ServerPlayer player)) return;

            String skinId = packet.skinId();

            // ── 1. 校验 skinId 合法性 ──
            // 当前固定按 SWEET_DOUGH 类型查找皮肤。
            SpiritSkinLibrary.SkinEntry entry = SpiritSkinLibrary.find(SpiritType.SWEET_DOUGH, skinId);
            // An unknown id stops here, before ownership or money is touched.
            if (entry == null) {
                player.sendSystemMessage(Component.literal("§c[皮肤中心] 未知皮肤: " + skinId));
                return;
            }

            // ── 2. 已拥有判定 ──
            SpiritSkinOwnership own = player.getData(ModDataAttachments.SPIRIT_SKIN_OWNERSHIP);
            // Ownership is checked before the price, so a skin the player already owns is never
            // charged a second time.
            if (own.isOwned(skinId)) {
                player.sendSystemMessage(Component.literal("§e[皮肤中心] 你已拥有该皮肤: " + entry.displayName()));
                return;
            }

            // ── 3. 价格判定 ──
            long priceRmb = SpiritSkinPrices.priceOf(skinId);

            // Zero or below counts as free: a price of 0 unlocks at once, and a negative price
            // takes the same path with no payment call.
            if (priceRmb <= 0) {
                // 免费皮肤：直接解锁（无扣费）
                own.addOwned(skinId);
                player.setData(ModDataAttachments.SPIRIT_SKIN_OWNERSHIP, own);
                player.sendSystemMessage(Component.literal(
                        "§a[皮肤中心] 已解锁: " + entry.displayName()));
                return;
            }

            // ── 4. 扣费 ──
            EconomyResult payResult = EconomyService.tryPay(player, priceRmb);
            // When payment fails, the economy result's message is shown and ownership stays as it
            // was.
            if (!payResult.success()) {
                player.sendSystemMessage(Component.literal(
                        "§c[皮肤中心] 购买失败: " + payResult.message()));
                return;
            }

            // The skin is granted only after the payment has succeeded.
            own.addOwned(skinId);
            player.setData(ModDataAttachments.SPIRIT_SKIN_OWNERSHIP, own);
            // The confirmation quotes the balance that the payment result reports.
            player.sendSystemMessage(Component.literal(
                    "§a[皮肤中心] 已购买: " + entry.displayName()
                            + " §7(剩余财富: " + payResult.balanceAfter() + ")"));
        });
    }
}
