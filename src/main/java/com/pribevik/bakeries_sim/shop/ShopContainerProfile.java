/*
 * Describes one kind of sellable container: its id, display name, number of sale slots, product
 * category, and predicates that match its block and the items it accepts.
 */
package com.pribevik.bakeries_sim.shop;

import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * 售卖容器类型：各自的命名、售卖槽位数、商品分类，以及方块/物品匹配规则。
 */
public record ShopContainerProfile(
        String id,
        String displayName,
        int saleSlotCount,
        ShopDisplayCategory category,
        Predicate<Block> blockMatcher,
        Predicate<ItemStack> itemMatcher
) {
    /** 槽位上限。 */
    public static final int MAX_SALE_SLOTS = 4;

    public ShopContainerProfile {
        // A slot count outside 1..MAX_SALE_SLOTS fails at construction; for example 0 or 5 throws,
        // while 4 is accepted.
        if (saleSlotCount < 1 || saleSlotCount > MAX_SALE_SLOTS) {
            throw new IllegalArgumentException("售卖容器槽位必须在 1.." + MAX_SALE_SLOTS + " 之间：" + saleSlotCount);
        }
    }

    public boolean matches(Block block) {
        return blockMatcher.test(block);
    }

    public boolean allows(ItemStack stack) {
        return itemMatcher.test(stack);
    }
}
