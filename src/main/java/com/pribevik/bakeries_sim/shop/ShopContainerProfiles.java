/*
 * Holds the fixed set of sellable container profiles and answers questions about any block. Every
 * helper goes through forBlock, which returns the first profile in list order whose block matcher
 * accepts the block. The helpers then map that profile to a value, with a fallback for blocks that
 * are not sale containers.
 */
package com.pribevik.bakeries_sim.shop;

import com.pribevik.bakeries_sim.compat.BakeriesIds;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 售卖容器注册表：面包架 / 面包篮——二者使用方式完全相同，仅命名与限定分类不同。
 */
public final class ShopContainerProfiles {
    public static final ShopContainerProfile BREAD_RACK = new ShopContainerProfile(
            "bread_rack",
            "面包架",
            4,
            ShopDisplayCategory.RACK_BREAD,
            BakeriesIds::isBreadRack,
            BakeriesIds::isRackBreadItem
    );
    public static final ShopContainerProfile BREAD_BASKET = new ShopContainerProfile(
            "bread_basket",
            "面包篮",
            4,
            ShopDisplayCategory.BASKET_BREAD,
            BakeriesIds::isBreadBasket,
            BakeriesIds::isBasketBreadItem
    );

    /**
     * List order decides ties: a block matched by both predicates would resolve to BREAD_RACK.
     */
    private static final List<ShopContainerProfile> PROFILES = List.of(BREAD_RACK, BREAD_BASKET);

    private ShopContainerProfiles() {
    }

    public static Optional<ShopContainerProfile> forBlock(Block block) {
        return PROFILES.stream().filter(profile -> profile.matches(block)).findFirst();
    }

    public static Optional<ShopContainerProfile> forState(BlockState state) {
        return forBlock(state.getBlock());
    }

    public static boolean isSellableContainer(Block block) {
        return forBlock(block).isPresent();
    }

    /**
     * An unknown block allows nothing, so any stack is rejected for a block that is not a sale
     * container.
     */
    public static boolean allowsItem(Block block, ItemStack stack) {
        return forBlock(block).map(profile -> profile.allows(stack)).orElse(false);
    }

    /**
     * Returns 0 for a block that is not a sale container, which callers can treat as having no
     * sale slots.
     */
    public static int saleSlotCount(Block block) {
        return forBlock(block).map(ShopContainerProfile::saleSlotCount).orElse(0);
    }

    public static String displayName(Block block) {
        // Blocks that are not sale containers fall back to a generic "display shelf" name rather
        // than an empty string.
        return forBlock(block).map(ShopContainerProfile::displayName).orElse("展示货架");
    }

    public static String allowedCategoryName(Block block) {
        // The fallback name marks goods that cannot be sold when the block has no profile.
        return forBlock(block).map(profile -> profile.category().displayName()).orElse("不可售商品");
    }
}
