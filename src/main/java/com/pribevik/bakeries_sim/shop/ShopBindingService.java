/*
 * Tracks which player owns each cash-register computer, which register each shop entry block links
 * to, whether each register is open for business, and whether a sellable container carries a shop
 * tag. Owners and entry links live in static maps keyed by a dimension-and-coordinate string, and
 * are mirrored into the SHOP_BINDING block-entity attachment so lookups can fall back to it and
 * refill the map. Access checks chain linkedCashRegister, then cashRegisterOwner, then compare the
 * player's UUID. handleTagInteraction decides whether a shift-click applies or removes the shop
 * tag, checking the store-branch claim and counting bound registers in it first. Register
 * open/closed state lives only in a map.
 */
package com.pribevik.bakeries_sim.shop;

import com.renyigesai.bakeries.common.blocks.bread_rack.GlassBreadRackBlock;
import com.pribevik.bakeries_sim.compat.BakeriesIds;
import com.pribevik.bakeries_sim.registry.ModItems;
import com.pribevik.bakeries_sim.shop.branch.StoreBranch;
import com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData;
import com.pribevik.bakeries_sim.shop.growth.FurnitureCounterTicker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds only static state and methods; the private constructor stops instances.
 */
public final class ShopBindingService {

    /**
     * Horizontal half-width of the box scanned by findNearbyCashRegister; with the fixed vertical
     * span of -2..2 this gives 13 by 5 by 13 = 845 positions.
     */
    public static final int SEARCH_RADIUS = 6;
    /**
     * Register key to owner UUID; filled by bindCashRegisterOwner and by the attachment fallback
     * in cashRegisterOwner, and scanned by countCashRegistersInClaim, which parses coordinates
     * back out of the key.
     */
    private static final Map<String, UUID> CASH_OWNERS = new HashMap<>();
    /**
     * Entry-block key to the register position it was bound to; values are immutable copies, so a
     * caller's mutable position can't change them later.
     */
    private static final Map<String, BlockPos> ENTRY_TO_CASH = new HashMap<>();

    /** Runtime open/closed per cash register. */
    private static final Map<String, Boolean> CASH_OPEN_STATES = new HashMap<>();

    private ShopBindingService() {
    }

    /**
     * Binds using the player's UUID through the UUID overload.
     */
    public static boolean bindCashRegisterOwner(ServerLevel level, BlockPos pos, ServerPlayer owner) {
        return bindCashRegisterOwner(level, pos, owner.getUUID());
    }

    public static boolean bindCashRegisterOwner(ServerLevel level, BlockPos pos, UUID ownerUuid) {
        // Refuses to bind unless the block at pos is a cash-register computer, so no runtime or
        // saved entry is written for other blocks.
        if (!BakeriesIds.isCashRegisterComputer(level.getBlockState(pos).getBlock())) {
            return false;
        }
        // Replaces any earlier owner for this register; the same key is later read by
        // cashRegisterOwner and countCashRegistersInClaim.
        CASH_OWNERS.put(key(level, pos), ownerUuid);
        FurnitureCounterTicker.registerShop(level, pos);

        // 同步写入 BlockEntity attachment 持久化
        BlockEntity be = level.getBlockEntity(pos);
        // Without a block entity the binding is kept only in the runtime map.
        if (be != null) {
            // The register's attachment records both its owner and its own position, and
            // setChanged marks the block entity for saving.
            ShopBindingData data = be.getData(com.pribevik.bakeries_sim.data.ModDataAttachments.SHOP_BINDING);
            data.bindOwner(ownerUuid);
            data.bindCashRegister(pos.getX(), pos.getY(), pos.getZ());
            be.setData(com.pribevik.bakeries_sim.data.ModDataAttachments.SHOP_BINDING, data);
            be.setChanged();
        }
        return true;
    }

    public static Optional<UUID> cashRegisterOwner(ServerLevel level, BlockPos pos) {
        if (!BakeriesIds.isCashRegisterComputer(level.getBlockState(pos).getBlock())) {
            return Optional.empty();
        }
        // The runtime map wins over the attachment when both hold an owner.
        UUID runtimeOwner = CASH_OWNERS.get(key(level, pos));
        if (runtimeOwner != null) {
            return Optional.of(runtimeOwner);
        }
        // 回退到 BlockEntity attachment (运行时表中没有记录时), 并补回运行时表
        BlockEntity be = level.getBlockEntity(pos);
        if (be != null) {
            UUID savedOwner = be.getData(com.pribevik.bakeries_sim.data.ModDataAttachments.SHOP_BINDING).ownerUuid();
            // Refills the runtime map so later calls and countCashRegistersInClaim see this
            // register; a null saved owner is not cached and yields empty.
            if (savedOwner != null) CASH_OWNERS.put(key(level, pos), savedOwner);
            return Optional.ofNullable(savedOwner);
        }
        return Optional.empty();
    }

    /**
     * Only the register position is validated; entryPos can be any block, and its mapping is
     * overwritten on each call.
     */
    public static boolean bindEntryToCashRegister(ServerLevel level, BlockPos entryPos, BlockPos cashPos) {
        if (!BakeriesIds.isCashRegisterComputer(level.getBlockState(cashPos).getBlock())) {
            return false;
        }
        ENTRY_TO_CASH.put(key(level, entryPos), cashPos.immutable());

        // The entry's attachment gets only the register coordinates, not an owner.
        BlockEntity entry = level.getBlockEntity(entryPos);
        if (entry != null) {
            ShopBindingData data = entry.getData(com.pribevik.bakeries_sim.data.ModDataAttachments.SHOP_BINDING);
            data.bindCashRegister(cashPos.getX(), cashPos.getY(), cashPos.getZ());
            entry.setData(com.pribevik.bakeries_sim.data.ModDataAttachments.SHOP_BINDING, data);
            entry.setChanged();
        }
        return true;
    }

    /**
     * Resolves in three steps: runtime map, then the entry's saved register coordinates, then a
     * nearby scan; candidates from the first two are rechecked to still be registers, so a removed
     * register falls through to the next step.
     */
    public static Optional<BlockPos> linkedCashRegister(ServerLevel level, BlockPos entryPos) {
        BlockPos runtime = ENTRY_TO_CASH.get(key(level, entryPos));
        if (runtime != null && BakeriesIds.isCashRegisterComputer(level.getBlockState(runtime).getBlock())) {
            return Optional.of(runtime);
        }
        // 回退到 BlockEntity attachment (运行时表中没有记录时)
        BlockEntity entry = level.getBlockEntity(entryPos);
        if (entry != null) {
            ShopBindingData data = entry.getData(com.pribevik.bakeries_sim.data.ModDataAttachments.SHOP_BINDING);
            if (data.hasCashRegister()) {
                BlockPos cashPos = new BlockPos(data.cashX(), data.cashY(), data.cashZ());
                if (BakeriesIds.isCashRegisterComputer(level.getBlockState(cashPos).getBlock())) {
                    return Optional.of(cashPos);
                }
            }
        }
        // Last resort: the scan result is returned but stored in neither the map nor the
        // attachment.
        return findNearbyCashRegister(level, entryPos);
    }

    /**
     * Scans dy from -2 to +2, then dx, then dz from -6 to +6, returning the first register in that
     * order rather than the closest; a register at dy -1 is returned before an adjacent one at dy
     * 0.
     */
    public static Optional<BlockPos> findNearbyCashRegister(ServerLevel level, BlockPos center) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -SEARCH_RADIUS; dx <= SEARCH_RADIUS; dx++) {
                for (int dz = -SEARCH_RADIUS; dz <= SEARCH_RADIUS; dz++) {
                    // One mutable cursor serves every position; the hit is copied with immutable()
                    // because the cursor would keep changing.
                    cursor.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    if (BakeriesIds.isCashRegisterComputer(level.getBlockState(cursor).getBlock())) {
                        return Optional.of(cursor.immutable());
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * False when no register can be resolved or the register has no owner.
     */
    public static boolean isOwnerOfLinkedShop(ServerPlayer player, BlockPos entryPos) {
        ServerLevel level = player.level();
        Optional<BlockPos> cashPos = linkedCashRegister(level, entryPos);
        if (cashPos.isEmpty()) {
            return false;
        }
        Optional<UUID> owner = cashRegisterOwner(level, cashPos.get());
        // Ownership passes through the link: a player owns an entry when they own whichever
        // register it resolves to.
        return owner.isPresent() && owner.get().equals(player.getUUID());
    }

    /**
     * Three gates in order: the block must be a shop entry, the player within 8 blocks of its
     * centre, then owner of the linked register.
     */
    public static boolean canUseShopEntry(ServerPlayer player, BlockPos entryPos) {
        ServerLevel level = player.level();
        if (!BakeriesIds.isShopEntry(level.getBlockState(entryPos).getBlock())) {
            return false;
        }
        // 64 is 8 squared; a player 7 blocks straight above the centre gives 49 and passes, while
        // 9 blocks gives 81 and fails.
        if (player.distanceToSqr(entryPos.getX() + 0.5D, entryPos.getY() + 0.5D, entryPos.getZ() + 0.5D) > 64.0D) {
            return false;
        }
        return isOwnerOfLinkedShop(player, entryPos);
    }

    /**
     * Builds one diagnostic line from the same lookups as canUseShopEntry; linkedCashRegister may
     * run the nearby scan, and the final canUseShopEntry call repeats the lookups.
     */
    public static String debugAccess(ServerPlayer player, BlockPos entryPos) {
        ServerLevel level = player.level();
        String blockId = BuiltInRegistries.BLOCK.getKey(level.getBlockState(entryPos).getBlock()).toString();
        double distanceSqr = player.distanceToSqr(entryPos.getX() + 0.5D, entryPos.getY() + 0.5D, entryPos.getZ() + 0.5D);
        Optional<BlockPos> cashPos = linkedCashRegister(level, entryPos);
        // flatMap leaves owner empty when no register is linked.
        Optional<UUID> owner = cashPos.flatMap(cash -> cashRegisterOwner(level, cash));
        // Locale.ROOT keeps the decimal separator a point whatever the server locale.
        return "block=" + blockId
                + ", isEntry=" + BakeriesIds.isShopEntry(level.getBlockState(entryPos).getBlock())
                + ", distanceSqr=" + String.format(Locale.ROOT, "%.2f", distanceSqr)
                + ", linkedCash=" + cashPos.map(Vec3i::toShortString).orElse("none")
                + ", owner=" + owner.map(UUID::toString).orElse("none")
                + ", player=" + player.getUUID()
                + ", isOwner=" + (owner.isPresent() && owner.get().equals(player.getUUID()))
                + ", canUse=" + canUseShopEntry(player, entryPos);
    }

    public static void message(ServerPlayer player, String text) {
        player.sendSystemMessage(Component.literal(text));
    }

    public static void message(ServerPlayer player, Component component) {
        player.sendSystemMessage(component);
    }

    // --- 售卖容器状态查询 -------------------------------------------------

    /** 该方块是否已启用售卖模式. */
    public static boolean isShopActive(ServerLevel level, BlockPos pos) {
        // Only blocks ShopContainerProfiles accepts as sellable can report active; the flag comes
        // from the attachment alone, with no runtime map.
        if (!ShopContainerProfiles.isSellableContainer(level.getBlockState(pos).getBlock())) {
            return false;
        }
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) {
            return false;
        }
        return be.getData(com.pribevik.bakeries_sim.data.ModDataAttachments.SHOP_BINDING).shopActive();
    }

    /** 若该容器处于售卖模式,返回其归属店主 UUID. */
    public static Optional<UUID> rackShopOwner(ServerLevel level, BlockPos pos) {
        if (!ShopContainerProfiles.isSellableContainer(level.getBlockState(pos).getBlock())) {
            return Optional.empty();
        }
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) {
            return Optional.empty();
        }
        ShopBindingData data = be.getData(com.pribevik.bakeries_sim.data.ModDataAttachments.SHOP_BINDING);
        if (!data.shopActive()) {
            return Optional.empty();
        }
        // Active data with no owner yields empty rather than failing.
        return Optional.ofNullable(data.ownerUuid());
    }

    /** 玩家是否为该售卖容器的所有者. */
    public static boolean isRackShopOwner(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.level();
        // An empty owner maps to false, so inactive or non-sellable containers never match.
        return rackShopOwner(level, pos).map(uuid -> uuid.equals(player.getUUID())).orElse(false);
    }

    // --- 售卖容器状态切换: Shift+右键挂上/撕下售货招牌 ----------------------

    /**
     * Shift+右键切换售卖状态.
     *
     * 切换:
     *   已激活 + 所有者 + Shift → 撕下招牌: 库存退还玩家(塞不下则掉落) + 退还 shop_tag 1 个
     *   已激活 → PASS
     *   未激活且非 Shift → PASS
     *   未激活 + Shift → 挂牌: 必须位于本人的店铺地皮内,且地皮内有收银电脑,
     *     否则拒绝并提示
     */
    public static InteractionResult handleTagInteraction(
            ServerLevel level, ServerPlayer player, BlockPos pos, InteractionHand hand,
            boolean shift) {

        // Blocks without a block entity are left to normal interaction.
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) {
            return InteractionResult.PASS;
        }

        ShopBindingData data = be.getData(com.pribevik.bakeries_sim.data.ModDataAttachments.SHOP_BINDING);
        boolean active = data.shopActive();
        UUID ownerUuid = data.ownerUuid();
        // A container with no owner UUID never counts as owned.
        boolean isOwner = ownerUuid != null && ownerUuid.equals(player.getUUID());

        // 已激活 + 拥有者 + Shift → 关闭售卖
        if (active && shift && isOwner) {
            // An owner's shift-click on an active container removes the tag; anyone else's
            // shift-click on it reaches the PASS below.
            removeShopTag(level, player, pos, be, data, hand);
            return InteractionResult.SUCCESS;
        }

        // 已激活 → 让 Shift+交互流程走
        if (active) {
            // Every other interaction with an active container passes through, so plain clicks and
            // non-owners reach normal handling.
            return InteractionResult.PASS;
        }

        // 未激活 → Shift+右键才触发挂牌交互
        if (!shift) {
            return InteractionResult.PASS;
        }

        // 未激活 + Shift → 核查店铺归属 + 内部有收银电脑
        Optional<StoreBranch> claimOpt = StoreBranchSavedData.get(level).findAnyContaining(level.dimension(), pos);
        // Requires a store-branch claim covering pos in this dimension; a claim owned by someone
        // else is rejected next.
        if (claimOpt.isEmpty()) {
            message(player, "§c此处未激活为店铺地皮。请先手持【开店许可牌】Shift+右键地面激活 20×20 方形店铺。");
            return InteractionResult.FAIL;
        }
        StoreBranch claim = claimOpt.get();
        if (!claim.ownerUuid().equals(player.getUUID())) {
            message(player, "§c此处属于其他玩家的店铺【" + claim.name() + "】,你无法在这里挂招牌。");
            return InteractionResult.FAIL;
        }
        // Counts only registers in the runtime owner map that belong to the claim owner and lie
        // inside the claim, so a register placed but never bound does not count.
        int cashCount = countCashRegistersInClaim(level, claim);
        if (cashCount < 1) {
            message(player, "§c店铺【" + claim.name() + "】还没有收银电脑。请先在地皮内放置收银电脑,并 Shift+右键激活收银系统。");
            return InteractionResult.FAIL;
        }

        // 挂牌
        applyShopTag(level, player, pos, be, data, hand, claim);
        return InteractionResult.SUCCESS;
    }

    /**
     * Saves the active flag and owner first, then closes a glass door, resends the block, takes
     * one item from the hand unless creative, and confirms with sound and message.
     */
    private static void applyShopTag(
            ServerLevel level, ServerPlayer player, BlockPos pos, BlockEntity be,
            ShopBindingData data, InteractionHand hand, StoreBranch claim) {

        // 标记售卖并绑定主人
        data.bindOwner(player.getUUID());
        data.setShopActive(true);
        be.setData(com.pribevik.bakeries_sim.data.ModDataAttachments.SHOP_BINDING, data);
        be.setChanged();

        // 强制关闭玻璃门
        closeGlassDoorIfOpen(level, pos);

        // Old and new state are the same; the call only has the block resent to clients watching
        // it.
        level.sendBlockUpdated(pos, be.getBlockState(), be.getBlockState(), 3);

        // 扣物品
        ItemStack inHand = player.getItemInHand(hand);
        // Creative players keep the item.
        if (!player.getAbilities().instabuild) {
            inHand.shrink(1);
        }

        level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 1.0F, 1.0F);
        message(player, "§a已挂上售货招牌：" + ShopContainerProfiles.displayName(level.getBlockState(pos).getBlock())
                + " 进入售货状态,归属店铺【" + claim.name() + "】。下一步：把商品放进货架,再右键货架定价。");
    }

    /** 如果玻璃面包架的门正开着,强制关闭. */
    private static void closeGlassDoorIfOpen(ServerLevel level, BlockPos pos) {
        // Any throwable inside is swallowed, so a problem closing the door never stops
        // applyShopTag.
        try {
            BlockState state = level.getBlockState(pos);
            // 如果存在 "open" 属性,尝试关闭
            if (state.hasProperty(GlassBreadRackBlock.OPEN) && state.getValue(GlassBreadRackBlock.OPEN)) {
                // 触发关闭动画
                level.blockEvent(pos, state.getBlock(), 0, 1);
                // 直接清除 OPEN 属性
                level.setBlock(pos, state.setValue(GlassBreadRackBlock.OPEN, false), 3);
                // Plays only when the door was open, since the whole branch depends on OPEN being
                // true.
                level.playSound(null, pos, SoundEvents.IRON_DOOR_CLOSE, SoundSource.BLOCKS, 0.6F, 1.0F);
            }
        } catch (Throwable ignored) {
            // 静默: 不影响核心逻辑
        }
    }

    /**
     * Empties the container into the player first, then clears the active flag and owner, resends
     * the block, and returns exactly one shop tag.
     */
    private static void removeShopTag(
            ServerLevel level, ServerPlayer player, BlockPos pos, BlockEntity be,
            ShopBindingData data, InteractionHand hand) {

        // 清除所有物品 & 退还 Shop_Tag
        if (be instanceof Container container) {
            // Skipped when the block entity is not a Container; the tag state is still cleared
            // below.
            for (int i = 0; i < container.getContainerSize(); i++) {
                ItemStack stack = container.getItem(i);
                if (!stack.isEmpty()) {
                    // 尝试还回玩家背包,塞不下就掉落
                    ItemStack copy = stack.copy();
                    // After the slot is cleared the items exist only in copy, so returning or
                    // dropping it cannot duplicate them.
                    container.setItem(i, ItemStack.EMPTY);
                    // When the inventory cannot take the stack, the copy is spawned as an item
                    // entity one block above the container's centre.
                    if (!player.getInventory().add(copy)) {
                        net.minecraft.world.entity.item.ItemEntity drop = new net.minecraft.world.entity.item.ItemEntity(
                            level, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, copy);
                        // The default pickup delay is set before the entity joins the level.
                        drop.setDefaultPickUpDelay();
                        level.addFreshEntity(drop);
                    }
                }
            }
            // One setChanged after the loop covers every cleared slot.
            container.setChanged();
        }

        data.setShopActive(false);
        // With the owner cleared, a later shift-click by anyone goes through the claim checks in
        // handleTagInteraction again.
        data.clearOwner();
        be.setData(com.pribevik.bakeries_sim.data.ModDataAttachments.SHOP_BINDING, data);
        be.setChanged();

        level.sendBlockUpdated(pos, be.getBlockState(), be.getBlockState(), 3);

        // 退还一个 Shop_Tag
        ItemStack returnTag = new ItemStack(ModItems.SHOP_TAG.get(), 1);
        // The returned tag drops at the player, half a block up, not at the container.
        if (!player.getInventory().add(returnTag)) {
            net.minecraft.world.entity.item.ItemEntity drop = new net.minecraft.world.entity.item.ItemEntity(
                level, player.getX(), player.getY() + 0.5, player.getZ(), returnTag);
            drop.setDefaultPickUpDelay();
            level.addFreshEntity(drop);
        }

        level.playSound(null, pos, SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 1.0F, 1.0F);
        message(player, "已撕下售货招牌：库存已退还，售卖容器恢复正常。");
    }

    /**
     * The key is the dimension key's toString, a colon, then x,y,z; countCashRegistersInClaim
     * depends on this exact layout to parse coordinates back.
     */
    private static String key(ServerLevel level, BlockPos pos) {
        return level.dimension().toString() + ":" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    /**
     * 统计该店铺地皮范围内由店主绑定的收银电脑数量.
     * 用于挂牌前核查"必须先放置并激活收银电脑".
     */
    public static int countCashRegistersInClaim(ServerLevel level, StoreBranch claim) {
        // The prefix includes the trailing colon, so only keys from this dimension match.
        String dimPrefix = level.dimension().toString() + ":";
        int count = 0;
        // Walks every bound register in all dimensions on each call.
        for (Map.Entry<String, UUID> entry : CASH_OWNERS.entrySet()) {
            String k = entry.getKey();
            if (!k.startsWith(dimPrefix)) continue;
            if (!entry.getValue().equals(claim.ownerUuid())) continue;
            // 解析坐标检查 contains
            String coords = k.substring(dimPrefix.length());
            String[] parts = coords.split(",");
            // Skips a suffix that doesn't split into exactly three parts.
            if (parts.length != 3) continue;
            try {
                int x = Integer.parseInt(parts[0]);
                int y = Integer.parseInt(parts[1]);
                int z = Integer.parseInt(parts[2]);
                BlockPos cashPos = new BlockPos(x, y, z);
                // 二次核查: 确认方块真的是收银电脑
                if (!BakeriesIds.isCashRegisterComputer(level.getBlockState(cashPos).getBlock())) continue;
                // Counts only after confirming the block is still a register, and only inside the
                // claim bounds.
                if (claim.contains(cashPos)) count++;
            } catch (NumberFormatException ignored) {
            }
        }
        return count;
    }

    // --- 收银机开营状态 ---

    public static boolean isShopOpen(ServerLevel level, BlockPos cashPos) {
        // Registers never toggled read as closed; nothing here writes this state to a block
        // entity, so it exists only while the map holds it.
        return CASH_OPEN_STATES.getOrDefault(key(level, cashPos), Boolean.FALSE);
    }

    /**
     * 切换收银机开营状态.
     * @return 切换后的新状态 (true=开营)
     */
    public static boolean toggleShopOpen(ServerLevel level, BlockPos cashPos) {
        String k = key(level, cashPos);
        // A missing entry reads as false, so the first toggle opens: false becomes true.
        boolean next = !CASH_OPEN_STATES.getOrDefault(k, Boolean.FALSE);
        CASH_OPEN_STATES.put(k, next);
        return next;
    }

    public static void setShopOpen(ServerLevel level, BlockPos cashPos, boolean open) {
        // Overwrites unconditionally, without checking the block is a register.
        CASH_OPEN_STATES.put(key(level, cashPos), open);
    }
}
