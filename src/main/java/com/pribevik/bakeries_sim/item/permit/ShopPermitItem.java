/*
 * An item that, when a sneaking player right-clicks a block, asks the client to open a naming
 * screen for the clicked position and hand; the server side only claims the click. The screen is
 * reached by looking up a client hook class by name and invoking its static method reflectively.
 * Without sneaking the click is passed on, so the clicked block's own interaction still runs. The
 * tooltip always shows three fixed lines.
 */
package com.pribevik.bakeries_sim.item.permit;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * 开店许可牌 —— 物品本身。
 *
 * <p>Shift+右键 地面方块 → {@code useOn} 拦截 → client 侧打开命名 Screen;
 * server 侧此处不做任何处理。</p>
 *
 * <p><b>不可丢弃</b>：由 {@link ShopPermitDropGuard} 保证。</p>
 */
public final class ShopPermitItem extends Item {

    public ShopPermitItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // A use with no player (context.getPlayer() returned null) is passed on untouched.
        if (player == null) return InteractionResult.PASS;
        if (!player.isShiftKeyDown()) {
            // 必须 Shift+右键 才打开命名 Screen，否则放行其他方块交互（如容器）
            return InteractionResult.PASS;
        }
        Level level = context.getLevel();
        // The client returns SUCCESS after opening the screen; the server returns CONSUME, so
        // neither side lets the click fall through to other handling.
        if (level.isClientSide()) {
            openNamingScreenOnClient(context);
            return InteractionResult.SUCCESS;
        }
        // server 侧不做任何事
        return InteractionResult.CONSUME;
    }

    /**
     * 客户端反射调 {@code ShopPermitClientHooks#openNamingScreen(BlockPos, InteractionHand)}。
     */
    private static void openNamingScreenOnClient(UseOnContext context) {
        try {
            // Because the hook is found by class name at call time, this item holds no
            // compile-time reference to the client package.
            Class<?> hooks = Class.forName("com.pribevik.bakeries_sim.client.hooks.ShopPermitClientHooks");
            hooks.getMethod("openNamingScreen", BlockPos.class, InteractionHand.class)
                 .invoke(null, context.getClickedPos(), context.getHand());
        } catch (Throwable t) {
            // Any failure is rethrown unchecked with the cause attached, whether the class or
            // method is missing or the hook itself throws.
            throw new RuntimeException("[bakeries_sim] Failed to open ShopClaimNameScreen via reflection", t);
        }
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            Item.TooltipContext context,
            TooltipDisplay display,
            Consumer<Component> out,
            TooltipFlag flag) {
        // The section-sign codes set the line colours: gold for the usage hint, grey for the two
        // rule lines.
        out.accept(Component.literal("§6Shift+右键地面方块 → 激活店铺地皮（20×20 方形）"));
        out.accept(Component.literal("§7不可丢弃 · 死亡不掉落"));
        out.accept(Component.literal("§7一次性消耗，激活后消失"));
    }
}
