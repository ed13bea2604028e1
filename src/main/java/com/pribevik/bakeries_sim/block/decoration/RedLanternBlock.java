/*
 * Declares a decorative block that adds nothing to Block; all of its traits come from the
 * properties passed in.
 */
package com.pribevik.bakeries_sim.block.decoration;

import net.minecraft.world.level.block.Block;

/**
 * 大红灯笼（装饰区商品）：发光由注册处 lightLevel 决定，店内计数见 {@code shop.growth.FurnitureCounterTicker}。
 */
public class RedLanternBlock extends Block {
    public RedLanternBlock(Properties properties) {
        super(properties);
    }
}
