/*
 * An order names an item by registry id, gives a count and an offered price. isValid guards the
 * registry lookup, and asStack returns ItemStack.EMPTY for any order that fails it, including
 * EMPTY, whose count and price are zero.
 */
package com.pribevik.bakeries_sim.order;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 顾客订单。
 *
 * @param itemId 订购商品 key（例如 bakeries:croissant）
 * @param count  目标件数，1..64
 * @param priceRmb 客户给出的报价
 */
public record CustomerOrder(Identifier itemId, int count, long priceRmb) {

    public static final CustomerOrder EMPTY =
            new CustomerOrder(Identifier.fromNamespaceAndPath("minecraft", "air"), 0, 0L);

    public boolean isValid() {
        // The 1..64 range limits an order to what one standard stack holds; a zero price or an
        // unregistered id also makes the order invalid.
        return count > 0
                && count <= 64
                && priceRmb > 0L
                && BuiltInRegistries.ITEM.containsKey(itemId);
    }

    public Item item() {
        return BuiltInRegistries.ITEM.getValue(itemId);
    }

    /** 产出订单对应的物品堆；订单无效时返回空堆。 */
    public ItemStack asStack() {
        if (!isValid()) return ItemStack.EMPTY;
        return new ItemStack(item(), count);
    }
}
