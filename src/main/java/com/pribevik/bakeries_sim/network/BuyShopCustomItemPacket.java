/*
 * Server side of buying one unit of a configurable shop entry chosen by key. The packet carries
 * only the key. handle forwards it on the server thread to purchase, which takes the price, item
 * and components from ShopCustomRegistry and the stock count from the level's ShopCustomStockData,
 * so nothing price-related comes from the client. Every failure path messages the player and
 * returns false. The inventory-room check is also reused by the PVE shop through
 * canFitInInventoryPublic.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.economy.EconomyResult;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.shop.custom.ShopCustomEntry;
import com.pribevik.bakeries_sim.shop.custom.ShopCustomRegistry;
import com.pribevik.bakeries_sim.shop.custom.ShopCustomStockData;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 自定义商城购买请求. C2S: 带 key (ShopCustomEntry 的键),
 * 服务端验证: 商品存在 + 库存 > 0 + 余额足 + 背包有空间 → 库存-1 + EconomyService 扣款 + 发货.
 *
 * <p>玩家一次买 1 件.
 *
 * <p>防作弊: 服务端从 registry 重新读价格 (不信客户端). 库存也是服务端权威.
 */
public record BuyShopCustomItemPacket(String key) implements CustomPacketPayload {

    public static final Type<BuyShopCustomItemPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("bakeries_sim", "buy_shop_custom_item"));

    /**
     * The key is limited to 200 characters when written and when read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BuyShopCustomItemPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeUtf(p.key, 200),
                    buf -> new BuyShopCustomItemPacket(buf.readUtf(200))
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(BuyShopCustomItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && player.level() instanceof ServerLevel level) {
                purchase(player, level, packet.key());
            }
        });
    }

    /**
     * 执行购买. 返回处置结果 (true 成功, false 失败. 失败已向玩家发消息).
     */
    public static boolean purchase(ServerPlayer player, ServerLevel level, String key) {
        ShopCustomEntry entry = ShopCustomRegistry.find(key);
        if (entry == null) {
            player.sendSystemMessage(Component.literal("§c[商城] 商品已下架或不存在: " + key));
            return false;
        }
        ShopCustomStockData stock = ShopCustomStockData.get(level);
        // This early sold-out check only produces a clearer message; tryConsume below is the step
        // that actually takes a unit. The peek stack exists only to get the display name with the
        // entry's component patch applied.
        if (!entry.isUnlimited() && stock.remaining(entry) <= 0) {
            ItemStack peek = new ItemStack(entry.item(), 1);
            peek.applyComponents(entry.componentsPatch());
            player.sendSystemMessage(Component.literal("§c[商城] 已售罄: ").append(peek.getHoverName()));
            return false;
        }
        if (EconomyService.getBalance(player) < entry.price()) {
            player.sendSystemMessage(Component.literal("§c[商城] 余额不足, 需要 ¥" + entry.price()));
            return false;
        }
        // The entry's patch is applied so the delivered stack matches the listing. It also means
        // the same-item test in canFitInInventory compares against stacks carrying those
        // components.
        ItemStack reward = new ItemStack(entry.item(), 1);
        reward.applyComponents(entry.componentsPatch());
        // 背包空间预判: 塞不下直接拒绝扣款, 避免"钱没了货没拿到"
        if (!canFitInInventory(player, reward)) {
            player.sendSystemMessage(Component.literal("§c[商城] 背包已满, 无法放置 §f")
                    .append(reward.getHoverName())
                    .append(Component.literal("§c, 请清理背包后再购买")));
            return false;
        }
        // 库存先扣, 再扣钱; 库存不足时直接失败, 不扣钱.
        Component rewardName = reward.getHoverName().copy();
        if (!stock.tryConsume(entry)) {
            player.sendSystemMessage(Component.literal("§c[商城] 已售罄: ").append(rewardName));
            return false;
        }
        EconomyResult pay = EconomyService.subtract(player, entry.price());
        if (!pay.success()) {
            // 此时库存已被扣且不回滚, 需手动 reload 复位.
            if (!entry.isUnlimited()) {
                BakeriesSimulation.LOGGER.warn("[ShopCustom] 扣款失败, 库存无法回滚 (需手动 reload): {}", pay.message());
            }
            player.sendSystemMessage(Component.literal("§c[商城] 扣款失败: " + pay.message()));
            return false;
        }
        if (!player.getInventory().add(reward)) {
            // 上面 canFitInInventory 已预判, 这里不应到达; 但保险起见转 ItemEntity 落地.
            ItemEntity drop = new ItemEntity(level, player.getX(), player.getY() + 0.5D, player.getZ(), reward);
            drop.setDefaultPickUpDelay();
            level.addFreshEntity(drop);
        }
        // Read after tryConsume, so it reports the count left after this sale.
        String remaining = entry.isUnlimited() ? "无限" : String.valueOf(stock.remaining(entry));
        player.sendSystemMessage(Component.literal("§a[商城] 购买成功: §f")
                .append(rewardName)
                .append(Component.literal("§a x1 (¥" + entry.price() + "), 剩余 §f" + remaining)));
        BakeriesSimulation.LOGGER.info("[ShopCustom] buy: player={} key={} price={} remaining={}",
                player.getName().getString(), key, entry.price(), remaining);
        return true;
    }

    /** 暴露给 PveShop 等同类功能复用. */
    public static boolean canFitInInventoryPublic(ServerPlayer player, ItemStack stack) {
        // Public wrapper so other purchase packets reuse the same room check without duplicating
        // it.
        return canFitInInventory(player, stack);
    }

    /** 粗略背包空间预判 (含 hotbar + main inv; 不含盔甲/副手). */
    private static boolean canFitInInventory(ServerPlayer player, ItemStack stack) {
        // Counts down how many items still need a place: each empty slot absorbs up to maxStack,
        // and each matching partial stack absorbs its free space. Example: buying 1 item with a
        // max stack size of 16, where the first slot holds 15 of the same item with the same
        // components, gives free 1 and need 0, so it returns true. With no empty or matching
        // slots, need stays 1 and the result is false.
        int need = stack.getCount();
        // Capped at 64 so a large reported max stack size cannot overstate what one empty slot can
        // take.
        int maxStack = Math.min(stack.getMaxStackSize(), 64);
        NonNullList<ItemStack> items = player.getInventory().getNonEquipmentItems();
        for (ItemStack slot : items) {
            if (slot.isEmpty()) {
                need -= maxStack;
            } else if (ItemStack.isSameItemSameComponents(slot, stack)) {
                int slotMax = Math.min(maxStack, slot.getMaxStackSize());
                int free = slotMax - slot.getCount();
                if (free > 0) {
                    need -= free;
                }
            }
            if (need <= 0) {
                return true;
            }
        }
        return need <= 0;
    }

    private static String displayNameOfLocalized(ShopCustomEntry e, ItemStack ref) {
        if (e.displayName() != null && !e.displayName().isEmpty()) {
            return e.displayName();
        }
        return ref.getHoverName().getString();
    }
}
