/*
 * Routes a sneaking player's server-side use of an empty bread ball on a living entity to
 * BreadBallLogic. A player target opens a PVP invite, and any other target goes to spirit capture.
 * Using the ball in the air does nothing, and the tooltip is two fixed translated lines.
 */
package com.pribevik.bakeries_sim.item.ball;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * 空面包球（bread_ball_empty）。
 *
 * <p>两种用法：
 * <ul>
 *   <li>Shift+右键精灵 → 捕获精灵</li>
 *   <li>Shift+右键玩家 → 发起 PVP 邀请</li>
 * </ul>
 *
 * <p>具体逻辑由 {@link BreadBallLogic} 处理。
 */
public final class BreadBallEmptyItem extends Item {
    public BreadBallEmptyItem(Properties properties) {
        // Overrides any stack size set in the passed properties with 16.
        super(properties.stacksTo(16));
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // The client always passes, so capture and invites are decided only on the server.
        if (player.level().isClientSide()) return InteractionResult.PASS;
        if (!player.isShiftKeyDown()) return InteractionResult.PASS;
        if (target instanceof Player) {
            return BreadBallLogic.openPvpInvite(stack, player, target, hand);
        }
        // Non-player targets are not filtered here; captureSpirit receives every one of them.
        return BreadBallLogic.captureSpirit(stack, player, target, hand);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> out, TooltipFlag flag) {
        out.accept(Component.translatable("item.bakeries_sim.bread_ball_empty.tooltip.line1"));
        out.accept(Component.translatable("item.bakeries_sim.bread_ball_empty.tooltip.line2"));
    }
}
