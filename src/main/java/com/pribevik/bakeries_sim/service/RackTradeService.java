/*
 * Settles an NPC customer's order against a shop rack and pays the rack's owner. The positional
 * sellToCustomer checks that the block is a sellable display container, that its shop is active,
 * and that the shop is bound to the paying owner. It then hands off to the rack-price path, which
 * scans the sale slots twice. The first pass validates prices, customer acceptance, stock and
 * balance limits without moving items, and the second removes the stock. After removal, the sale
 * is recorded on the block entity's shop binding data, the owner is paid through addOwnerMoney
 * (which also grants business experience), and praise for the sold quality is credited.
 */
package com.pribevik.bakeries_sim.service;

import com.pribevik.bakeries_sim.compat.BakeriesIds;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.order.CustomerOrder;
import com.pribevik.bakeries_sim.quality.BreadQuality;
import com.pribevik.bakeries_sim.quality.QualityService;
import com.pribevik.bakeries_sim.shop.PriceGuideService;
import com.pribevik.bakeries_sim.shop.RackStockNotifier;
import com.pribevik.bakeries_sim.shop.ShopBindingService;
import com.pribevik.bakeries_sim.shop.ShopContainerProfiles;
import com.pribevik.bakeries_sim.shop.growth.ShopGrowthService;
import com.pribevik.bakeries_sim.util.DevLogger;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class RackTradeService {
    /**
     * Static-only holder; the private constructor prevents instances.
     */
    private RackTradeService() {
    }

    /**
     * Each guard returns a failure before any stock, money or shop data is touched.
     */
    public static TradeResult sellToCustomer(ServerLevel level, BlockPos pos, Container rack, ServerPlayer owner, CustomerOrder order) {
        if (!ShopContainerProfiles.isSellableContainer(level.getBlockState(pos).getBlock())) {
            return TradeResult.fail("目标不是 Bakeries 可售展示容器，拒绝 NPC 交易。");
        }

        if (!ShopBindingService.isShopActive(level, pos)) {
            return TradeResult.fail("货架尚未挂售货招牌，拒绝 NPC 交易。");
        }

        // A rack with no bound owner becomes null, so it fails the same way as an owner mismatch.
        UUID boundOwner = ShopBindingService.rackShopOwner(level, pos).orElse(null);
        if (boundOwner == null || !boundOwner.equals(owner.getUUID())) {
            return TradeResult.fail("货架店主与 NPC 结算店主不一致，拒绝交易。");
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null) {
            return TradeResult.fail("货架方块实体不存在，拒绝 NPC 交易。");
        }
        return sellToCustomerUsingRackPrices(blockEntity, rack, owner, order);
    }

    private static TradeResult sellToCustomerUsingRackPrices(BlockEntity blockEntity, Container rack, ServerPlayer owner, CustomerOrder order) {
        if (!order.isValid()) {
            return TradeResult.fail("订单无效，拒绝交易。");
        }
        if (!ShopContainerProfiles.allowsItem(blockEntity.getBlockState().getBlock(), new net.minecraft.world.item.ItemStack(order.item()))) {
            return TradeResult.fail("订单物品不适合放在" + ShopContainerProfiles.displayName(blockEntity.getBlockState().getBlock()) + "售卖，拒绝交易：" + order.itemId());
        }
        // The binding data is read once here; a price rejection records a complaint on it, and a
        // completed sale records the sale and writes it back with setData.
        com.pribevik.bakeries_sim.shop.ShopBindingData data = blockEntity.getData(com.pribevik.bakeries_sim.data.ModDataAttachments.SHOP_BINDING);

        long totalPrice = 0;
        int remaining = order.count();
        // 只扫描售货展示格，超出展示格的槽位不参与 NPC 购货。
        int saleSlots = ShopContainerProfiles.saleSlotCount(blockEntity.getBlockState().getBlock());
        // The bound is the smaller of the container size and the profile's sale-slot count, and
        // the loop stops as soon as the order is covered.
        for (int i = 0; i < Math.min(rack.getContainerSize(), saleSlots) && remaining > 0; i++) {
            var stack = rack.getItem(i);
            if (stack.isEmpty() || !stack.is(order.item())) {
                continue;
            }
            // Only slot indexes 0 to 3 have a price in the sale UI, so a matching stack reached at
            // index 4 or later fails the whole trade.
            if (i >= 4) {
                return TradeResult.fail("NPC 订单需要第 " + (i + 1) + " 格库存，但该槽不在售货价格 UI 范围内，拒绝交易。");
            }
            long slotPrice = data.slotPrice(i);
            if (slotPrice <= 0L) {
                return TradeResult.fail("NPC 订单需要第 " + (i + 1) + " 格库存，但该槽未设置售价，拒绝交易。");
            }
            // 价格接受度按品质倍率与人气解锁倍率判断；实际结算价为标价乘品质倍率。
            double qm = QualityService.of(stack).priceMultiplier();
            int popScore = com.pribevik.bakeries_sim.shop.ShopPopularityService.popularityScore(data);
            // The customer's tolerance multiplies both factors, for example a quality multiplier
            // of 1.2 and an unlock multiplier of 1.1 give 1.32.
            double acceptM = qm * com.pribevik.bakeries_sim.shop.ShopUnlockEffects.priceAcceptanceMultiplier(popScore);
            if (PriceGuideService.shouldReject(order.itemId(), slotPrice, acceptM)) {
                // Even without any item moving, a rejection records a complaint of 5 and marks the
                // block entity changed, and the owner is messaged only when they are online.
                data.recordComplaint(5);
                if (blockEntity.getLevel() != null) {
                    blockEntity.setChanged();
                    java.util.UUID ownerUuid = data.ownerUuid();
                    if (ownerUuid != null) {
                        net.minecraft.server.level.ServerPlayer op = blockEntity.getLevel().getServer().getPlayerList().getPlayer(ownerUuid);
                        if (op != null) {
                            op.sendSystemMessage(net.minecraft.network.chat.Component.literal("[烘焙坊] 顾客投诉: ").append(stack.getHoverName()).append(net.minecraft.network.chat.Component.literal(" 单价 ¥" + slotPrice + " 太黑心! 人气 -5")).withStyle(net.minecraft.ChatFormatting.RED));
                        }
                    }
                }
                // The result is priceRejected rather than fail, so callers can tell a price
                // complaint from other refusals.
                return TradeResult.priceRejected("价格太贵, 顾客投诉: " + order.itemId() + " 单价 " + slotPrice + " (人气 -5)");
            }
            int matched = Math.min(remaining, stack.getCount());
            // The charged unit price is the list price times quality, rounded and never below 1;
            // for example, 10 × 1.25 = 12.5 rounds to 13.
            long actualUnit = Math.max(1L, Math.round(slotPrice * qm));
            // The check is written as a division and a subtraction so the check itself cannot
            // overflow. The first clause keeps actualUnit × matched within the cap, and the second
            // keeps the running total at or below it.
            if (actualUnit > EconomyService.MAX_RMB_BALANCE / matched || totalPrice > EconomyService.MAX_RMB_BALANCE - actualUnit * matched) {
                return TradeResult.fail("NPC 订单价格超过安全上限，拒绝交易。");
            }
            totalPrice += actualUnit * matched;
            remaining -= matched;
        }

        if (remaining > 0) {
            return TradeResult.fail("货架库存不足：需要 " + order.count() + " 个 " + order.itemId());
        }

        // This runs before any removal, so a refusal here leaves the rack intact.
        if (EconomyService.getBalance(owner) > EconomyService.MAX_RMB_BALANCE - totalPrice) {
            return TradeResult.fail("店主余额即将超过安全上限，拒绝交易，库存未扣除。");
        }

        // The second pass walks the same slots in the same order as the first, so it removes
        // exactly the counts the first pass priced.
        remaining = order.count();
        int soldQualityId = 0;
        boolean qualityCaptured = false;
        for (int i = 0; i < Math.min(rack.getContainerSize(), saleSlots) && remaining > 0; i++) {
            var stack = rack.getItem(i);
            if (stack.isEmpty() || !stack.is(order.item())) {
                continue;
            }
            // Only the quality of the first matching stack is kept, and the whole sale is recorded
            // and praised with it.
            if (!qualityCaptured) {
                soldQualityId = QualityService.of(stack).id();
                qualityCaptured = true;
            }
            int removed = Math.min(remaining, stack.getCount());
            rack.removeItem(i, removed);
            remaining -= removed;
        }

        // The sale time falls back to 0 when the block entity has no level.
        data.recordSale(order.count(), totalPrice, blockEntity.getLevel() == null ? 0L : blockEntity.getLevel().getGameTime(), order.itemId(), soldQualityId);
        blockEntity.setData(com.pribevik.bakeries_sim.data.ModDataAttachments.SHOP_BINDING, data);

        rack.setChanged();
        // The owner is paid totalPrice from the rack prices; the order's suggested price appears
        // only in the message.
        TradeResult result = addOwnerMoney(owner, totalPrice, "已售出 Bakeries 商品 " + order.itemId() + " x " + order.count() + "（按货架售价结算，订单建议价=" + order.priceRmb() + "）");
        if (result.success() && blockEntity.getBlockPos() != null) {
            // The stock notice is sent only after payment succeeded.
            RackStockNotifier.notifyOwnerIfNoReadyOffers(owner, blockEntity.getBlockPos(), blockEntity, rack);
            // 按售出品质累计赞美值，记到收银台位置；未绑定收银台时记到货架位置。
            try {
                BreadQuality quality = BreadQuality.byId(soldQualityId);
                int perItemPraise = quality.praiseBonus();
                if (perItemPraise > 0) {
                    // The cast to long keeps praise times count from overflowing int.
                    long totalPraise = (long) perItemPraise * order.count();
                    if (totalPraise > 0L && blockEntity.getLevel() instanceof ServerLevel serverLevel) {
                        BlockPos cashPos = new BlockPos(data.cashX(), data.cashY(), data.cashZ());
                        // All-zero cash coordinates are read as no bound cash register.
                        if (data.cashX() == 0 && data.cashY() == 0 && data.cashZ() == 0) {
                            cashPos = blockEntity.getBlockPos();
                        }
                        ShopGrowthService.addPraise(serverLevel, cashPos, owner, totalPraise);
                    }
                }
            } catch (Throwable t) {
                DevLogger.info("[QUALITY_PRAISE] 加赞美失败 (qId=" + soldQualityId + "): " + t.getMessage());
            }
        }
        return result;
    }

    // 兼容旧调用；新代码优先使用带店主校验的重载。
    public static TradeResult sellToCustomer(Container rack, ServerPlayer owner, CustomerOrder order) {
        // This overload has no block, activity or owner-binding checks and uses the food and drink
        // whitelist instead of the container profile.
        if (!order.isValid()) {
            return TradeResult.fail("订单无效，拒绝交易。");
        }
        if (!BakeriesIds.isTradeableFoodOrDrink(order.item())) {
            return TradeResult.fail("订单物品不在 Bakeries 食品/饮品白名单，拒绝交易：" + order.itemId());
        }
        // The balance is checked against the order's suggested price, which is also the amount
        // paid.
        if (EconomyService.getBalance(owner) > EconomyService.MAX_RMB_BALANCE - order.priceRmb()) {
            return TradeResult.fail("店主余额即将超过安全上限，拒绝交易，库存未扣除。");
        }

        int remaining = order.count();
        // The counting pass covers every slot, with no sale-slot limit and no per-slot price.
        for (int i = 0; i < rack.getContainerSize(); i++) {
            var stack = rack.getItem(i);
            if (stack.isEmpty() || !stack.is(order.item())) {
                continue;
            }
            int matched = Math.min(remaining, stack.getCount());
            remaining -= matched;
        }
        if (remaining > 0) {
            return TradeResult.fail("货架库存不足：需要 " + order.count() + " 个 " + order.itemId());
        }

        remaining = order.count();
        for (int i = 0; i < rack.getContainerSize(); i++) {
            if (remaining <= 0) {
                break;
            }
            var stack = rack.getItem(i);
            if (stack.isEmpty() || !stack.is(order.item())) {
                continue;
            }
            int removed = Math.min(remaining, stack.getCount());
            rack.removeItem(i, removed);
            remaining -= removed;
        }

        rack.setChanged();
        // Payment is the order's priceRmb regardless of the rack's prices or the item quality.
        return addOwnerMoney(owner, order.priceRmb(), "已售出 Bakeries 商品 " + order.itemId() + " x " + order.count());
    }

    private static TradeResult settleAfterConsume(ServerPlayer owner, CustomerOrder order, TradeResult consume) {
        if (EconomyService.getBalance(owner) > EconomyService.MAX_RMB_BALANCE - order.priceRmb()) {
            return TradeResult.fail("店主余额即将超过安全上限，拒绝交易，库存未扣除。");
        }
        if (!consume.success()) {
            return consume;
        }
        return addOwnerMoney(owner, consume.earnedRmb(), consume.message());
    }

    private static TradeResult addOwnerMoney(ServerPlayer owner, long earnedRmb, String prefix) {
        // Money is added first, and experience is awarded only after the add succeeds.
        var economy = EconomyService.add(owner, earnedRmb);
        if (!economy.success()) {
            return TradeResult.fail("加钱失败：" + economy.message() + "。[需人工验证：理论上预检查应阻止此分支]");
        }
        // 收入换算为店主经营经验
        int gainedExp = com.pribevik.bakeries_sim.baker.BakerExpService.awardForIncome(owner, earnedRmb);
        // The note is empty when no experience was gained and the daily cap has not been reached.
        String expNote = gainedExp > 0 ? "，经营经验+" + gainedExp : (com.pribevik.bakeries_sim.baker.BakerExpService.dailyCapReached(owner) ? "，经营经验今日已达上限" : "");
        return TradeResult.success(earnedRmb, prefix + "，收入=" + earnedRmb + expNote);
    }
}
