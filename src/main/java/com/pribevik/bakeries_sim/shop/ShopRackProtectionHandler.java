/*
 * Server-side event handlers that protect container blocks while a shop is active on them. Each
 * handler first checks two things: the block is a sellable container type, and the shop at that
 * position is active. A left-click is cancelled with a message. The message differs for the owner
 * and for anyone else. A break is cancelled unless the breaker is the owner. When the owner breaks
 * it, the stock is returned, a shop tag is dropped and the binding is switched off. Explosions
 * leave such blocks standing.
 */
package com.pribevik.bakeries_sim.shop;

import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

public final class ShopRackProtectionHandler {
    private ShopRackProtectionHandler() {
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // The client returns here, so all decisions and messages are made on the server.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!ShopContainerProfiles.isSellableContainer(level.getBlockState(event.getPos()).getBlock())) return;
        if (!ShopBindingService.isShopActive(level, event.getPos())) return;

        // Only a server player gets a message and a cancelled click.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (ShopBindingService.isRackShopOwner(player, event.getPos())) {
                ShopBindingService.message(player, Component.literal("售货中的货架不能直接拆。请 Shift+右键撕招牌后再操作。").withStyle(ChatFormatting.GRAY));
            } else {
                ShopBindingService.message(player, Component.literal("这是别人的售货货架，你拆不动。").withStyle(ChatFormatting.RED));
            }
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BreakBlockEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        if (!ShopContainerProfiles.isSellableContainer(level.getBlockState(pos).getBlock())) return;
        if (!ShopBindingService.isShopActive(level, pos)) return;

        // A break with no server player behind it is cancelled silently, because there is nobody
        // to message.
        ServerPlayer breaker = event.getPlayer() instanceof ServerPlayer sp ? sp : null;
        if (breaker == null) {
            event.setCanceled(true);
            return;
        }

        if (!ShopBindingService.isRackShopOwner(breaker, pos)) {
            ShopBindingService.message(breaker, Component.literal("这是别人的售货货架，你拆不动。").withStyle(ChatFormatting.RED));
            event.setCanceled(true);
            return;
        }

        // From here on the event is left uncancelled, so the owner's break goes ahead once stock
        // and binding are handled.
        BlockEntity be = level.getBlockEntity(pos);
        if (be != null) {
            if (be instanceof Container container) {
                for (int i = 0; i < container.getContainerSize(); i++) {
                    ItemStack stack = container.getItem(i);
                    if (!stack.isEmpty()) {
                        // Clearing the slot first means the stack no longer sits in the block when
                        // the block is removed.
                        container.setItem(i, ItemStack.EMPTY);
                        // When the inventory cannot take the whole stack, add returns false and
                        // the stack holds what was left over. That remainder is dropped at the
                        // block.
                        if (!breaker.getInventory().add(stack)) {
                            spawnDrop(level, pos, stack);
                        }
                    }
                }
                container.setChanged();
            }

            // One shop tag is dropped whenever a block entity exists, whether or not it is a
            // container.
            spawnDrop(level, pos, new ItemStack(ModItems.SHOP_TAG.get(), 1));

            ShopBindingData data = be.getData(ModDataAttachments.SHOP_BINDING);
            data.setShopActive(false, true);
            data.clearOwner();
            // Writing the attachment back and marking the block entity changed makes the inactive
            // state and the cleared owner persist.
            be.setData(ModDataAttachments.SHOP_BINDING, data);
            be.setChanged();
        }

        // This is sent even when no block entity was found.
        ShopBindingService.message(breaker, Component.literal("已撤销售货状态：库存已退还，招牌已掉出。").withStyle(ChatFormatting.YELLOW));
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        Level level = event.getLevel();
        if (level instanceof ServerLevel serverLevel) {
            // Removing positions from the affected list lets the explosion still happen while
            // active shop racks stay intact.
            event.getAffectedBlocks().removeIf(pos -> ShopContainerProfiles.isSellableContainer(serverLevel.getBlockState(pos).getBlock()) && ShopBindingService.isShopActive(serverLevel, pos));
        }
    }

    /**
     * Spawns the stack at the block's centre with the normal pickup delay. An empty stack is
     * skipped.
     */
    private static void spawnDrop(ServerLevel level, BlockPos pos, ItemStack stack) {
        if (stack.isEmpty()) return;
        ItemEntity drop = new ItemEntity(level, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, stack);
        drop.setDefaultPickUpDelay();
        level.addFreshEntity(drop);
    }
}
