/*
 * Draws one tip item from one of two tiered tables picked by the rare flag, walking a single
 * uniform draw through the tiers in order; missing every tier gives an empty stack.
 */
package com.pribevik.bakeries_sim.tips;

import java.util.Random;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * 饮用后的小费掉落表。
 *
 * <p>稀有表含下界合金碎片、钻石、绿宝石、金锭、铜锭、铁锭；普通表不含下界合金碎片。
 */
public final class DrinkTipDropTable {
    private DrinkTipDropTable() {
    }

    /**
     * 按累积概率抽取一次小费。
     *
     * @return 掉落的 ItemStack；若未掉落则为 {@link ItemStack#EMPTY}
     */
    public static ItemStack rollTip(Random rng, boolean rare) {
        // 每档判定失败后减去该档概率，再判定下一档
        double r = rng.nextDouble();

        // Net bands: netherite below 0.001, diamond to 0.005, emerald to 0.05, gold to 0.12,
        // copper to 0.27, iron to 0.45; e.g. r=0.03 drops to 0.025 after two tiers and yields an
        // emerald.
        if(rare){
            if (r < 0.001) {
                return new ItemStack(Items.NETHERITE_SCRAP, 1);
            }
            r -= 0.001;

            if (r < 0.004) {
                return new ItemStack(Items.DIAMOND, 1);//钻石1
            }
            r -= 0.004;

            if (r < 0.045) {
                return new ItemStack(Items.EMERALD, 1);//绿宝石
            }
            r -= 0.045;

            if (r < 0.07) {
                return new ItemStack(Items.GOLD_INGOT, 1);//金
            }
            r -= 0.07;

            if (r < 0.15) {
                // nextInt(3) adds 0 to 2, giving 1 to 3 ingots.
                return new ItemStack(Items.COPPER_INGOT, 1 + rng.nextInt(3));//铜1~3
            }
            r -= 0.15;

            if (r < 0.18) {
                return new ItemStack(Items.IRON_INGOT, 1 + rng.nextInt(2));//铁1~2
            }

            return ItemStack.EMPTY;
        }
        else {
            // Net bands: diamond below 0.005, emerald to 0.04, gold to 0.10, copper to 0.20, iron
            // to 0.40, so 60% of draws give nothing.
            if (r < 0.005) {
                return new ItemStack(Items.DIAMOND, 1);//钻石1
            }
            r -= 0.005;

            if (r < 0.035) {
                return new ItemStack(Items.EMERALD, 1);//绿宝石
            }
            r -= 0.035;

            if (r < 0.06) {
                return new ItemStack(Items.GOLD_INGOT, 1);//金
            }
            r -= 0.06;

            if (r < 0.1) {
                return new ItemStack(Items.COPPER_INGOT, 1 + rng.nextInt(3));//铜1~3
            }
            r -= 0.1;

            if (r < 0.2) {
                return new ItemStack(Items.IRON_INGOT, 1 + rng.nextInt(2));//铁1~2
            }

            return ItemStack.EMPTY;

        }

    }
}
