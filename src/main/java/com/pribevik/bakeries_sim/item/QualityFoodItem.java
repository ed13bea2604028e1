/*
 * Food item bound to one fixed BreadQuality given at construction. When the quality asks for a
 * prefix, the item name is recoloured with the quality's colour. Using it on a block is declined.
 * After the normal eating logic finishes on the server, QualityFoodEffects applies that quality's
 * effects to the player.
 */
package com.pribevik.bakeries_sim.item;

import com.pribevik.bakeries_sim.quality.BreadQuality;
import com.pribevik.bakeries_sim.quality.QualityFoodEffects;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * 品质化面包/食物物品：
 * - 每个物品绑定一个固定的 BreadQuality。
 * - 名称按品质着色（品质需要显示前缀时）。
 * - 服务端吃完后调用 `QualityFoodEffects.applyEffects(player, quality)` 按品质施加效果。
 */
public class QualityFoodItem extends Item {

    private final BreadQuality quality;

    public QualityFoodItem(Properties properties, BreadQuality quality) {
        super(properties);
        this.quality = quality;
    }

    public BreadQuality quality() {
        return quality;
    }

    @Override
    public Component getName(ItemStack stack) {
        Component base = super.getName(stack);
        // Qualities without a prefix keep the plain base name; otherwise copy() gives a mutable
        // component to restyle, leaving the base one unchanged.
        if (!quality.showPrefix()) return base;
        return base.copy().withStyle(style -> style.withColor(quality.color()));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // PASS leaves clicks on blocks unhandled by this item.
        return InteractionResult.PASS;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity livingEntity) {
        // The inherited eating logic runs first and its returned stack is passed back; effects are
        // added only on the server and only for a ServerPlayer.
        ItemStack result = super.finishUsingItem(stack, level, livingEntity);
        if (!level.isClientSide() && livingEntity instanceof ServerPlayer sp) {
            QualityFoodEffects.applyEffects(sp, quality);
        }
        return result;
    }

    /**
     * 是否为主模组（命名空间 bakeries）的物品。
     */
    public static boolean isMainModFood(Identifier id) {
        // A null id gives false; only the namespace "bakeries" counts, and the path is ignored.
        return id != null && "bakeries".equals(id.getNamespace());
    }
}
