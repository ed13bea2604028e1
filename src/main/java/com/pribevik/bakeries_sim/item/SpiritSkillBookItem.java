/*
 * Turns a skill book stack into a one-shot teacher for a bread spirit. The skill is stored as its
 * enum name in the SKILL_ID data component by bind and read back with skillOf, and that same
 * lookup drives the item name, the tooltip and learning. Learning happens only when a sneaking
 * player uses the book on a BreadSpiritEntity on the server, after checks that the player has
 * unlocked spirits and owns that spirit. SpiritService decides the outcome and reports it as a
 * string, and a success consumes one book outside creative mode.
 */
package com.pribevik.bakeries_sim.item;

import com.pribevik.bakeries_sim.registry.ModDataComponents;
import com.pribevik.bakeries_sim.spirit.data.SkillTooltipHelper;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkill;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;
import com.pribevik.bakeries_sim.spirit.service.SpiritOwnerGuard;
import com.pribevik.bakeries_sim.spirit.service.SpiritService;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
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
 * 精灵技能书：Shift+右键自己的面包精灵即可学习书中技能。
 */
public final class SpiritSkillBookItem extends Item {

    public SpiritSkillBookItem(Properties properties) {
        super(properties);
    }

    /**
     * Reads the stored skill id, which can be absent on a fresh stack, and lets SpiritSkill.parse
     * turn it into a skill.
     */
    public static SpiritSkill skillOf(ItemStack stack) {
        String id = stack.get(ModDataComponents.SKILL_ID.get());
        return SpiritSkill.parse(id);
    }

    /**
     * Stores the enum constant name, the form that skillOf later hands to SpiritSkill.parse.
     */
    public static void bind(ItemStack stack, SpiritSkill skill) {
        stack.set(ModDataComponents.SKILL_ID.get(), skill.name());
    }

    @Override
    public Component getName(ItemStack stack) {
        SpiritSkill skill = skillOf(stack);
        // 未绑定技能 ID 时（解析结果为 KNEAD_CHARGE 且组件为空）显示为纯技能书
        String skillName = skill == SpiritSkill.KNEAD_CHARGE && stack.get(ModDataComponents.SKILL_ID.get()) == null ? "技能书" : skill.displayName() + "技能书";
        // The §b prefix colours the name aqua, and italics are switched off explicitly.
        return Component.literal("§b" + skillName)
                .withStyle(style -> style.withItalic(false));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Right-clicking in the air does nothing; the book acts only through interactLivingEntity.
        return InteractionResult.PASS; 
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Shift+右键面包精灵实体时传授技能
        if (target instanceof BreadSpiritEntity) {
            if (!player.isShiftKeyDown()) return InteractionResult.PASS;

            Level level = player.level();
            // The client only reports success; all checks and the learning itself run on the
            // server.
            if (level.isClientSide()) return InteractionResult.SUCCESS;

            if (player instanceof ServerPlayer sp) {
                SpiritPlayerData data = SpiritService.data(sp);
                if (!data.unlocked()) {
                    sp.sendSystemMessage(Component.literal("[技能书] 请先领取面包精灵"));
                    return InteractionResult.FAIL;
                }

                BreadSpiritEntity spirit = (BreadSpiritEntity) target;
                // The owner check gets an action label, and a false result fails the interaction.
                if (!SpiritOwnerGuard.checkOwner(sp, spirit, "学习技能")) return InteractionResult.FAIL;

                SpiritSkill skill = skillOf(stack);
                String result = SpiritService.learnSkillFromBook(sp, skill);

                // learnSkillFromBook signals success with an "OK:" prefix, which substring(3)
                // strips, so "OK:X" is shown as X; any other string is shown whole as the failure
                // reason.
                if (result.startsWith("OK:")) {
                    sp.sendSystemMessage(Component.literal("[技能书] 已学习：" + result.substring(3)));
                    // Creative players (instabuild) keep the book.
                    if (!sp.getAbilities().instabuild) {
                        stack.shrink(1);
                    }
                    return InteractionResult.SUCCESS;
                } else {
                    sp.sendSystemMessage(Component.literal("[技能书] " + result));
                    return InteractionResult.FAIL;
                }
            }
        }

        return InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx,
                                TooltipDisplay display, Consumer<Component> tooltipAdder, TooltipFlag flag) {
        SpiritSkill skill = skillOf(stack);
        // Skill lines come first, followed by whatever the base Item adds.
        SkillTooltipHelper.buildTooltip(skill, 0).forEach(tooltipAdder);
        super.appendHoverText(stack, ctx, display, tooltipAdder, flag);
    }
}
