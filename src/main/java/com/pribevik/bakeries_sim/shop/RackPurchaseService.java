/*
 * Sells one item from a slot of a shop container to a player, paying the container's owner. The
 * single static method checks the slot, container, shop status, buyer, distance, stock, item type,
 * price, owner and both balances, stopping with a message at the first failure. Only then does it
 * move money, take the item from the slot, record the sale in the block's shop attachment, and
 * give the item to the buyer. The owner must be online, because the payment is credited to the
 * owner's player object.
 */
package com.pribevik.bakeries_sim.shop;

import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.economy.EconomyResult;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.quality.QualityService;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class RackPurchaseService {
    private RackPurchaseService() {
    }

    /**
     * Returns true only when the whole sale completes. Every rejected check sends the buyer a
     * message and returns false before any money or item moves.
     */
    public static boolean buyOne(ServerLevel level, ServerPlayer buyer, BlockPos pos, int slot) {
        // 货架最多 4 个售卖格子
        if (slot < 0 || slot >= ShopContainerProfile.MAX_SALE_SLOTS) {
            ShopBindingService.message(buyer, "购买失败：这个货架格子不存在。");
            return false;
        }
        if (!ShopContainerProfiles.isSellableContainer(level.getBlockState(pos).getBlock()) || !ShopBindingService.isShopActive(level, pos)) {
            ShopBindingService.message(buyer, "购买失败：这个售卖容器现在没有售货。");
            return false;
        }
        if (ShopBindingService.isRackShopOwner(buyer, pos)) {
            ShopBindingService.message(buyer, "店主不能从自己的货架购买，请在管理界面调整库存和价格。");
            return false;
        }
        // 64.0 is the squared distance, so the buyer must be within 8 blocks of the block's
        // centre.
        if (buyer.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) > 64.0D) {
            ShopBindingService.message(buyer, "购买失败：离货架太远了。");
            return false;
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof Container rack)) {
            ShopBindingService.message(buyer, "购买失败：找不到售卖容器库存。");
            return false;
        }
        // A slot can be below the sale-slot limit yet still be beyond this container's real size.
        if (slot >= rack.getContainerSize()) {
            ShopBindingService.message(buyer, "购买失败：这个货架格子不存在。");
            return false;
        }
        ItemStack stack = rack.getItem(slot);
        if (stack.isEmpty()) {
            ShopBindingService.message(buyer, "购买失败：这个格子还没有商品。");
            return false;
        }
        if (!ShopContainerProfiles.allowsItem(level.getBlockState(pos).getBlock(), stack)) {
            ShopBindingService.message(buyer, "购买失败：这个商品不适合放在" + ShopContainerProfiles.displayName(level.getBlockState(pos).getBlock()) + "售卖。");
            return false;
        }

        ShopBindingData shop = blockEntity.getData(ModDataAttachments.SHOP_BINDING);
        long price = shop.slotPrice(slot);
        if (price <= 0) {
            ShopBindingService.message(buyer, "购买失败：这个商品还没有设置售价。");
            return false;
        }
        UUID ownerUuid = shop.ownerUuid();
        if (ownerUuid == null) {
            ShopBindingService.message(buyer, "购买失败：找不到这个货架的店主。");
            return false;
        }
        // The owner is looked up among online players only, so an offline owner blocks the sale.
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(ownerUuid);
        if (owner == null) {
            ShopBindingService.message(buyer, "购买失败：店主不在线，暂时不能交易。");
            return false;
        }
        // This second owner check compares the stored owner UUID, not the position-based ownership
        // checked earlier.
        if (owner.getUUID().equals(buyer.getUUID())) {
            ShopBindingService.message(buyer, "店主不能从自己的货架购买，请在管理界面调整库存和价格。");
            return false;
        }
        if (EconomyService.getBalance(buyer) < price) {
            ShopBindingService.message(buyer, "购买失败：余额不足，需要 ¥" + price + "。");
            return false;
        }
        // 店主余额安全上限
        if (EconomyService.getBalance(owner) > 9000000000000000000L - price) {
            ShopBindingService.message(buyer, "购买失败：店主余额即将超过安全上限。");
            return false;
        }

        // The buyer is charged first. If crediting the owner then fails, the buyer is refunded the
        // same price and no item moves.
        EconomyResult buyerResult = EconomyService.subtract(buyer, price);
        if (!buyerResult.success()) {
            ShopBindingService.message(buyer, "购买失败：" + buyerResult.message());
            return false;
        }
        EconomyResult ownerResult = EconomyService.add(owner, price);
        if (!ownerResult.success()) {
            EconomyService.add(buyer, price);
            ShopBindingService.message(buyer, "购买失败：" + ownerResult.message());
            return false;
        }

        // split(1) takes one item off the slot's stack and returns it as its own stack. Writing
        // the stack back with setItem stores the smaller count.
        ItemStack sold = stack.split(1);
        // 记录本次销售，并把修改后的数据写回容器。
        shop.recordSale(1, price, level.getGameTime(),
                BuiltInRegistries.ITEM.getKey(sold.getItem()), QualityService.of(sold).id());
        // The attachment is set again so the recorded sale is saved on the block entity.
        blockEntity.setData(ModDataAttachments.SHOP_BINDING, shop);
        rack.setItem(slot, stack);
        rack.setChanged();
        // Flag 3 updates neighbouring blocks and sends the change to clients, so the rack's
        // display shows the new stock.
        level.sendBlockUpdated(pos, blockEntity.getBlockState(), blockEntity.getBlockState(), 3);

        // If the inventory will not accept the item, it is dropped at the buyer's feet with the
        // normal pickup delay.
        if (!buyer.getInventory().add(sold.copy())) {
            ItemEntity drop = new ItemEntity(level, buyer.getX(), buyer.getY() + 0.5D, buyer.getZ(), sold.copy());
            drop.setDefaultPickUpDelay();
            level.addFreshEntity(drop);
        }

        Component itemName = Component.translatable(sold.getItem().getDescriptionId());
        ShopBindingService.message(buyer, Component.literal("购买成功：").append(itemName).append(Component.literal(" x1，支付 ¥" + price + "。")));
        ShopBindingService.message(owner, Component.literal(ShopContainerProfiles.displayName(level.getBlockState(pos).getBlock()) + "售出：").append(itemName).append(Component.literal(" x1，收入 ¥" + price + "。")));

        // This runs after the slot is shrunk, so the notifier sees the stock left after the sale.
        RackStockNotifier.notifyOwnerIfNoReadyOffers(owner, pos, blockEntity, rack);

        return true;
    }
}
