/*
 * Keeps shop permits with their holder: a toss is cancelled and the stack is given back, while on
 * a server player's death the permits are pulled from the drops, stored per UUID in a static
 * concurrent map, and returned when that player respawns. The death and respawn handlers share
 * that map, so a stash lasts only from a death to the next respawn of the same UUID.
 */
package com.pribevik.bakeries_sim.item.permit;

import com.pribevik.bakeries_sim.BakeriesSimulation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * 开店许可牌"不可扔 / 死亡不掉落"双层保护。
 *
 * <p><b>两层保护</b>:
 * <ol>
 *   <li>{@link ItemTossEvent}:取消丢弃,把物品放回玩家背包(背包满则放副手,副手也有物品则 drop 兜底)。</li>
 *   <li>{@link LivingDropsEvent}:玩家死亡时从掉落列表里移除 ShopPermitItem 并暂存,
 *       在 {@link PlayerEvent.PlayerRespawnEvent} 时归还;背包满则丢到地上。</li>
 * </ol>
 *
 * <p>{@code DEATH_KEEP} 用 ConcurrentHashMap 保存暂存的许可牌。</p>
 */
@EventBusSubscriber(modid = "bakeries_sim")
public final class ShopPermitDropGuard {

    private ShopPermitDropGuard() {}

    /** 死亡时存下的开店许可牌副本,player UUID -> stacks list。respawn 时取出归还。 */
    private static final Map<UUID, List<ItemStack>> DEATH_KEEP = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        ItemEntity itemEntity = event.getEntity();
        ItemStack stack = itemEntity.getItem();
        if (!(stack.getItem() instanceof ShopPermitItem)) return;

        // 取消丢弃。
        event.setCanceled(true);

        // 把物品塞回玩家背包(优先) / 副手,都不行就 drop 兜底。
        if (event.getPlayer() instanceof ServerPlayer sp) {
            // A copy is given back because the original stack stays with the tossed entity, which
            // is discarded below.
            ItemStack copy = stack.copy();
            boolean added = sp.getInventory().add(copy);
            if (!added) {
                // 背包满,放到副手,副手也有物品就 drop 兜底。
                ItemStack offhand = sp.getOffhandItem();
                // Only an empty offhand takes the copy, so an existing offhand item is never
                // overwritten; otherwise the copy spawns as a new entity at the player's position.
                if (offhand.isEmpty()) {
                    sp.setItemInHand(InteractionHand.OFF_HAND, copy);
                } else {
                    sp.level().addFreshEntity(new ItemEntity(sp.level(), sp.getX(), sp.getY(), sp.getZ(), copy));
                }
            }
            sp.sendSystemMessage(Component.literal("§c开店许可牌不可丢弃。"));
            BakeriesSimulation.LOGGER.info(
                "[BakeriesSim] [v1.310.69] Blocked toss of shop_permit by player {}",
                sp.getName().getString());
        }
        // This runs even when the tosser is not a server player, so the tossed entity is removed
        // whenever the permit check passes.
        itemEntity.discard();
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // Only server players are handled, so any other dying entity keeps its permits in the drop
        // list.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        Collection<ItemEntity> drops = event.getDrops();
        List<ItemStack> keptPermits = new ArrayList<>();
        // Every permit entity is removed from the drops and a copy of its stack is saved, so a
        // player with two permits gets a two-element list and neither permit lands on the ground.
        drops.removeIf(itemEntity -> {
            ItemStack s = itemEntity.getItem();
            if (s.getItem() instanceof ShopPermitItem) {
                keptPermits.add(s.copy());
                return true;
            }
            return false;
        });

        if (!keptPermits.isEmpty()) {
            // respawn 时由 onPlayerRespawn 取出归还。
            DEATH_KEEP.put(sp.getUUID(), keptPermits);
            BakeriesSimulation.LOGGER.info(
                "[BakeriesSim] [v1.310.69] Kept {} shop_permit on death for player {}",
                keptPermits.size(), sp.getName().getString());
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        // remove both reads and clears the stash, so a second respawn event returns nothing.
        List<ItemStack> kept = DEATH_KEEP.remove(sp.getUUID());
        if (kept == null || kept.isEmpty()) return;

        int restored = 0;
        for (ItemStack permit : kept) {
            if (!sp.getInventory().add(permit)) {
                sp.drop(permit, false);  // 背包满 → 丢到地上
            }
            // The count includes permits that were dropped, so two permits with a full inventory
            // still report 2 restored.
            restored++;
        }
        if (restored > 0) {
            sp.sendSystemMessage(Component.literal("§a已归还 " + restored + " 张开店许可牌。"));
        }
    }
}
