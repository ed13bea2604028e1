/*
 * Opens the shop-claim naming screen for a block position and hand on the client, replacing
 * whatever screen is shown; the class only holds this static method.
 */
package com.pribevik.bakeries_sim.client.hooks;

import com.pribevik.bakeries_sim.client.screen.ShopClaimNameScreen;

/**
 * 商店许可证 客户端钩子类。
 */
public final class ShopPermitClientHooks {

    private ShopPermitClientHooks() {}

    /**
     * 客户端构造 ShopClaimNameScreen 并打开。
     */
    public static void openNamingScreen(net.minecraft.core.BlockPos targetPos,
                                        net.minecraft.world.InteractionHand hand) {
        net.minecraft.client.Minecraft.getInstance().setScreen(
                new ShopClaimNameScreen(targetPos, hand));
    }
}
