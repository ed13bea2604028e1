/*
 * Handles a client request to buy one item from the fixed PVE shop list, sent as a string id. The
 * packet carries only that id. On the server, itemOf and priceOf map it to an item and a price,
 * and displayNameOf maps it to a chat label, each through its own switch over the same nine ids,
 * so adding a product means editing all three. handle checks the id, then the balance, then
 * inventory room, before it charges. It then hands over the item and reopens the cash-register
 * menu on its shop view.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.economy.EconomyResult;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.menu.BakeriesCashRegisterMenu;
import com.pribevik.bakeries_sim.registry.ModItems;
import com.pribevik.bakeries_sim.shop.custom.ShopPriceOverrides;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * PVE 商店购买: C2S 发 itemId 字符串 (例 "stat_potion_small"), 服务端按 itemId 决定价格 + 物品实例.
 *
 * <p>防作弊: 服务端不信任客户端价格, 用 itemId 重新映射价格.
 */
public record BuyPveShopItemPacket(String itemId) implements CustomPacketPayload {

    public static final Type<BuyPveShopItemPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("bakeries_sim", "buy_pve_shop_item"));

    /**
     * The id is sent as a UTF string capped at 64 characters on both sides, so a longer id fails
     * to encode on the client or to decode on the server.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BuyPveShopItemPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeUtf(p.itemId, 64),
                    buf -> new BuyPveShopItemPacket(buf.readUtf(64))
            );

    public static BuyPveShopItemPacket of(String itemId) {
        return new BuyPveShopItemPacket(itemId);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * itemId → 默认价格, 可被 ShopPriceOverrides 覆盖; 未知 itemId 返回 -1.
     */
    public static long priceOf(String itemId) {
        // An unknown id returns -1 before ShopPriceOverrides is consulted, so an override cannot
        // make an unlisted id buyable. For a known id, the switch value becomes the fallback:
        // skill_box_ultimate, for example, passes 5000 to ShopPriceOverrides.priceOf.
        long fallback = switch (itemId) {
            case "stat_potion_small" -> 500;
            case "stat_potion_large" -> 1000;
            case "skill_box_novice" -> 100;
            case "skill_box_advanced" -> 500;
            case "skill_box_ultimate" -> 5000;
            case "challenge_ticket_novice" -> 100;
            case "challenge_ticket_intermediate" -> 500;
            case "challenge_ticket_advanced" -> 2000;
            case "challenge_ticket_master" -> 5000;
            default -> -1L;
        };
        if (fallback < 0) return -1L;
        return ShopPriceOverrides.priceOf(itemId, fallback);
    }

    /**
     * Maps the id to its registered item and returns null for any id not in the switch, which
     * handle rejects the same way as a negative price.
     */
    public static Item itemOf(String itemId) {
        return switch (itemId) {
            case "stat_potion_small" -> ModItems.STAT_POTION_SMALL.get();
            case "stat_potion_large" -> ModItems.STAT_POTION_LARGE.get();
            case "skill_box_novice" -> ModItems.SKILL_BOX_NOVICE.get();
            case "skill_box_advanced" -> ModItems.SKILL_BOX_ADVANCED.get();
            case "skill_box_ultimate" -> ModItems.SKILL_BOX_ULTIMATE.get();
            case "challenge_ticket_novice" -> ModItems.CHALLENGE_TICKET_NOVICE.get();
            case "challenge_ticket_intermediate" -> ModItems.CHALLENGE_TICKET_INTERMEDIATE.get();
            case "challenge_ticket_advanced" -> ModItems.CHALLENGE_TICKET_ADVANCED.get();
            case "challenge_ticket_master" -> ModItems.CHALLENGE_TICKET_MASTER.get();
            default -> null;
        };
    }

    public static void handle(BuyPveShopItemPacket packet, IPayloadContext context) {
        // enqueueWork runs the purchase on the server main thread. A sender that is not a
        // ServerPlayer, or a level that is not a ServerLevel, is ignored without any message.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && player.level() instanceof ServerLevel level) {
                Item item = itemOf(packet.itemId());
                long price = priceOf(packet.itemId());
                // Either lookup failing rejects the request, so an id must appear in both itemOf
                // and priceOf to be sold.
                if (item == null || price < 0) {
                    player.sendSystemMessage(Component.literal("§c[商城] 未知商品：" + packet.itemId()));
                    BakeriesSimulation.LOGGER.warn("[BakeriesSim] [v1.310.15] BuyPveShopItem: invalid itemId={}", packet.itemId());
                    return;
                }
                // The balance is checked before inventory room, so a player short of money sees
                // that message first. The result of subtract is still checked below, because it
                // reports its own success.
                if (EconomyService.getBalance(player) < price) {
                    player.sendSystemMessage(Component.literal("§c[商城] 余额不足，需要 ¥" + price + "。"));
                    return;
                }
                ItemStack reward = new ItemStack(item, 1);
                // Room is checked before any money is taken, so a full inventory never costs the
                // player anything. The check itself lives in BuyShopCustomItemPacket and is shared
                // with it.
                if (!BuyShopCustomItemPacket.canFitInInventoryPublic(player, reward)) {
                    player.sendSystemMessage(Component.literal("§c[商城] 背包已满, 无法放置 §f")
                            .append(reward.getHoverName())
                            .append(Component.literal("§c, 请清理背包后再购买")));
                    return;
                }
                EconomyResult pay = EconomyService.subtract(player, price);
                if (!pay.success()) {
                    player.sendSystemMessage(Component.literal("§c[商城] 扣款失败：" + pay.message()));
                    return;
                }
                // If add still fails after the room check, the stack is spawned half a block above
                // the player's feet with the normal pickup delay, so the paid item still reaches
                // the world.
                if (!player.getInventory().add(reward)) {
                    ItemEntity drop = new ItemEntity(level, player.getX(), player.getY() + 0.5D, player.getZ(), reward);
                    drop.setDefaultPickUpDelay();
                    level.addFreshEntity(drop);
                }
                // Only ids already accepted above reach this point, so the label comes from the
                // switch rather than the raw-id fallback.
                String displayName = displayNameOf(packet.itemId());
                player.sendSystemMessage(Component.literal("§a[商城] 购买成功：" + displayName + " x1（支付 ¥" + price + "）。右键精灵使用。"));
                BakeriesSimulation.LOGGER.info("[BakeriesSim] [v1.310.15] BuyPveShopItem: player={} item={} price={}",
                        player.getName().getString(), packet.itemId(), price);
                // 重开商店 UI 刷新库存/余额
                player.openMenu(new SimpleMenuProvider(
                        (windowId, playerInventory, ownedPlayer) -> new BakeriesCashRegisterMenu(windowId, playerInventory, findCashRegister(player), "shop"),
                        Component.literal("收银电脑 · 经营总览")
                ), packetBuf ->
                        BakeriesCashRegisterMenu.writeClientData(packetBuf, player, findCashRegister(player), "shop"));
            }
        });
    }

    private static BlockPos findCashRegister(ServerPlayer player) {
        // 以玩家当前位置代替收银电脑坐标
        return player.blockPosition();
    }

    /**
     * Chat labels for the nine shop ids; any other id is echoed back unchanged.
     */
    private static String displayNameOf(String itemId) {
        return switch (itemId) {
            case "stat_potion_small" -> "属性药剂(小)";
            case "stat_potion_large" -> "属性药剂(大)";
            case "skill_box_novice" -> "普通技能盒";
            case "skill_box_advanced" -> "高级技能盒";
            case "skill_box_ultimate" -> "终极技能盒";
            case "challenge_ticket_novice" -> "挑战券·初级";
            case "challenge_ticket_intermediate" -> "挑战券·中级";
            case "challenge_ticket_advanced" -> "挑战券·高级";
            case "challenge_ticket_master" -> "挑战券·大师";
            default -> itemId;
        };
    }
}
