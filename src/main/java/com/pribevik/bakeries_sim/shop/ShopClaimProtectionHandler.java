/*
 * Keeps anyone but the owner from changing the area of a store branch, and stops explosions from
 * destroying blocks in it. Each handler runs only on the server. It looks up a claim for the
 * dimension and position with StoreBranchSavedData.findAnyContaining, lets the player through when
 * their UUID matches the claim's owner, and otherwise sends a red message and cancels the event.
 * Left and right clicks on sellable containers are skipped so the sale flow can handle them, but a
 * non-owner still cannot break those containers. Break and place events are also cancelled when no
 * server player is behind them, while the click and entity handlers act only on server players.
 */
package com.pribevik.bakeries_sim.shop;

import com.pribevik.bakeries_sim.shop.branch.StoreBranch;
import com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/**
 * 店铺地皮 (StoreBranch) 范围保护。
 *
 * <p>任何在地皮 cuboid 内的方块，只有店主可以破坏/放置/交互。
 *
 * <p>例外：销售货架等"可售容器"的左键/右键不在此拦截，交给售卖流程处理；
 * 但非店主仍不能破坏它们。爆炸不会影响地皮内的方块。
 */
public final class ShopClaimProtectionHandler {
    private ShopClaimProtectionHandler() {}

    @SubscribeEvent
    public static void onBlockBreak(BreakBlockEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        // The block is read before the claim lookup so that, once a non-owner is refused, the
        // message can say whether the block is a sale shelf or an ordinary block.
        Block block = level.getBlockState(pos).getBlock();

        Optional<StoreBranch> claimOpt = StoreBranchSavedData.get(level).findAnyContaining(level.dimension(), pos);
        if (claimOpt.isEmpty()) return;
        StoreBranch claim = claimOpt.get();

        // When no server player is doing the breaking, the event is cancelled with no message,
        // because there is no one to tell.
        ServerPlayer breaker = event.getPlayer() instanceof ServerPlayer sp ? sp : null;
        if (breaker == null) {
            event.setCanceled(true);
            return;
        }
        if (breaker.getUUID().equals(claim.ownerUuid())) {
            // 店主可自由破坏
            return;
        }

        // 非店主：售卖容器与其他方块一律禁止破坏，仅提示文字不同。
        String suffix = ShopContainerProfiles.isSellableContainer(block)
                ? "的售货货架, 无法搬走。"
                : "的店铺地皮内的方块。";
        // Both branches cancel the event; only the wording differs, for example "...the sale
        // shelf, cannot be moved" against "...a block inside the shop plot".
        ShopBindingService.message(breaker, Component.literal(
                "§c此处属于 【" + claim.name() + "】" + suffix).withStyle(ChatFormatting.RED));
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        Level rawLevel = (Level) event.getLevel();
        if (!(rawLevel instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();

        Optional<StoreBranch> claimOpt = StoreBranchSavedData.get(level).findAnyContaining(level.dimension(), pos);
        if (claimOpt.isEmpty()) return;
        StoreBranch claim = claimOpt.get();

        // Any non-player placer, or no entity at all, fails this pattern and is refused, so only
        // the owner can add blocks inside a claim.
        ServerPlayer placer = event.getEntity() instanceof ServerPlayer sp ? sp : null;
        if (placer == null) {
            event.setCanceled(true);
            return;
        }
        if (placer.getUUID().equals(claim.ownerUuid())) {
            // 店主可自由放置 (包括把货架摆进店内)
            return;
        }
        ShopBindingService.message(placer, Component.literal(
                "§c此处属于 【" + claim.name() + "】 的店铺地皮,你无法放置方块。")
                .withStyle(ChatFormatting.RED));
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        Block block = level.getBlockState(pos).getBlock();
        // This check runs before the claim lookup, so a left click on a rack or basket is never
        // blocked here, inside a claim or out.
        if (ShopContainerProfiles.isSellableContainer(block)) {
            // 售卖容器的左键不在此拦截
            return;
        }
        Optional<StoreBranch> claimOpt = StoreBranchSavedData.get(level).findAnyContaining(level.dimension(), pos);
        if (claimOpt.isEmpty()) return;
        StoreBranch claim = claimOpt.get();

        // Entities that are not server players skip this branch, so their left clicks pass
        // through, unlike breaking and placing.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.getUUID().equals(claim.ownerUuid())) return;
            ShopBindingService.message(player, Component.literal(
                    "§c此处属于 【" + claim.name() + "】 的店铺地皮,你无法攻击方块。")
                    .withStyle(ChatFormatting.RED));
            event.setCanceled(true);
        }
    }

    /**
     * Running at HIGHEST priority lets the cancellation happen before listeners at lower priority
     * react to the click.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        // Sellable containers return before the lookup, so non-owners can still right-click a shop
        // counter to buy.
        Block block = level.getBlockState(pos).getBlock();

        // 售卖容器走专用流程
        if (ShopContainerProfiles.isSellableContainer(block)) return;

        Optional<StoreBranch> claimOpt = StoreBranchSavedData.get(level).findAnyContaining(level.dimension(), pos);
        if (claimOpt.isEmpty()) return;
        StoreBranch claim = claimOpt.get();

        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.getUUID().equals(claim.ownerUuid())) return;
            ShopBindingService.message(player, Component.literal(
                    "§c此处属于 【" + claim.name() + "】 的店铺地皮,你无法使用店主的物品或方块。"
                            + "仅可点售卖柜台购物。")
                    .withStyle(ChatFormatting.RED));
            // 阻止后续的右键交互效果
            event.setCancellationResult(InteractionResult.FAIL);
            // Both the FAIL result and the cancel are set, so the click yields a failed
            // interaction and is not passed on to the block or the held item.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Entity target = event.getTarget();
        // The null check guards the call to blockPosition below.
        if (target == null) return;
        // The claim is tested at the target entity's block position, not the player's, so an
        // entity standing inside a plot is protected even when the player is outside it.
        BlockPos pos = target.blockPosition();

        Optional<StoreBranch> claimOpt = StoreBranchSavedData.get(level).findAnyContaining(level.dimension(), pos);
        if (claimOpt.isEmpty()) return;
        StoreBranch claim = claimOpt.get();

        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.getUUID().equals(claim.ownerUuid())) return;
            ShopBindingService.message(player, Component.literal(
                    "§c此处属于 【" + claim.name() + "】 的店铺地皮,你无法与店主的生物/实体交互。")
                    .withStyle(ChatFormatting.RED));
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
        }
    }

    /** 爆炸不会破坏地皮内的方块 */
    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        Level rawLevel = event.getLevel();
        if (!(rawLevel instanceof ServerLevel level)) return;
        // The saved data is fetched once and reused for every position tested in the filter below.
        StoreBranchSavedData saved = StoreBranchSavedData.get(level);
        // Only the list of affected blocks is filtered: every position inside any claim is
        // removed, and the blast otherwise goes ahead.
        event.getAffectedBlocks().removeIf(pos ->
                saved.findAnyContaining(level.dimension(), pos).isPresent()
        );
    }
}
