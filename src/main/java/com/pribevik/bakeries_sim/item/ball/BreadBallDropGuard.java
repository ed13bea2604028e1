/*
 * Keeps filled bread balls (BreadBallFullItem stacks) from leaving a player. A toss is cancelled
 * and the stack is handed back. On death, the balls are pulled from the drop list and held in a
 * UUID-keyed map, with a copy written into the player's persistent data. On the post-death clone,
 * that persistent copy is read back and refills the map only when memory has no entry. On respawn,
 * the map entry is taken out and each stack goes back into the inventory.
 */
package com.pribevik.bakeries_sim.item.ball;

import com.pribevik.bakeries_sim.BakeriesSimulation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * 装精灵的面包球（bread_ball_full）防丢失保护。
 *
 * <ul>
 *   <li>投掷时取消投掷，把物品归还到玩家库存并提示</li>
 *   <li>玩家死亡时从掉落列表中取出，重生后归还</li>
 * </ul>
 *
 * @see BreadBallFullItem
 */
@EventBusSubscriber(modid = "bakeries_sim")
public final class BreadBallDropGuard {
    private BreadBallDropGuard() {}

    // ===== 投掷拦截 =====
    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        ItemEntity itemEntity = event.getEntity();
        ItemStack stack = itemEntity.getItem();
        if (!(stack.getItem() instanceof BreadBallFullItem)) return;

        // 拦截原投掷 → 物品还给玩家 → 销毁地上的 entity
        event.setCanceled(true);
        // Only a server player gets the stack back; on any other side the toss is still cancelled
        // and the entity is discarded.
        if (event.getPlayer() instanceof ServerPlayer sp) {
            // The copy keeps the returned stack separate from the one inside the entity that is
            // discarded below.
            ItemStack copy = stack.copy();
            // If the inventory is full, a new item entity is spawned at the player's position
            // instead.
            if (!sp.getInventory().add(copy)) {
                sp.level().addFreshEntity(new ItemEntity(sp.level(), sp.getX(), sp.getY(), sp.getZ(), copy));
            }
            sp.sendSystemMessage(Component.literal(
                    "§c已装精灵的面包球不可丢弃。"));
            BakeriesSimulation.LOGGER.info("[BakeriesSim] [v1.310.63] Blocked toss of bread_ball_full by player {}",
                    sp.getName().getString());
        }
        // 还要把地上的 ItemEntity 销毁
        itemEntity.discard();
    }

    // ===== 死亡保留 =====
    // 按玩家 UUID 暂存死亡时被抽出的球，等到 Respawn 时归还
    private static final Map<UUID, List<ItemStack>> DEATH_KEEP = new ConcurrentHashMap<>();
    // 同时写入玩家持久数据，服务器重启后仍可归还
    private static final String DEATH_KEEP_TAG = "bakeries_sim_death_kept_balls";

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // Deaths of non-players keep their drops untouched.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // 把所有 BreadBallFullItem 从掉落列表抽出来，等到 Respawn 再放回 inventory
        Collection<ItemEntity> drops = event.getDrops();
        List<ItemStack> keptBalls = new ArrayList<>();
        // Each matching drop is copied out and removed. For example, drops [bread, ball, ball]
        // leave one entity in the list and two stacks in keptBalls.
        drops.removeIf(itemEntity -> {
            ItemStack s = itemEntity.getItem();
            if (s.getItem() instanceof BreadBallFullItem) {
                keptBalls.add(s.copy());
                return true;
            }
            return false;
        });
        if (!keptBalls.isEmpty()) {
            // Replaces any earlier list stored for the same UUID.
            DEATH_KEEP.put(sp.getUUID(), keptBalls);
            sp.getPersistentData().store(DEATH_KEEP_TAG, ItemStack.CODEC.listOf(),
                    sp.registryAccess().createSerializationContext(NbtOps.INSTANCE), keptBalls);
            BakeriesSimulation.LOGGER.info("[BakeriesSim] [v1.310.63] Kept {} bread_ball_full on death for player {}",
                    keptBalls.size(), sp.getName().getString());
        }
    }

    // ===== 重生时读取持久数据 =====
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (!event.isWasDeath() || !(event.getOriginal() instanceof ServerPlayer old)) return;
        CompoundTag data = old.getPersistentData();
        // Nothing was kept at this death, so there is nothing to read.
        if (!data.contains(DEATH_KEEP_TAG)) return;
        Optional<List<ItemStack>> saved = data.read(DEATH_KEEP_TAG, ItemStack.CODEC.listOf(),
                old.registryAccess().createSerializationContext(NbtOps.INSTANCE));
        // The tag is cleared from both the old and the new player, so it cannot be read again at a
        // later clone.
        data.remove(DEATH_KEEP_TAG);
        event.getEntity().getPersistentData().remove(DEATH_KEEP_TAG);
        // The in-memory list from onLivingDrops wins, and the persistent copy is used only when
        // the map has no entry.
        if (DEATH_KEEP.containsKey(old.getUUID())) return;
        if (saved.isPresent() && !saved.get().isEmpty()) DEATH_KEEP.put(old.getUUID(), saved.get());
    }

    // ===== 重生归还 =====
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Removing the entry means a later respawn restores nothing more.
        List<ItemStack> kept = DEATH_KEEP.remove(sp.getUUID());
        if (kept != null && !kept.isEmpty()) {
            int restored = 0;
            for (ItemStack ball : kept) {
                // When the inventory cannot take the stack, it is dropped at the player. Both
                // paths count as restored.
                if (!sp.getInventory().add(ball)) {
                    sp.drop(ball, false);
                }
                restored++;
            }
            if (restored > 0) {
                sp.sendSystemMessage(Component.literal(
                        "§a已归还 " + restored + " 个装精灵的面包球。"));
            }
        }
    }
}
