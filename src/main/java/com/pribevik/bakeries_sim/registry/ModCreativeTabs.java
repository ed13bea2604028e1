/*
 * Registers one creative tab that lists the mod's items, with the shop tag as its icon and a
 * translated title. Its display callback adds the plain items in a fixed order. It then adds an
 * unbound skill book followed by one book bound to each SpiritSkill, and does the same for passive
 * books with SpiritPassive. Item holders are read only inside suppliers and the callback, so
 * ModItems must be registered before the tab contents are built.
 */
package com.pribevik.bakeries_sim.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 创造模式物品栏注册表。
 *
 * <p>所有物品集中显示在一个自定义分组中。
 */
public final class ModCreativeTabs {
    /**
     * 创造模式物品栏延迟注册器。
     *
     * <p>创造模式物品栏必须注册到 Minecraft 的 {@link Registries#CREATIVE_MODE_TAB}，
     * 注册完成后，分组才会出现在创造模式界面的分组列表中。
     */
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "bakeries_sim");

    /**
     * 模组主创造模式物品栏。
     *
     * <p>标题使用语言键，实际分组名称会从语言文件中读取。
     * 分组图标固定为店铺商标。
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.bakeries_sim.main"))
                    .icon(() -> new ItemStack(ModItems.SHOP_TAG.get()))
                    .displayItems((parameters, output) -> {
                        // Entries appear in the tab in the order they are accepted.
                        output.accept(ModItems.SHOP_TAG.get());
                        output.accept(ModItems.BRANCH_LICENSE.get());
                        output.accept(ModItems.BREAD_BALL_EMPTY.get());
                        output.accept(ModItems.BREAD_BALL_FULL.get());
                        output.accept(ModItems.BAKING_INSIGHT.get());
                        output.accept(ModItems.QUALITY_REFRESHER.get());
                        output.accept(ModItems.CUSTOMER_STATION.get());
                        output.accept(ModItems.MANAGER_STAND_MAT.get());
                        output.accept(ModItems.RED_LANTERN.get());
                        // 属性药水、技能宝箱与挑战券
                        output.accept(ModItems.STAT_POTION_SMALL.get());
                        output.accept(ModItems.STAT_POTION_LARGE.get());
                        output.accept(ModItems.SKILL_BOX_NOVICE.get());
                        output.accept(ModItems.SKILL_BOX_ADVANCED.get());
                        output.accept(ModItems.SKILL_BOX_ULTIMATE.get());
                        output.accept(ModItems.CHALLENGE_TICKET_NOVICE.get());
                        output.accept(ModItems.CHALLENGE_TICKET_INTERMEDIATE.get());
                        output.accept(ModItems.CHALLENGE_TICKET_ADVANCED.get());
                        output.accept(ModItems.CHALLENGE_TICKET_MASTER.get());
                        // 技能书：空书 + 每个技能一本已绑定的书
                        output.accept(ModItems.SPIRIT_SKILL_BOOK.get());
                        // Adding a SpiritSkill value adds a bound book here with no other change.
                        // Each bound book must differ in components from the unbound book and from
                        // every other book, because the tab rejects a stack equal to one already
                        // added.
                        for (com.pribevik.bakeries_sim.spirit.data.SpiritSkill skill
                                : com.pribevik.bakeries_sim.spirit.data.SpiritSkill.values()) {
                            // A new stack is built on each pass, so each book carries only its own
                            // skill binding.
                            net.minecraft.world.item.ItemStack book =
                                    new net.minecraft.world.item.ItemStack(ModItems.SPIRIT_SKILL_BOOK.get());
                            com.pribevik.bakeries_sim.item.SpiritSkillBookItem.bind(book, skill);
                            output.accept(book);
                        }
                        // 被动书：空书 + 每个被动一本已绑定的书
                        output.accept(ModItems.SPIRIT_PASSIVE_BOOK.get());
                        for (com.pribevik.bakeries_sim.spirit.data.SpiritPassive passive
                                : com.pribevik.bakeries_sim.spirit.data.SpiritPassive.values()) {
                            net.minecraft.world.item.ItemStack pbook =
                                    new net.minecraft.world.item.ItemStack(ModItems.SPIRIT_PASSIVE_BOOK.get());
                            // Same pattern for passives: each SpiritPassive value produces one
                            // bound passive book after the unbound one.
                            com.pribevik.bakeries_sim.item.SpiritPassiveBookItem.bind(pbook, passive);
                            output.accept(pbook);
                        }
                    })
                    .build());

    private ModCreativeTabs() {
    }

    /**
     * 将创造模式物品栏注册表绑定到 Mod 事件总线。
     *
     * @param modEventBus NeoForge 提供给 Mod 的事件总线
     */
    public static void register(IEventBus modEventBus) {
        TABS.register(modEventBus);
    }
}
