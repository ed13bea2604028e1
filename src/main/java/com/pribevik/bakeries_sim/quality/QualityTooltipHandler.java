/*
 * On the client, adds a coloured line to each non-empty stack's tooltip, just below the item name,
 * showing its quality name and sell-price multiplier; grades whose showPrefix is false add
 * nothing.
 */
package com.pribevik.bakeries_sim.quality;

import com.mojang.datafixers.util.Either;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

/**
 * 客户端：在物品提示中显示品质名与卖价倍率。
 *
 * <p>挂在 {@link RenderTooltipEvent.GatherComponents#getTooltipElements()} 上，插入到
 * <b>index 1</b>（第一行名称之下）。
 *
 * <p>只有 {@link BreadQuality#showPrefix()} 为 true 的品质才显示。
 */
@EventBusSubscriber(modid = "bakeries_sim", value = Dist.CLIENT)
public final class QualityTooltipHandler {

    private QualityTooltipHandler() {}

    @SubscribeEvent
    public static void onTooltip(RenderTooltipEvent.GatherComponents event) {
        ItemStack stack = event.getItemStack();
        if (stack == null || stack.isEmpty()) return;
        BreadQuality q = QualityService.of(stack); // 未盖戳 → COMMON
        if (!q.showPrefix()) return;

        // trimMult shortens the multiplier so whole numbers show without a decimal point.
        Component line = Component.literal("品质：" + q.displayName() + "（×" + trimMult(q.priceMultiplier()) + " · 卖价倍率）")
                .withStyle(s -> s.withColor(q.color()));
        // 有名称行时插在名称之下，否则放在最前
        int insertAt = event.getTooltipElements().isEmpty() ? 0 : 1;
        // Either.left marks the entry as plain text rather than a tooltip component.
        event.getTooltipElements().add(insertAt, Either.left(line));
    }

    /** 倍率短显（1.0→"1"、3.5→"3.5"）。 */
    private static String trimMult(double m) {
        // Whole values are cast to long to drop the ".0"; 2.0 gives "2" and 1.25 stays "1.25".
        return m == Math.floor(m) ? String.valueOf((long) m) : String.valueOf(m);
    }
}
