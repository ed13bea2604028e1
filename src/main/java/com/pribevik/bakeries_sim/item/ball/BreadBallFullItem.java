/*
 * Lets a sneaking player release the spirit held in a full bread ball at a chosen point on the
 * server. The point is either where they clicked a block or where their 4.5-block look ray ends,
 * and the stack, hand and point go to BreadBallLogic.releaseSpirit. Using the ball on another
 * player releases nothing and only sends a reminder to release the spirit first. The tooltip reads
 * the captured spirit's name, level and owner from the BREAD_BALL_CONTENTS component.
 */
package com.pribevik.bakeries_sim.item.ball;

import com.pribevik.bakeries_sim.registry.ModDataComponents;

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
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 装精灵的面包球（bread_ball_full）。
 *
 * <p>用法：
 * <ul>
 *   <li>Shift+右键方块或空气 → 把精灵放回世界（释放）</li>
 *   <li>Shift+右键玩家 → 提示需先释放精灵再发起决斗</li>
 * </ul>
 *
 * <p>释放逻辑由 {@link BreadBallLogic} 处理。
 */
public final class BreadBallFullItem extends Item {
    public BreadBallFullItem(Properties properties) {
        // Each stack holds a single ball.
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player p = context.getPlayer();
        // The context can carry no player; such uses pass.
        if (p == null) return InteractionResult.PASS;
        if (p.level().isClientSide()) return InteractionResult.PASS;
        if (!p.isShiftKeyDown()) return InteractionResult.PASS;
        // The exact click point on the block face becomes the release position.
        Vec3 hit = context.getClickLocation();
        Vec3 target = new Vec3(hit.x, hit.y, hit.z);
        return BreadBallLogic.releaseSpirit(context.getItemInHand(), p, context.getHand(), target);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide()) return InteractionResult.PASS;
        if (!player.isShiftKeyDown()) return InteractionResult.PASS;
        // Casts a 4.5-block ray with partial tick 1 that ignores fluids. When nothing is hit, the
        // miss location is the ray's end point, so releasing in open air targets a spot 4.5 blocks
        // ahead of the eyes.
        HitResult hit = player.pick(4.5D, 1f, false);
        Vec3 target = hit.getLocation();
        return BreadBallLogic.releaseSpirit(player.getItemInHand(hand), player, hand, target);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity entity, InteractionHand hand) {
        if (entity instanceof Player && player.isShiftKeyDown()) {
            if (!player.level().isClientSide()) {
                player.sendSystemMessage(Component.literal("§c请先释放精灵到场上再发起决斗。"));
            }
            // SUCCESS on both sides ends the interaction, while the message is sent only from the
            // server.
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> out, TooltipFlag flag) {
        CapturedSpiritData contents = stack.get(ModDataComponents.BREAD_BALL_CONTENTS.get());
        // A ball without contents shows only the two fixed translated lines.
        if (contents != null) {
            out.accept(Component.literal("§b球内精灵：§f" + contents.spiritName() + " §7(Lv." + contents.level() + ")"));
            out.accept(Component.literal("§7拥有者：§f" + contents.ownerName()));
        }
        out.accept(Component.translatable("item.bakeries_sim.bread_ball_full.tooltip.line2"));
        out.accept(Component.translatable("item.bakeries_sim.bread_ball_full.tooltip.line3"));
    }
}
