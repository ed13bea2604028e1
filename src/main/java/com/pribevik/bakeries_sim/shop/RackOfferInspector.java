/*
 * Builds a per-slot snapshot of a shop rack's sale slots, combining each stack with the price
 * stored in the block entity's shop binding data. It also checks whether the block's container
 * profile allows the item. inspect produces SlotOffer records with a derived OfferState.
 * readyCount and formatCompact summarise those records, for example for a status or debug line.
 */
package com.pribevik.bakeries_sim.shop;

import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.quality.QualityService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * 货架售卖槽位检查器。
 * <p>
 * 逐槽解析货架上的商品、价格与可售状态。
 */
public final class RackOfferInspector {
    private RackOfferInspector() {
    }

    /**
     * 解析货架售卖槽位的报价记录;无容器配置时最多检查前 4 格。
     */
    public static List<SlotOffer> inspect(BlockEntity blockEntity, Container rack) {
        ShopBindingData data = blockEntity.getData(ModDataAttachments.SHOP_BINDING);
        List<SlotOffer> result = new ArrayList<>();
        ShopContainerProfile profile = ShopContainerProfiles.forState(blockEntity.getBlockState()).orElse(null);
        // Without a profile the slot count falls back to MAX_SALE_SLOTS. In both branches the
        // count is capped at the rack's actual size, so getItem never goes past its end.
        int slots = profile == null ? Math.min(ShopContainerProfile.MAX_SALE_SLOTS, rack.getContainerSize()) : Math.min(profile.saleSlotCount(), rack.getContainerSize());
        for (int slot = 0; slot < slots; slot++) {
            ItemStack stack = rack.getItem(slot);
            long price = data.slotPrice(slot);
            Identifier itemId = stack.isEmpty() ? null : BuiltInRegistries.ITEM.getKey(stack.getItem());
            // Tradeability requires a profile. When a block has no profile, every non-empty slot
            // becomes NOT_TRADEABLE and none is READY.
            boolean tradeable = !stack.isEmpty() && profile != null && profile.allows(stack);
            // Empty slots record quality id 0 instead of querying QualityService.
            int qualityId = stack.isEmpty() ? 0 : QualityService.of(stack).id();
            OfferState state;
            // The states are checked in a fixed precedence: empty, then not tradeable, then
            // unpriced. A slot is READY only when it holds an allowed item with a positive price.
            if (stack.isEmpty()) {
                state = OfferState.EMPTY;
            } else if (!tradeable) {
                state = OfferState.NOT_TRADEABLE;
            } else if (price <= 0) {
                state = OfferState.NO_PRICE;
            } else {
                state = OfferState.READY;
            }
            // The stored price is recorded even for empty or untradeable slots. itemId is null
            // when the slot is empty.
            result.add(new SlotOffer(slot, itemId, stack.getHoverName().getString(), stack.getCount(), price, tradeable, state, qualityId));
        }
        return result;
    }

    /**
     * 统计处于可售状态的槽位数量。
     */
    public static long readyCount(List<SlotOffer> offers) {
        return offers.stream().filter(offer -> offer.state() == OfferState.READY).count();
    }

    /**
     * 以紧凑文本输出货架状态。
     */
    public static String formatCompact(List<SlotOffer> offers) {
        StringBuilder sb = new StringBuilder();
        // Example output: "offersReady=1/2, slots=[#1 可售 mod:bread x3 price=10; #2 空槽 price=0]".
        // Slots are shown 1-based, and the item part is omitted when itemId is null.
        sb.append("offersReady=").append(readyCount(offers)).append("/").append(offers.size()).append(", slots=");
        sb.append("[");
        for (int i = 0; i < offers.size(); i++) {
            SlotOffer offer = offers.get(i);
            if (i > 0) sb.append("; ");
            sb.append("#").append(offer.slot() + 1).append(" ");
            sb.append(offer.state().displayName()).append(" ");
            if (offer.itemId() != null) {
                sb.append(offer.itemId()).append(" x").append(offer.count()).append(" ");
            }
            sb.append("price=").append(offer.price());
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * 货架槽位商品状态。
     */
    public enum OfferState {
        READY("可售"),
        EMPTY("空槽"),
        NO_PRICE("未定价"),
        NOT_TRADEABLE("不可售");

        /**
         * This is the label that formatCompact prints for the slot state.
         */
        private final String displayName;

        OfferState(String displayName) {
            this.displayName = displayName;
        }

        public String displayName() {
            return displayName;
        }
    }

    /**
     * 货架槽位报价记录。
     */
    public record SlotOffer(int slot, Identifier itemId, String itemName, int count, long price,
                            boolean tradeable, OfferState state, int qualityId) {
    }
}
