/*
 * Client-to-server payload naming a decoration item by key, plus the server-side purchase routine
 * it triggers. `handle` moves to the server thread, drops senders that are not a server player in
 * a server level, and passes the key to `purchase`. `purchase` checks, in order, that the entry
 * exists, that the balance covers the price and that the item fits. Only then does it debit and
 * hand over the item. Each failed check sends a red chat message and returns false before any
 * money is taken.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.economy.EconomyResult;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.shop.custom.ShopCustomEntry;
import com.pribevik.bakeries_sim.shop.custom.ShopDecorationRegistry;
import com.pribevik.bakeries_sim.shop.custom.ShopPriceOverrides;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C→S: 服务器端装饰商品购买。
 *
 * 直接用服务器端注册表 {@link ShopDecorationRegistry} 校验。
 */
public record BuyShopDecorationItemPacket(String key) implements CustomPacketPayload {

    public static final Type<BuyShopDecorationItemPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", "buy_shop_decoration_item"));

    /**
     * Both directions cap the key at 200 characters, so a longer key fails in the codec rather
     * than being truncated.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BuyShopDecorationItemPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeUtf(p.key, 200),
                    b -> new BuyShopDecorationItemPacket(b.readUtf(200))
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(BuyShopDecorationItemPacket packet, IPayloadContext context) {
        // Inventory, balance and level changes must happen on the main server thread, not the
        // network thread that delivers the payload.
        context.enqueueWork(() -> {
            Player sender = context.player();
            // Both pattern bindings are needed because `purchase` takes a `ServerPlayer` and a
            // `ServerLevel`; any other sender is ignored silently.
            if (!(sender instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) {
                return;
            }
            purchase(player, level, packet.key());
        });
    }

    public static boolean purchase(ServerPlayer player, ServerLevel level, String key) {
        ShopCustomEntry entry = ShopDecorationRegistry.find(key);
        if (entry == null) {
            player.sendSystemMessage(Component.literal("§c[装饰商品] 商品不存在: " + key));
            return false;
        }
        // The registry price is passed as the fallback, so the charged price can differ from
        // `entry.price()`.
        long price = ShopPriceOverrides.priceOf(key, entry.price());
        long balance = EconomyService.getBalance(player);
        // An exact balance is enough: with a balance of 100 and a price of 100 the purchase
        // proceeds.
        if (balance < price) {
            player.sendSystemMessage(Component.literal("§c[装饰商品] 余额不足, 需要 ¥" + price));
            return false;
        }

        ItemStack reward = new ItemStack(entry.item(), 1);
        reward.applyComponents(entry.componentsPatch());
        // Room is checked before charging, so a full inventory never costs money.
        if (!BuyShopCustomItemPacket.canFitInInventoryPublic(player, reward)) {
            player.sendSystemMessage(Component.literal("§c[装饰商品] 背包已满, 无法放置 §f")
                    .append(reward.getHoverName())
                    .append(Component.literal("§c, 请清理背包后再购买")));
            return false;
        }

        // The name is copied first because `Inventory.add` can merge the stack away and leave
        // `reward` empty, which would lose its name for the success message.
        Component rewardName = reward.getHoverName().copy();
        // The debit's own result is checked instead of relying on the balance read above.
        EconomyResult pay = EconomyService.subtract(player, price);
        if (!pay.success()) {
            player.sendSystemMessage(Component.literal("§c[装饰商品] 扣款失败: " + pay.message()));
            return false;
        }
        // If the item cannot be added after payment, it is dropped half a block above the player's
        // feet with the normal pickup delay, so a paid item is not lost.
        if (!player.getInventory().add(reward)) {
            ItemEntity drop = new ItemEntity(level, player.getX(), player.getY() + 0.5, player.getZ(), reward);
            drop.setDefaultPickUpDelay();
            level.addFreshEntity(drop);
        }
        player.sendSystemMessage(Component.literal("§a[装饰商品] 购买成功: §f")
                .append(rewardName)
                .append(Component.literal("§a x1 (¥" + price + ")")));
        BakeriesSimulation.LOGGER.info("[ShopDecoration] buy: player={} key={} price={}",
                player.getName().getString(), key, entry.price());
        return true;
    }
}
