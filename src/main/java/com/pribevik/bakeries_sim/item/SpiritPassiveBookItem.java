/*
 * Book item whose passive skill is stored as a name string in the PASSIVE_ID data component; bind
 * writes it and passiveOf parses it back. Plain use does nothing. Sneak-using it on a bread
 * spirit, on the server, checks that the player has unlocked spirits and owns that spirit. It then
 * asks SpiritService.learnPassive to teach the passive and consumes one book on success. The name
 * and the tooltip are built from the same parsed passive.
 */
package com.pribevik.bakeries_sim.item;

import com.pribevik.bakeries_sim.registry.ModDataComponents;
import com.pribevik.bakeries_sim.spirit.data.SkillTooltipHelper;
import com.pribevik.bakeries_sim.spirit.data.SpiritPassive;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;
import com.pribevik.bakeries_sim.spirit.service.SpiritOwnerGuard;
import com.pribevik.bakeries_sim.spirit.service.SpiritService;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * 被动技能书物品。
 * - 对面包精灵 shift+右键 教其学习，消耗 1 本（创造模式不消耗）。
 * - 书 Tooltip 显示绑定被动的说明。
 * - 被动由 PASSIVE_ID 数据组件指定。
 */
public final class SpiritPassiveBookItem extends Item {
    public SpiritPassiveBookItem(Properties properties) {
        super(properties);
    }

    public static SpiritPassive passiveOf(ItemStack stack) {
        // The component holds the enum name written by bind; turning it back into a passive is
        // left entirely to SpiritPassive.parse.
        String id = stack.get(ModDataComponents.PASSIVE_ID.get());
        return SpiritPassive.parse(id);
    }

    public static void bind(ItemStack stack, SpiritPassive passive) {
        stack.set(ModDataComponents.PASSIVE_ID.get(), passive.name());
    }

    @Override
    public Component getName(ItemStack stack) {
        SpiritPassive p = passiveOf(stack);
        // Tests the raw component rather than p, so a book without PASSIVE_ID gets the generic
        // name and displayName() is only called when an id is present; "§d" colours it light
        // purple and italics are turned off.
        String base = stack.get(ModDataComponents.PASSIVE_ID.get()) == null
                ? "被动技能书" : p.displayName() + "被动书";
        return Component.literal("§d" + base).withStyle(s -> s.withItalic(false));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // 空右键不做任何事。
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, net.minecraft.world.entity.LivingEntity target, InteractionHand hand) {
        // A wrong target or no sneaking returns PASS, so other interaction handling can proceed;
        // the client side then returns SUCCESS with no further checks.
        if (!(target instanceof BreadSpiritEntity)) return InteractionResult.PASS;
        if (!player.isShiftKeyDown()) return InteractionResult.PASS;
        Level level = player.level();
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        SpiritPlayerData data = SpiritService.data(sp);
        // A player who has not unlocked a spirit is refused before ownership is checked, and the
        // book is kept.
        if (!data.unlocked()) {
            sp.sendSystemMessage(Component.literal("[被动书] 请先领取面包精灵"));
            return InteractionResult.FAIL;
        }
        BreadSpiritEntity spirit = (BreadSpiritEntity) target;
        if (!SpiritOwnerGuard.checkOwner(sp, spirit, "教被动")) return InteractionResult.FAIL;

        SpiritPassive passive = passiveOf(stack);
        String msg = SpiritService.learnPassive(sp, passive);
        // Success is read from the returned message's prefix; an "OK:" prefix is stripped for
        // display, so "OK:xyz" is shown as the book tag followed by xyz.
        boolean ok = msg.startsWith("已学习被动技能") || msg.startsWith("OK:");
        if (ok) {
            String stripped = msg.startsWith("OK:") ? msg.substring(3) : msg;
            sp.sendSystemMessage(Component.literal("[被动书] " + stripped));
            // Only a successful lesson consumes a book, and creative players keep it.
            if (!sp.getAbilities().instabuild) stack.shrink(1);
            return InteractionResult.SUCCESS;
        }
        // Any other message is relayed unchanged and the book stays in the stack.
        sp.sendSystemMessage(Component.literal("[被动书] " + msg));
        return InteractionResult.FAIL;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, TooltipDisplay display, java.util.function.Consumer<Component> tooltipAdder, TooltipFlag flag) {
        SpiritPassive passive = passiveOf(stack);
        // The passive's description lines are added before the lines from the inherited tooltip.
        SkillTooltipHelper.buildPassiveTooltip(passive).forEach(tooltipAdder);
        super.appendHoverText(stack, ctx, display, tooltipAdder, flag);
    }
}
