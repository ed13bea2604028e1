/*
 * Declares a block with no behaviour beyond what Block and its properties supply.
 */
package com.pribevik.bakeries_sim.block;

import net.minecraft.world.level.block.Block;

/**
 * 品质刷新器方块。右键打开界面由 {@code shop.BakeriesBlockInteractionHandler} 统一处理。
 */
public class QualityRefresherBlock extends Block {
    public QualityRefresherBlock(Properties properties) {
        super(properties);
    }
}
