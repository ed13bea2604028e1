/*
 * Consumable that, when used on the server, adds EXP_PER_USE baker experience through
 * BakerLevelProvider and reports the outcome to the player. It reads the level before and after
 * adding the experience to detect a level-up, and builds a progress suffix from the current
 * experience and the next threshold. Afterwards it shrinks the stack unless the player is in
 * creative mode.
 */
package com.pribevik.bakeries_sim.item;

import com.pribevik.bakeries_sim.baker.BakerLevelProvider;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * "烘焙经验包书"道具：
 * - 右键：消耗 1 个，增加烘焙经验 +10 。
 */
public final class BakingInsightItem extends Item {
    /** 每次使用获得的烘焙经验值。 */
    public static final int EXP_PER_USE = 10;

    public BakingInsightItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client reports SUCCESS without changing anything; experience and stack changes
        // happen only on the server pass.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResult.PASS;
        }

        // 1. 读取等级 → 加经验 → 检查升级
        int oldLevel = BakerLevelProvider.getLevel(sp);
        int newLevel = BakerLevelProvider.addExp(sp, EXP_PER_USE);
        int exp = BakerLevelProvider.getExp(sp);
        int threshold = BakerLevelProvider.nextThreshold(newLevel);
        String tierName = BakerLevelProvider.levelName(newLevel);

        // A negative threshold picks the suffix with the current experience alone; otherwise it
        // shows experience over threshold, e.g. 25/40.
        String progress = threshold < 0
                ? "\u5df2\u6ee1\u7ea7\uff08" + exp + "\uff09"
                : "\uff08" + exp + "/" + threshold + "\uff09";
        sp.sendSystemMessage(Component.literal(
                "\u83b7\u5f97 " + EXP_PER_USE + " \u70b9\u70d8\u7119\u7ecf\u9a8c\u3002\u5f53\u524d\u7b49\u7ea7\uff1a" + tierName + progress));

        // A second message is sent only when addExp moved the level up.
        if (newLevel > oldLevel) {
            sp.sendSystemMessage(Component.literal("\u70d8\u7119\u5e08\u7b49\u7ea7\u63d0\u5347\uff1a" + tierName + "\uff01"));
        }

        // 2. 消耗物品（创造模式不消耗）
        if (!sp.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
