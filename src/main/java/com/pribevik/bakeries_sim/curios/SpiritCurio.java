/*
 * Wraps one item stack as a Curios curio that may go into the "spirit" slot only if it is a full
 * bread ball carrying CapturedSpiritData whose owner UUID equals the wearing player's. canEquip
 * runs its checks in a fixed order: item type, slot identifier, data presence, then wearer
 * ownership, and logs each refusal at info level. The equip and unequip hooks only log, and only
 * on the server. The static helpers read slot 0 of the player's "spirit" handler straight from the
 * Curios inventory, with no SpiritCurio instance involved, and apply the item and data checks but
 * not the owner check.
 */
package com.pribevik.bakeries_sim.curios;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.item.ball.BreadBallFullItem;
import com.pribevik.bakeries_sim.item.ball.CapturedSpiritData;
import com.pribevik.bakeries_sim.registry.ModDataComponents;

import java.util.Optional;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;

/**
 * Curios 自定义槽位支持：完整版面包球的 ICurio 实现。
 *
 * <p>允许条件（必须同时满足才准装备）：
 * <ul>
 *   <li>该 stack 是已封存的完整版面包球（{@link BreadBallFullItem}）；</li>
 *   <li>槽位 identifier 为 "spirit"；</li>
 *   <li>CapturedSpiritData 存在；</li>
 *   <li>ownerId == 装备者 UUID。</li>
 * </ul>
 *
 * <p>onEquip / onUnequip 只记录日志，不影响精灵状态。
 */
public final class SpiritCurio implements ICurio {

    /**
     * The stack this curio answers for; every check reads its data component at call time instead
     * of caching it.
     */
    private final ItemStack stack;

    public SpiritCurio(ItemStack stack) {
        this.stack = stack;
    }

    /** 返回此 Curio 包装的物品堆。 */
    public ItemStack getStack() {
        return stack;
    }

    @Override
    public boolean canEquip(SlotContext context) {
        // The item type is tested first, so the data component is only looked up on full balls and
        // the cheapest refusal comes first.
        if (!(stack.getItem() instanceof BreadBallFullItem)) {
            BakeriesSimulation.LOGGER.info("[Curios canEquip] REJECT: not full ball, stack={}", stack);
            return false;
        }
        if (!"spirit".equals(context.identifier())) {
            BakeriesSimulation.LOGGER.info("[Curios canEquip] REJECT: wrong slot {}", context.identifier());
            return false;
        }
        // The lookup yields null when the component is absent, so a full ball with no captured
        // contents is refused here.
        CapturedSpiritData data = stack.get(ModDataComponents.BREAD_BALL_CONTENTS.get());
        if (data == null) {
            BakeriesSimulation.LOGGER.info("[Curios canEquip] REJECT: full ball has no CapturedSpiritData");
            return false;
        }
        LivingEntity wearer = context.entity();
        if (wearer instanceof Player player) {
            // Worked case: if the data's owner is player A and player B tries to equip it, equals
            // is false, so false is returned and Curios refuses the equip.
            boolean ownerMatch = data.ownerId().equals(player.getUUID());
            BakeriesSimulation.LOGGER.info("[Curios canEquip] player={} data.owner={} match={}",
                    player.getUUID(), data.ownerId(), ownerMatch);
            return ownerMatch;
        }
        // Any wearer that is not a Player, such as a mob, is always refused, even when every item
        // and data check passed.
        BakeriesSimulation.LOGGER.info("[Curios canEquip] REJECT: wearer not player = {}", wearer);
        return false;
    }

    @Override
    public boolean canUnequip(SlotContext context) {
        // Removal is never blocked, so a ball can always be taken out even though putting it in is
        // limited to its owner.
        return true;
    }

    @Override
    public void onEquip(SlotContext context, ItemStack prevStack) {
        // 只记录日志；精灵实体由 SpiritCuriosTicker 生成。
        LivingEntity wearer = context.entity();
        if (!(wearer instanceof Player player)) return;
        // Returning on the client keeps the log to one entry per equip, written by the server.
        if (player.level().isClientSide()) return;
        CapturedSpiritData data = stack.get(ModDataComponents.BREAD_BALL_CONTENTS.get());
        // With no data there is no spirit id to log, so the hook just returns.
        if (data == null) return;
        BakeriesSimulation.LOGGER.debug("[Curios] player {} equipped spirit {} to slot {}",
                player.getName().getString(), data.spiritId(), context.identifier());
    }

    @Override
    public void onUnequip(SlotContext context, ItemStack newStack) {
        LivingEntity wearer = context.entity();
        if (!(wearer instanceof Player player)) return;
        if (player.level().isClientSide()) return;
        BakeriesSimulation.LOGGER.debug("[Curios] player {} unequipped spirit slot",
                player.getName().getString());
    }

    @Override
    public ICurio.SoundInfo getEquipSound(SlotContext context) {
        // 原版皮革穿戴音。
        return new ICurio.SoundInfo(SoundEvents.ARMOR_EQUIP_LEATHER.value(), 0.8f, 1.2f);
    }

    //  ---------------------------------------------------------------------
    //  辅助读取：拿到玩家"当前装备的精灵"。
    //  ---------------------------------------------------------------------

    /**
     * 从 {@link CuriosApi} 读取玩家 identifier="spirit" 的 Curios 槽位 slot 0 中的精灵数据。
     * 如果未装备完整版面包球或物品没有精灵数据，返回 {@link Optional#empty()}。
     */
    public static Optional<CapturedSpiritData> readEquippedSpirit(Player player) {
        // Each flatMap step collapses to empty when the player has no Curios inventory or no
        // "spirit" handler; only slot 0 is read and any further slots are ignored, and the owner
        // is not checked again.
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.getStacksHandler("spirit"))
                .flatMap(handler -> {
                    ItemStack stack = handler.getStacks().getStackInSlot(0);
                    if (!(stack.getItem() instanceof BreadBallFullItem)) return Optional.empty();
                    CapturedSpiritData data = stack.get(ModDataComponents.BREAD_BALL_CONTENTS.get());
                    if (data == null) return Optional.empty();
                    return Optional.of(data);
                });
    }

    /** 便捷判断：该玩家当前是否装备了一个精灵。 */
    public static boolean hasEquippedSpirit(Player player) {
        // True exactly when readEquippedSpirit found a full ball with data in slot 0.
        return readEquippedSpirit(player).isPresent();
    }
}
