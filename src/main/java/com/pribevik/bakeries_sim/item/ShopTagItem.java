/*
 * Declares an item that adds nothing to Item; its behaviour comes from its properties alone.
 */
package com.pribevik.bakeries_sim.item;

import net.minecraft.world.item.Item;

/**
 * 售货招牌：手持 Shift+右键货架挂上，由 {@code shop.BakeriesBlockInteractionHandler} 激活为可售货架。
 */
public final class ShopTagItem extends Item {
    public ShopTagItem(Properties properties) {
        super(properties);
    }
}
