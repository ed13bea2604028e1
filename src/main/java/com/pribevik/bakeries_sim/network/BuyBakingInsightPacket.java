/*
 * Sells one baking insight from the cash register screen and then shows that screen again. The
 * server handler checks the player and level, calls purchase, and always reopens the cash register
 * menu at the sent position on the "shop" tab. purchase runs four steps in order: balance check,
 * inventory space check, charge, delivery. Each of the first three can stop it with a message
 * before the next step. The price comes from the shop overrides keyed by "baking_insight", with
 * PRICE as the fallback.
 */
package com.pribevik.bakeries_sim.network;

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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record BuyBakingInsightPacket(BlockPos cashRegisterPos) implements CustomPacketPayload {

    /**
     * Fallback price, used when ShopPriceOverrides has no value for "baking_insight".
     */
    public static final long PRICE = 100L;

    /** 商城可改:运行时实际价格 */
    public static long currentPrice() {
        return ShopPriceOverrides.priceOf("baking_insight", PRICE);
    }

    public static final CustomPacketPayload.Type<BuyBakingInsightPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    Identifier.fromNamespaceAndPath("bakeries_sim", "buy_baking_insight")
            );

    public static final StreamCodec<RegistryFriendlyByteBuf, BuyBakingInsightPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> write(buf, msg),
                    buf -> read(buf)
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static BuyBakingInsightPacket of(BlockPos cashRegisterPos) {
        return new BuyBakingInsightPacket(cashRegisterPos);
    }

    public static void handle(BuyBakingInsightPacket msg, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();

            if (!(player instanceof ServerPlayer serverPlayer)) {
                return;
            }

            if (!(serverPlayer.level() instanceof ServerLevel serverLevel)) {
                return;
            }

            // The boolean result is ignored. The menu below opens again whether or not the
            // purchase worked.
            purchase(serverLevel, serverPlayer);

            // The extra-data writer sends client data for the same position and "shop" tab, so the
            // screen comes back with freshly written figures.
            serverPlayer.openMenu(
                    new SimpleMenuProvider(
                            (id, inventory, p) -> new BakeriesCashRegisterMenu(
                                    id,
                                    inventory,
                                    msg.cashRegisterPos(),
                                    "shop"
                            ),
                            Component.literal("收银电脑 · 经营总览")
                    ),
                    buf -> BakeriesCashRegisterMenu.writeClientData(
                            buf,
                            serverPlayer,
                            msg.cashRegisterPos(),
                            "shop"
                    )
            );
        });
    }

    public static boolean purchase(ServerLevel level, ServerPlayer player) {
        // Read once so that the check, the charge and both messages use the same price even if the
        // override changes.
        long priceNow = currentPrice();
        long balance;
        balance = EconomyService.getBalance(player);
        // Example: at price 100, a balance of 99 fails here with nothing changed, and a balance of
        // 100 passes.
        if (balance < priceNow) {
            player.sendSystemMessage(
                    Component.literal("购买烘焙心得失败：余额不足，需要 ¥" + priceNow + "。")
            );
            return false;
        }

        ItemStack reward = new ItemStack(ModItems.BAKING_INSIGHT.get(), 1);
        // pre-check 背包(避免扣钱后才发现溢出)
        if (!BuyShopCustomItemPacket.canFitInInventoryPublic(player, reward)) {
            player.sendSystemMessage(
                    Component.literal("§c[商城] 背包已满, 无法放置 §f")
                            .append(reward.getHoverName())
                            .append(Component.literal("§c, 请清理背包后再购买"))
            );
            return false;
        }
        EconomyResult pr = EconomyService.subtract(player, priceNow);
        // subtract can still fail after the balance check. Its own message is shown and no item is
        // given.
        if (!pr.success()) { player.sendSystemMessage(Component.literal("购买烘焙心得失败：" + pr.message())); return false; }

        // If add still fails after the pre-check, the item is dropped half a block above the
        // player's feet with the default pickup delay, so the paid item is not lost.
        if (!player.getInventory().add(reward)) {
            ItemEntity itemEntity = new ItemEntity(
                    level,
                    player.getX(),
                    player.getY() + 0.5D,
                    player.getZ(),
                    reward
            );
            itemEntity.setDefaultPickUpDelay();
            level.addFreshEntity(itemEntity);
        }

        player.sendSystemMessage(
                Component.literal("购买成功：烘焙心得 x1，支付 ¥" + priceNow + "。使用后获得 10 点烘焙经验。")
        );
        // Returns true only when money was taken and the item was either inserted or dropped.
        return true;
    }

    private static BuyBakingInsightPacket read(RegistryFriendlyByteBuf buf) {
        return new BuyBakingInsightPacket(buf.readBlockPos());
    }

    private static void write(RegistryFriendlyByteBuf buf, BuyBakingInsightPacket msg) {
        buf.writeBlockPos(msg.cashRegisterPos());
    }
}
