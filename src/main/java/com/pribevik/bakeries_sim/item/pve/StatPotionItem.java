/*
 * Applies a stat potion to the player's spirit data when the item is used on a spirit.
 * applyToSpirit, the hook overridden from AbstractSpiritUseItem, reads the player's
 * SpiritPlayerData attachment and lets StatPotionEffect roll deltas from the stored pity counter.
 * It adds the deltas to the stats, stores the new counter, recalculates the stats from level and
 * available points, and writes the data back. It returns a coloured feedback string, and the two
 * subclasses fix only the potion size and its name.
 */
package com.pribevik.bakeries_sim.item.pve;

import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.pve.potion.StatPotionEffect;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 属性药剂：右键作用于精灵。
 * 效果由 {@link StatPotionEffect#consume} 计算（含保底计数）。
 */
public abstract class StatPotionItem extends AbstractSpiritUseItem {

    public static final int STACK = 64;

    protected abstract StatPotionEffect.Type potionType();

    protected StatPotionItem(Properties properties) {
        super(properties.stacksTo(STACK));
    }

    @Override
    protected String applyToSpirit(ItemStack stack, ServerPlayer player, BreadSpiritEntity spirit) {
        SpiritPlayerData data = player.getData(ModDataAttachments.SPIRIT_DATA);
        StatPotionEffect.Type type = potionType();

        // consume takes the current pity count and returns both the deltas and the next count.
        // That count is written back below, so the next potion continues from it.
        StatPotionEffect.PotionResult pr = StatPotionEffect.consume(type, data.potionPity());
        StatPotionEffect.applyTo(pr.deltas(), data.stats());
        data.setPotionPity(pr.newPityCounter());

        // 按当前等级重新计算属性
        data.stats().recalculate(data.level(), data.availablePoints());
        // The modified data object is stored back on the player as the attachment.
        player.setData(ModDataAttachments.SPIRIT_DATA, data);

        // Any type other than SMALL, which includes LARGE, gets the cyan tag and the 大 label.
        String colorTag = type == StatPotionEffect.Type.SMALL ? "§7" : "§b";
        String sizeName = type == StatPotionEffect.Type.SMALL ? "小" : "大";
        return colorTag + "吃了" + sizeName + "药剂：" + pr.describe();
    }

    // ------------------------------------------------------------------
    // 两档子类
    // ------------------------------------------------------------------

    public static final class Small extends StatPotionItem {
        public Small(Properties properties) { super(properties); }
        @Override protected StatPotionEffect.Type potionType() { return StatPotionEffect.Type.SMALL; }

        @Override
        public Component getName(ItemStack stack) {
            return Component.literal("§a属性药剂(小)").withStyle(s -> s.withItalic(false));
        }
    }

    public static final class Large extends StatPotionItem {
        public Large(Properties properties) { super(properties); }
        @Override protected StatPotionEffect.Type potionType() { return StatPotionEffect.Type.LARGE; }

        @Override
        public Component getName(ItemStack stack) {
            return Component.literal("§b属性药剂(大)").withStyle(s -> s.withItalic(false));
        }
    }
}
