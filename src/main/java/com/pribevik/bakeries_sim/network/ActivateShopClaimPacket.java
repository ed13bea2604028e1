/*
 * Turns a client's activate request into a shop claim: the record carries the chosen centre block,
 * the hand holding the permit and the typed shop name. The codec writes the position, one boolean
 * for the hand and a UTF-8 name, with null sent as empty. On the server, handle does all of its
 * work in one queued task and returns early at the first failed check. Only the OK result from
 * StoreBranchSavedData removes the permit. Each failure sends a red chat line and leaves the item
 * in place.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.item.permit.ShopPermitItem;
import com.pribevik.bakeries_sim.shop.branch.BranchUnlockGate;
import com.pribevik.bakeries_sim.shop.branch.StoreBranch;
import com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 客户端点"激活"按钮(已选好中心坐标 + 名字) → 服务端二次校验 + 创建 StoreBranch。
 *
 * <p>校验顺序:
 * <ol>
 *   <li>手上是 ShopPermitItem</li>
 *   <li>targetPos 距离玩家 ≤ 12 格(防作弊)</li>
 *   <li>{@link BranchUnlockGate#check} 分店解锁门槛</li>
 *   <li>{@link StoreBranchSavedData#tryCreateClaimForPermit} 跑分店业务校验(已在已有地皮内 / 其他分店 10 格 buffer / 创建成功)</li>
 * </ol>
 *
 * <p>成功后:server-side 扣一张permit + 给玩家发 chat 消息 + 服务端 log。
 */
public record ActivateShopClaimPacket(BlockPos targetPos, InteractionHand hand, String shopName) implements CustomPacketPayload {

    /**
     * Applied after strip() and counted in Java chars. A longer name is cut rather than rejected,
     * so a 40-char name keeps its first 32 chars.
     */
    private static final int MAX_NAME_LENGTH = 32;

    public static final Type<ActivateShopClaimPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("bakeries_sim", "activate_shop_claim"));

    /**
     * read and write must keep the same field order: position, off-hand flag, then name.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ActivateShopClaimPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> write(buf, pkt),
            buf -> read(buf)
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static ActivateShopClaimPacket of(BlockPos targetPos, InteractionHand hand, String shopName) {
        return new ActivateShopClaimPacket(targetPos, hand, shopName);
    }

    public static void handle(ActivateShopClaimPacket pkt, IPayloadContext context) {
        // enqueueWork runs the body on the main server thread, not the network thread, so it can
        // read inventory and saved data there.
        context.enqueueWork(() -> {
            Player playerEntity = context.player();
            // If the context player is not a ServerPlayer, the packet is dropped with no message.
            if (!(playerEntity instanceof ServerPlayer player)) return;
            ServerLevel level = player.level();
            if (!(level instanceof ServerLevel serverLevel)) return;

            ItemStack stack = player.getItemInHand(pkt.hand);
            if (!(stack.getItem() instanceof ShopPermitItem)) {
                player.sendSystemMessage(Component.literal("§c激活失败：你手上没有开店许可牌。"));
                return;
            }

            // Measured to the block's centre (+0.5 on each axis) as a true distance. Example: a
            // centre 9 blocks away on X and 9 on Z gives sqrt(162) ≈ 12.73, which is over 12 and
            // is rejected.
            double dist = Math.sqrt(player.distanceToSqr(pkt.targetPos.getX() + 0.5, pkt.targetPos.getY() + 0.5, pkt.targetPos.getZ() + 0.5));
            if (dist > 12.0) {
                player.sendSystemMessage(Component.literal("§c激活失败：目标位置距离玩家过远。"));
                return;
            }

            // Null becomes empty, and strip() trims surrounding whitespace. An empty result is not
            // rejected here and is passed on as is.
            String finalName = pkt.shopName == null ? "" : pkt.shopName.strip();
            if (finalName.length() > MAX_NAME_LENGTH) finalName = finalName.substring(0, MAX_NAME_LENGTH);

            // branch unlock gate (server-side enforce)
            BranchUnlockGate.UnlockCheck gate =
                    BranchUnlockGate.check(serverLevel, player);
            // A blocked gate both tells the player the gate's own message and logs the player name
            // and reason.
            if (!gate.allowed()) {
                player.sendSystemMessage(Component.literal("§c" + gate.message()));
                BakeriesSimulation.LOGGER.info(
                        "[K2Gate BLOCKED via ActivateShopClaimPacket] player={} reason={}",
                        player.getName().getString(), gate.message());
                return;
            }

            StoreBranchSavedData sd = StoreBranchSavedData.get(serverLevel);
            // All claim rules live in tryCreateClaimForPermit. Its status picks one of the three
            // cases below, and created or conflict holds the branch involved.
            StoreBranchSavedData.ClaimCreationResult result = sd.tryCreateClaimForPermit(serverLevel, player.getUUID(), pkt.targetPos, finalName);

            switch (result.status()) {
                case OK -> {
                    StoreBranch created = result.created();
                    // Shrinks the same stack checked at the start, by one. This happens only here,
                    // after the claim exists, so every failed path keeps the permit.
                    stack.shrink(1);
                    player.sendSystemMessage(Component.literal("§a店铺【" + created.name() + "】已激活,以 (" + created.center().getX() + "," + created.center().getZ() + ") 为中心 20×20 方形。"));
                    BakeriesSimulation.LOGGER.info("[BakeriesSim] [v1.310.69] Shop claim activated by {} at {} named '{}'",
                            player.getName().getString(), created.center().toShortString(), created.name());
                }
                case INSIDE_EXISTING_CLAIM -> {
                    StoreBranch existing = result.conflict();
                    // The owner label is "you" for the sender's own claim. Otherwise it is the
                    // owner's name only if that owner is online.
                    boolean self = existing.ownerUuid().equals(player.getUUID());
                    String ownerLabel;
                    if (self) {
                        ownerLabel = "你自己";
                    } else {
                        // getPlayer finds only players who are online, so an offline owner gives
                        // null and falls back to the generic label.
                        ServerPlayer owner = serverLevel.getServer().getPlayerList().getPlayer(existing.ownerUuid());
                        ownerLabel = owner != null ? owner.getName().getString() : "其他玩家";
                    }
                    player.sendSystemMessage(Component.literal("§c此处已属于 " + ownerLabel + " 的店铺【" + existing.name() + "】,无法开店。"));
                }
                case WITHIN_BUFFER_ZONE -> {
                    StoreBranch conflict = result.conflict();
                    // The gap shown is measured from the requested centre to the conflicting
                    // branch's border, using that branch's distanceToBorder.
                    int borderDist = conflict.distanceToBorder(pkt.targetPos);
                    player.sendSystemMessage(Component.literal("§c距离已有地皮【" + conflict.name() + "】仅 " + borderDist + " 格,需 10 格外才能开店。"));
                }
            }
        });
    }

    private static ActivateShopClaimPacket read(RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        boolean off = buf.readBoolean();
        // Only two hands exist, so a single flag is enough: true means OFF_HAND and false means
        // MAIN_HAND.
        InteractionHand hand = off ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        String name = ByteBufCodecs.STRING_UTF8.decode(buf);
        return new ActivateShopClaimPacket(pos, hand, name);
    }

    private static void write(RegistryFriendlyByteBuf buf, ActivateShopClaimPacket pkt) {
        buf.writeBlockPos(pkt.targetPos);
        buf.writeBoolean(pkt.hand == InteractionHand.OFF_HAND);
        // Null is encoded as empty, so the server never reads a null name.
        ByteBufCodecs.STRING_UTF8.encode(buf, pkt.shopName == null ? "" : pkt.shopName);
    }
}
