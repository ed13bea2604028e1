/*
 * Uses NeoForge event listeners to make drink blocks, as identified by BakeriesIds.isDrink, end up
 * only on top of a coffee table and stay there. A right-click on a block is refused when it
 * targets a drink already standing on a table. A held drink is also refused when it is aimed at
 * anything other than the table's top face, or while sneaking. Sneak-using a drink in the air is
 * refused as well, and the placement event re-checks the block below as a fallback. Breaking a
 * table-top drink clears its count in CoffeeDrinkUsesSavedData, removes the block without drops
 * and messages the player.
 */
package com.pribevik.bakeries_sim.furniture;

import com.pribevik.bakeries_sim.compat.BakeriesIds;
import com.pribevik.bakeries_sim.util.DevLogger;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * 饮品"只能放在咖啡桌顶面"的统一闸门 + 防作弊清理。
 *
 * 玩家破坏咖啡桌顶面的饮品方块时:
 *   - 取消掉落
 *   - 清掉该位置的 SavedData uses 计数
 */
@EventBusSubscriber(modid = "bakeries_sim")
public final class DrinkPlacementGate {
    /**
     * Holds only static event handlers, so it is never instantiated.
     */
    private DrinkPlacementGate() {}

    /**
     * Takes Object so any event entity can be passed; only a ServerPlayer gets the red text, and
     * the true flag shows it as an overlay above the hotbar instead of in chat.
     */
    private static void notifyReject(Object playerObj) {
        if (playerObj instanceof ServerPlayer sp) {
            sp.sendSystemMessage(Component.literal("[烘焙坊] 饮品只能放在咖啡桌顶面, 顾客才会坐下来喝。").withStyle(ChatFormatting.RED), true);
        }
    }

    // 右键方块: 拦截桌顶饮品回收, 以及在咖啡桌顶面以外放置饮品
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        if (level == null) return;

        net.minecraft.core.BlockPos targetPos = event.getPos();
        net.minecraft.world.level.block.state.BlockState targetState = level.getBlockState(targetPos);
        Identifier targetIdCheck = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(targetState.getBlock());

        // 防"右键咖啡桌顶面饮品 → 收回进背包"作弊
        if (BakeriesIds.isDrink(targetIdCheck)) {
            Identifier belowId = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(level.getBlockState(targetPos.below()).getBlock());
            if (BakeriesIds.COFFEE_TABLE.equals(belowId)) {
                if (!level.isClientSide()) {
                    DevLogger.info("[DRINK-GATE] RightClick 拦截桌顶饮品回收 target=" + targetIdCheck + " @ " + targetPos);
                }
                event.setCanceled(true);
                // FAIL together with cancelling stops both the block's own use and the item's use
                // for this click.
                event.setCancellationResult(net.minecraft.world.InteractionResult.FAIL);
                notifyDrinkNotRetrievable(event.getEntity());
                return;
            }
        }

        ItemStack held = event.getItemStack();
        // From here on only held drinks matter; empty hands and other items fall through to
        // default behaviour.
        if (held == null || held.isEmpty()) return;
        Identifier itemId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(held.getItem());
        if (!BakeriesIds.isDrink(itemId)) return;

        // 唯一允许: 玩家右键咖啡桌,且命中点在咖啡桌"顶面" + 不按 shift
        Block targetBlock = targetState.getBlock();
        Identifier targetId = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(targetBlock);
        boolean isCoffeeTable = BakeriesIds.COFFEE_TABLE.equals(targetId);
        // BlockHitResult 的 UP 面代表 Direction.UP = "顶面"
        boolean topFace = event.getFace() != null && event.getFace().name().equals("UP");
        boolean sneak = event.getEntity() != null && event.getEntity().isShiftKeyDown();

        // Example: clicking a coffee table's side face, or its top face while sneaking, skips this
        // return and reaches the refusal below.
        if (isCoffeeTable && topFace && !sneak) {
            // 允许, 让 MC 默认行为摆放成 BlockItem
            return;
        }
        // Only the log line is limited to the server side; cancelling and setting the result run
        // on both sides, while the message reaches only a ServerPlayer.
        if (!level.isClientSide()) {
            DevLogger.info("[DRINK-GATE] RightClickBlock 拒绝 drink=" + itemId + " target=" + targetId + " face=" + event.getFace() + " sneak=" + sneak + " isCoffee=" + isCoffeeTable);
        }
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.FAIL);
        notifyReject(event.getEntity());
    }

    // 手持饮品 shift+右键: 拒绝
    @SubscribeEvent
    public static void onRightClickItem(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickItem event) {
        Level level = event.getLevel();
        if (level == null) return;
        ItemStack held = event.getItemStack();
        if (held == null || held.isEmpty()) return;
        Identifier itemId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(held.getItem());
        if (!BakeriesIds.isDrink(itemId)) return;

        // 仅拦截 shift+右键手持饮品
        boolean sneak = event.getEntity() != null && event.getEntity().isShiftKeyDown();
        // Using a held drink without sneaking passes through untouched; only the sneaking case is
        // refused.
        if (!sneak) return;
        if (!level.isClientSide()) {
            DevLogger.info("[DRINK-GATE] RightClickItem 拒绝 (sneak+drink) drink=" + itemId);
        }
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.FAIL);
        notifyReject(event.getEntity());
    }

    // 兜底: 在非桌顶放饮品, 这里再次拦截
    @SubscribeEvent
    public static void onEntityPlaceBlock(BlockEvent.EntityPlaceEvent event) {
        net.minecraft.world.level.block.state.BlockState placedState = event.getPlacedBlock();

        // Logged for every entity placement of any block, before the drink filter runs.
        DevLogger.info("[DRINK-GATE] EntityPlace RAW: placed=" + (placedState == null ? "null" : placedState.getBlock()) + " levelClass=" + (event.getLevel() == null ? "null" : event.getLevel().getClass().getSimpleName()));

        if (placedState == null) return;

        Identifier placedId = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(placedState.getBlock());

        if (!BakeriesIds.isDrink(placedId)) return;

        // LevelAccessor 的 getBlockState 在所有方法签名下都有, 不需要 instanceof
        net.minecraft.world.level.LevelAccessor levelAcc = event.getLevel();
        net.minecraft.core.BlockPos placedAt = event.getPos();
        net.minecraft.core.BlockPos below = placedAt.below();
        Identifier belowId = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(levelAcc.getBlockState(below).getBlock());

        DevLogger.info("[DRINK-GATE] EntityPlace DRINK: drink=" + placedId + " at=" + placedAt + " below=" + belowId
                + " isCoffee=" + BakeriesIds.COFFEE_TABLE.equals(belowId));

        // Unlike onRightClickBlock, this looks only at the block directly under the new position,
        // not at the clicked face or sneaking.
        if (BakeriesIds.COFFEE_TABLE.equals(belowId)) {
            // 放在咖啡桌顶面: 放行
            return;
        }

        event.setCanceled(true);
        notifyReject(event.getEntity());
    }

    // 玩家破坏桌顶饮品方块时,清掉 SavedData 中的 uses 计数 + 取消掉落
    @SubscribeEvent
    public static void onBlockBreak(net.neoforged.neoforge.event.level.block.BreakBlockEvent event) {
        // Non-server levels are ignored, since the counter lives only in the server-side saved
        // data.
        if (!(event.getLevel() instanceof ServerLevel sl)) return;

        BlockPos pos = event.getPos();
        var state = sl.getBlockState(pos);
        Identifier blockId = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (!BakeriesIds.isDrink(blockId)) return;

        // 检查下方是否是咖啡桌(只关心咖啡桌顶面饮品)
        Identifier belowId = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(sl.getBlockState(pos.below()).getBlock());
        // Drinks not standing on a coffee table break normally, with their usual drops, and their
        // stored count is left as it is.
        if (!BakeriesIds.COFFEE_TABLE.equals(belowId)) return;

        // 清 SavedData uses 计数
        var uses = CoffeeDrinkUsesSavedData.get(sl);
        // The count is read before clearing only so it can appear in the log line.
        int usedTimes = uses.getUses(pos);
        uses.clear(pos);

        // After logging, the break is cancelled so the normal drop path does not run, and the
        // block is set to air directly with flag 3 (neighbour update plus client sync), so the
        // drink vanishes and nothing drops.
        DevLogger.info("[DRINK-GATE] 玩家破坏桌顶饮品 " + blockId + " @ " + pos + " uses=" + usedTimes + " → 无掉落, 清计数");

        // 取消破坏事件, 不产生掉落
        event.setCanceled(true);

        // 直接把方块设为空气
        sl.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);

        notifyDrinkNotRetrievable(event.getPlayer());
    }

    /**
     * Same ServerPlayer filter and overlay display as notifyReject, with the message used for both
     * the table-top right-click refusal and the break.
     */
    private static void notifyDrinkNotRetrievable(Object playerObj) {
        if (playerObj instanceof ServerPlayer sp) {
            sp.sendSystemMessage(Component
                    .literal("[烘焙坊] 咖啡桌上的饮品只能被顾客喝掉, 无法回收进背包 (防作弊)。")
                    .withStyle(ChatFormatting.RED), true);
        }
    }
}
