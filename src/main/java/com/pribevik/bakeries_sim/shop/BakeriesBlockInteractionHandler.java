/*
 * Routes server-side right-clicks on shop blocks to one handler per block kind, in a fixed order:
 * quality refresher, cash register computer, sellable container, then menu block, so a block
 * matched earlier never reaches a later check. Each handler may open a menu or send chat messages,
 * then cancels the event with SUCCESS or FAIL through consume or consumeFail. Paths that return
 * without those calls leave the click to normal handling. Claims come from StoreBranchSavedData,
 * register and rack ownership from ShopBindingService, and first-shop flags from the player data
 * attachment.
 */
package com.pribevik.bakeries_sim.shop;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.baker.BakerLevelProvider;
import com.pribevik.bakeries_sim.compat.BakeriesIds;
import com.pribevik.bakeries_sim.menu.BakeriesCashRegisterMenu;
import com.pribevik.bakeries_sim.menu.BakeriesRackMenu;
import com.pribevik.bakeries_sim.menu.QualityRefresherMenu;
import com.pribevik.bakeries_sim.registry.ModBlocks;
import com.pribevik.bakeries_sim.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * 店铺方块交互中央分发器。
 *
 * 接住服务端的 {@link PlayerInteractEvent.RightClickBlock} 事件,按被点击方块类型
 * (品质刷新器 / 收银电脑 / 可售容器 / 菜单方块)分发到对应处理逻辑;
 * 处理后通过 {@link PlayerInteractEvent.RightClickBlock#setCancellationResult} 告诉 MC 不再走原流程。
 */
public final class BakeriesBlockInteractionHandler {

    /**
     * Static-only holder; never instantiated.
     */
    private BakeriesBlockInteractionHandler() {}

    @net.neoforged.bus.api.SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The event fires on both logical sides; these two checks drop client-side calls and
        // non-server-player entities.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        // May be null; only the display-container path checks for this.
        BlockEntity be = level.getBlockEntity(pos);
        net.minecraft.world.level.block.Block block = level.getBlockState(pos).getBlock();

        // Order matters: a block that is both a refresher and a sellable container opens the
        // refresher menu only.
        if (block == ModBlocks.QUALITY_REFRESHER.get()) {
            handleQualityRefresher(event, player);
            return;
        }
        if (BakeriesIds.isCashRegisterComputer(block)) {
            handleCashRegister(event, player, level, pos, be);
            return;
        }
        if (ShopContainerProfiles.isSellableContainer(block)) {
            handleDisplayContainer(event, player, level, pos, be);
            return;
        }
        // Menu blocks come last, and their handler never cancels the event, so normal handling
        // continues.
        if (BakeriesIds.isMenu(block)) {
            handleMenu(event, player, pos);
        }
    }

    private static void handleQualityRefresher(PlayerInteractEvent.RightClickBlock event, ServerPlayer player) {
        player.openMenu(new net.minecraft.world.SimpleMenuProvider(
                (containerId, inventory, ignored) -> new QualityRefresherMenu(containerId, inventory),
                Component.translatable("block.bakeries_sim.quality_refresher")));
        // Cancels the event so the block's own use behaviour does not also run after the menu
        // opens.
        consume(event);
    }

    /**
     * 收银电脑玩家绑定规则(需 Shift+右键):
     *  1. 必须在自己的店铺地皮内
     *  2. 店铺内还没有其他收银电脑(这台已绑定给自己的除外)
     *  3. 这台电脑未绑定时写入 owner
     * 通过后打开界面。
     */
    private static void handleCashRegister(PlayerInteractEvent.RightClickBlock event, ServerPlayer player, ServerLevel level, BlockPos pos, BlockEntity be) {
        // 调试日志:记录收银电脑右键交互
        BakeriesSimulation.LOGGER.info(
                "[CashRegDebug] player={} pos={} shift={} hand={} face={} usedItem={}",
                player.getName().getString(),
                pos.toShortString(),
                player.isShiftKeyDown(),
                event.getHand(),
                event.getFace(),
                player.getItemInHand(event.getHand()).getItem());

        // Shift 门禁
        if (!player.isShiftKeyDown()) {
            // Returns without cancelling, so a plain right-click continues through normal
            // handling.
            return;
        }

        // Looks up any claim in this dimension whose area contains the clicked position.
        java.util.Optional<com.pribevik.bakeries_sim.shop.branch.StoreBranch> claimOpt =
                com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData.get(level)
                        .findAnyContaining(level.dimension(), pos);
        BakeriesSimulation.LOGGER.info(
                "[CashRegDebug] gate1 claimFound={} dimension={} pos={}",
                claimOpt.isPresent(), level.dimension(), pos.toShortString());
        if (claimOpt.isEmpty()) {
            ShopBindingService.message(player, "§c此处未激活为店铺地皮。请先手持【开店许可牌】Shift+右键地面激活 20×20 方形店铺。");
            consumeFail(event);
            return;
        }
        com.pribevik.bakeries_sim.shop.branch.StoreBranch claim = claimOpt.get();
        // Only the claim owner may bind; other players get FAIL and no menu.
        if (!claim.ownerUuid().equals(player.getUUID())) {
            ShopBindingService.message(player, "§c此处属于其他玩家的店铺【" + claim.name() + "】,你无法绑定这台收银电脑。");
            consumeFail(event);
            return;
        }

        // 2. 一店铺只能 1 台收银电脑
        boolean thisAlreadyBound = ShopBindingService.cashRegisterOwner(level, pos)
                .filter(uuid -> uuid.equals(player.getUUID()))
                .isPresent();
        // Counts registers in the claim that are already bound; the result may include this one.
        int existingCount = ShopBindingService.countCashRegistersInClaim(level, claim);
        // Re-clicking your own bound register passes (thisAlreadyBound true, count 1), but a
        // second register in a claim that already has one is rejected (false, count 1).
        if (!thisAlreadyBound && existingCount >= 1) {
            ShopBindingService.message(player,
                    "§c店铺【" + claim.name() + "】已有一台收银电脑,一店铺只准 1 台。");
            consumeFail(event);
            return;
        }

        // 首次绑定时写入 owner
        if (ShopBindingService.cashRegisterOwner(level, pos).isEmpty()) {
            // Runs only on the first bind; a register already bound to this player skips straight
            // to opening the menu.
            ShopBindingService.bindCashRegisterOwner(level, pos, player);
            ShopBindingService.message(player, "§a已将这台收银电脑绑定为店铺【" + claim.name() + "】的收银系统。");

            // 玩家完成第一个店铺的绑定 —— 写首店标志 + 显示称号,
            // 改值后 setData 写回并刷新称号同步。
            com.pribevik.bakeries_sim.data.BakeriesSimPlayerData d =
                    player.getData(com.pribevik.bakeries_sim.data.ModDataAttachments.PLAYER_DATA);
            // The first-shop flag and title are set only once per player, on the first register
            // ever bound.
            if (!d.hasBoundFirstShop()) {
                d.setHasBoundFirstShop(true);
                d.setShowTitle(true);
                // Writes the changed data back to the attachment before the title sync reads it.
                player.setData(com.pribevik.bakeries_sim.data.ModDataAttachments.PLAYER_DATA, d);
                BakerLevelProvider.refreshTitleSync(player);
            }
        }

        // The buffer writer sends per-player client data for this register along with the
        // menu-open packet, and the same pos is passed to the server-side menu.
        player.openMenu(new net.minecraft.world.SimpleMenuProvider(
                        (containerId, inventory, ignored) -> new BakeriesCashRegisterMenu(containerId, inventory, pos),
                        Component.literal("收银电脑 · 经营总览")),
                buffer -> BakeriesCashRegisterMenu.writeClientData(buffer, player, pos));
        consume(event);
    }

    private static void handleDisplayContainer(PlayerInteractEvent.RightClickBlock event, ServerPlayer player, ServerLevel level, BlockPos pos, BlockEntity be) {
        // With no block entity the click is left to normal handling and not cancelled.
        if (be == null) return;

        // 手持招牌:Shift+右键货架 → 把招牌挂到货架上;普通右键 → 提示需要 Shift
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        // Both hands are checked so a tag held in either hand counts. If both hands hold one, the
        // main hand is used.
        boolean tagInMain = mainHand.is(ModItems.SHOP_TAG.get());
        boolean tagInOff = offHand.is(ModItems.SHOP_TAG.get());
        if (tagInMain || tagInOff) {
            boolean shift = player.isShiftKeyDown();
            if (shift) {
                InteractionHand hand = tagInMain ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
                ShopBindingService.handleTagInteraction(level, player, pos, hand, true);
            } else {
                ShopBindingService.message(player, "[提示] 售货招牌要 Shift+右键货架才能挂上，普通右键不会生效（招牌不会被放进货架）。");
            }
            // Cancelled on both the shift and non-shift paths, so the rack's own use cannot pull
            // the tag into its slots.
            consume(event);
            return;
        }

        // 未激活货架——提示玩家先挂招牌
        if (!ShopBindingService.isShopActive(level, pos)) {
            // 只在 Shift+右键时提示,普通右键交给原版
            if (!player.isShiftKeyDown()) return;
            // The hints go only to shift-clicks; the event is not cancelled here.
            ShopBindingService.message(player, "[提示] 这个货架还不能售卖，下一步手持售货招牌 Shift+右键挂上。");
            ShopBindingService.message(player, "[提示] 招牌可在创造栏“烘焙坊经营”找到，或用 纸 + 棍 + 红石 合成。");
            return;
        }

        // 激活后的货架：普通右键直接打开菜单,按权限分流：
        //   店长 -> 商店库存
        //   其他玩家 -> 招牌购买
        // clientData 随菜单打开一次性下发。
        boolean isOwner = ShopBindingService.isRackShopOwner(player, pos);
        // Both branches build the same rack menu with the same client data; only the window title
        // differs between owner and buyer.
        if (isOwner) {
            player.openMenu(new net.minecraft.world.SimpleMenuProvider(
                            (containerId, inventory, ignored) -> new BakeriesRackMenu(containerId, inventory, pos),
                            Component.literal("商店库存")),
                    buffer -> BakeriesRackMenu.writeClientData(buffer, player, pos));
        } else {
            player.openMenu(new net.minecraft.world.SimpleMenuProvider(
                            (containerId, inventory, ignored) -> new BakeriesRackMenu(containerId, inventory, pos),
                            Component.literal("招牌购买")),
                    buffer -> BakeriesRackMenu.writeClientData(buffer, player, pos));
        }
        // Cancelled after either menu opens, so the container's own inventory screen does not also
        // open.
        consume(event);
    }

    /**
     * Takes no action and never cancels, whether or not shift is held.
     */
    private static void handleMenu(PlayerInteractEvent.RightClickBlock event, ServerPlayer player, BlockPos pos) {
        // 目前仅预留 Shift 门禁。
        if (!player.isShiftKeyDown()) return;
    }

    /** 告诉 MC 此次交互由我们处理,别再往下走原版 use() 流程。 */
    private static void consume(PlayerInteractEvent.RightClickBlock event) {
        // The result is what the interaction reports; cancelling stops the block's normal use from
        // running.
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /** 同 {@link #consume} 但结果为 {@link InteractionResult#FAIL} — 用于绑定拒绝路径。 */
    private static void consumeFail(PlayerInteractEvent.RightClickBlock event) {
        // FAIL is reported with the event cancelled, so a refused bind neither opens the
        // register's own screen nor counts as a success.
        event.setCancellationResult(net.minecraft.world.InteractionResult.FAIL);
        event.setCanceled(true);
    }
}
