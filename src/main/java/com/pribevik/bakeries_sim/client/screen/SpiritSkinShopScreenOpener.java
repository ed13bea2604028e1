/*
 * Replaces the client's current screen with a new SpiritSkinShopScreen whose parent argument is
 * null.
 */
package com.pribevik.bakeries_sim.client.screen;

import net.minecraft.client.Minecraft;

/** 打开皮肤中心(无父屏幕)。 */
public final class SpiritSkinShopScreenOpener {
    private SpiritSkinShopScreenOpener() {}

    public static void open() {
        Minecraft.getInstance().setScreen(new SpiritSkinShopScreen(null));
    }
}
