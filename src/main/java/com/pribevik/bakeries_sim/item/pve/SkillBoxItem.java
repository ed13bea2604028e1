/*
 * Turns a right-click on a skill box into a random spirit learning book, and does the work only on
 * the server. use() asks the subclass for its tier and draws an active skill or a passive from
 * SkillBoxGacha. It writes the drawn enum's name onto a book stack as a data component, then puts
 * the book in the inventory or drops it. Last it sends a chat line and removes one box, unless the
 * player has the instabuild ability. The three nested subclasses fix only the tier and the display
 * name.
 */
package com.pribevik.bakeries_sim.item.pve;

import com.pribevik.bakeries_sim.pve.skill.SkillBoxGacha;
import com.pribevik.bakeries_sim.registry.ModDataComponents;
import com.pribevik.bakeries_sim.registry.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * 技能盒：右键消耗 1 个开出随机技能 / 被动 → 作为精灵学习书交给玩家。
 * 不需要精灵在场！盒子自身就是抽奖入口。
 */
public abstract class SkillBoxItem extends Item {

    /**
     * Boxes stack to 16, and the constructor forces this onto whatever properties it is given.
     */
    public static final int STACK = 16;

    /**
     * Each subclass returns a fixed tier, which use() reads once per opening and passes to the
     * draw.
     */
    protected abstract SkillBoxGacha.Tier boxTier();

    protected SkillBoxItem(Properties properties) {
        super(properties.stacksTo(STACK));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The client returns SUCCESS and does nothing else, so the draw, the book and the stack
        // change happen only in the server-side call.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }

        // 1. 抽奖
        SkillBoxGacha.Tier tier = boxTier();
        SkillBoxGacha.OpenResult result = SkillBoxGacha.openBox(tier);

        // 2. 构造学习书 ItemStack + 消息前缀
        ItemStack book;
        String prefixTag;
        // The result is matched by record type. An active result gives a skill book keyed by
        // SKILL_ID, and a passive result gives a passive book keyed by PASSIVE_ID. In both cases
        // the stored value is the enum constant's name() string. Any other OpenResult type ends in
        // a MatchException.
        switch (result) {
            case SkillBoxGacha.ActiveResult ar -> {
                book = new ItemStack(ModItems.SPIRIT_SKILL_BOOK.get(), 1);
                book.set(ModDataComponents.SKILL_ID.get(), ar.skill().name());
                prefixTag = "§c【主】";
            }
            case SkillBoxGacha.PassiveResult pr -> {
                book = new ItemStack(ModItems.SPIRIT_PASSIVE_BOOK.get(), 1);
                book.set(ModDataComponents.PASSIVE_ID.get(), pr.passive().name());
                prefixTag = "§d【被】";
            }
            default -> throw new MatchException(null, null);
        }

        // 3. 交给玩家背包
        if (!serverPlayer.getInventory().add(book)) {
            net.minecraft.world.entity.item.ItemEntity drop = new net.minecraft.world.entity.item.ItemEntity(
                    level, serverPlayer.getX(), serverPlayer.getY() + 0.5, serverPlayer.getZ(), book);
            drop.setDefaultPickUpDelay();
            level.addFreshEntity(drop);
        }

        // 4. 反馈
        String msg = "§a[开盒] " + prefixTag + "§f" + result.displayName()
                + " §7(" + result.rarity().displayName() + ") §a获得！右键精灵学习。";
        // The message shows the passive or active tag, the result's display name and its rarity's
        // display name.
        serverPlayer.sendSystemMessage(Component.literal(msg));

        // 5. 扣物品
        if (!serverPlayer.getAbilities().instabuild) {
            player.getItemInHand(hand).shrink(1);
        }

        return InteractionResult.SUCCESS;
    }

    // ------------------------------------------------------------------
    // 三档子类
    // ------------------------------------------------------------------

    public static final class Novice extends SkillBoxItem {
        /**
         * Novice, Advanced and Ultimate differ only in their tier and in the fixed, non-italic
         * coloured name returned by getName.
         */
        public Novice(Properties properties) { super(properties); }
        @Override protected SkillBoxGacha.Tier boxTier() { return SkillBoxGacha.Tier.NOVICE; }

        @Override
        public Component getName(ItemStack stack) {
            return Component.literal("§f普通技能盒").withStyle(s -> s.withItalic(false));
        }
    }

    public static final class Advanced extends SkillBoxItem {
        public Advanced(Properties properties) { super(properties); }
        @Override protected SkillBoxGacha.Tier boxTier() { return SkillBoxGacha.Tier.ADVANCED; }

        @Override
        public Component getName(ItemStack stack) {
            return Component.literal("§b高级技能盒").withStyle(s -> s.withItalic(false));
        }
    }

    public static final class Ultimate extends SkillBoxItem {
        public Ultimate(Properties properties) { super(properties); }
        @Override protected SkillBoxGacha.Tier boxTier() { return SkillBoxGacha.Tier.ULTIMATE; }

        @Override
        public Component getName(ItemStack stack) {
            return Component.literal("§6终极技能盒").withStyle(s -> s.withItalic(false));
        }
    }
}
