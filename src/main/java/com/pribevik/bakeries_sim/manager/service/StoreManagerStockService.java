/*
 * Moves goods from each manager entry's bag onto empty rack slots in its branch, at most one stack
 * per entry per scan. Every 20th tick onServerTick takes the online players' entries that are not
 * resting and have autoStock on. processEntry finds the owner's living manager entity, gives way
 * if autoWave is on and a handshake customer is near, then looks for the first rack with an empty
 * slot and an allowed bag item. A manager farther than 2.5 blocks is only sent walking, and the
 * item is placed on a later scan. A successful move adds 1 exp, saves the player data and pushes
 * stocked bubbles; otherwise any empty slot triggers low-stock bubbles.
 */
package com.pribevik.bakeries_sim.manager.service;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.customer.CustomerEntity;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.manager.data.ManagerEntry;
import com.pribevik.bakeries_sim.manager.data.StoreManagerData;
import com.pribevik.bakeries_sim.manager.entity.StoreManagerEntity;
import com.pribevik.bakeries_sim.shop.ShopContainerProfiles;
import com.pribevik.bakeries_sim.shop.branch.StoreBranch;
import com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 数据驱动的店长自动补货服务.
 *
 * <p>每 20 tick 扫一次所有在线 player 的店长列表, 对每个 autoStock=true 的 entry:
 *   1. 从店长 entry 的背包里找可上架的商品
 *   2. 按扫描顺序找分店内第一个有空槽且可上架该商品的陈列架 (按 {@link ShopContainerProfiles} 过滤)
 *   3. 店长走到陈列架旁后, 把商品塞进空槽 (一次最多转移 1 组 stack)
 *   4. 每次成功补货 EXP +1
 */
public final class StoreManagerStockService {
    public static final int SCAN_INTERVAL_TICKS = 20;

    /** 单 tick 每个店长最多转移的 stack 数. */
    private static final int MAX_STACKS_PER_TICK = 1;

    /** 扫描容器时只看分店中心 y ± SCAN_Y_RADIUS 的层. */
    private static final int SCAN_Y_RADIUS = 8;

    /**
     * 店长从当前位置到陈列架的距离阈值, 超过此距离先走过去, 走到才补货.
     */
    private static final double RESTOCK_REACH = 2.5;

    /** 店长走向陈列架时的寻路速度. */
    private static final double WALK_SPEED = 1.0;

    /**
     * 店长避让半径: 开启 autoWave 时, 店长此半径内有同 owner 的待握手顾客, 本 tick 不上货.
     */
    private static final double HANDSHAKE_YIELD_RADIUS = 8.0;

    /**
     * Each service keeps its own static counter, so this schedule does not depend on the price or
     * wave services.
     */
    private static long tickCounter = 0;

    private StoreManagerStockService() {}

    public static void onServerTick(MinecraftServer server) {
        tickCounter++;
        if (tickCounter % SCAN_INTERVAL_TICKS != 0) return;

        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            // A player whose level is not a ServerLevel is skipped before any entry is looked at,
            // even though the branch may be in any dimension.
            if (!(sp.level() instanceof ServerLevel level)) continue;
            StoreManagerData data = sp.getData(ModDataAttachments.STORE_MANAGER.get());
            if (data.managers().isEmpty()) continue;
            boolean anyChanged = false;
            boolean anyBranchHasEmptyRackSlot = false;
            int stockedThisTick = 0;
            for (ManagerEntry e : data.managers()) {
                if (e.resting() || !e.autoStock()) continue;
                // The empty-slot check runs before processEntry, so a slot filled later in this
                // scan still counts as empty here. That only matters when nothing is stocked,
                // because any success takes the stocked path below.
                if (branchHasEmptyRackSlot(server, e)) anyBranchHasEmptyRackSlot = true;
                if (processEntry(server, level, sp, e)) {
                    anyChanged = true;
                    // Exp is added straight onto the entry held in data.managers(), and the
                    // setData below writes that same data object back.
                    e.addExp(1);
                    stockedThisTick++;
                }
            }
            // Bubbles go to the owner's manager entities in every branch, not only the branch that
            // stocked or reported empty slots.
            if (anyChanged) {
                sp.setData(ModDataAttachments.STORE_MANAGER.get(), data);
                // 补货成功: 给店长推补货气泡
                pushBubbleToOwnerManagers(server, sp.getUUID(), /* stocked */ true);
            } else if (anyBranchHasEmptyRackSlot) {
                // 陈列架有空位但本轮没补上货: 推低库存气泡
                pushBubbleToOwnerManagers(server, sp.getUUID(), /* stocked */ false);
            }
        }
    }

    /** 检查 entry 所在店里有没有至少一个能装 1 件商品的空陈列架槽位. 用于店员低库存提示. */
    private static boolean branchHasEmptyRackSlot(MinecraftServer server, ManagerEntry entry) {
        java.util.Optional<StoreBranch> branchOpt = StoreBranchSavedData.get(server.overworld()).byId(entry.branchId());
        if (branchOpt.isEmpty()) return false;
        StoreBranch branch = branchOpt.get();
        ServerLevel branchLevel = server.getLevel(branch.dimension());
        if (branchLevel == null) return false;
        BlockPos center = branch.center();
        int r = branch.radius();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // This scans the same volume as processEntry but ignores the bag. It can report true even
        // when the manager carries nothing that fits.
        for (int dy = -SCAN_Y_RADIUS; dy <= SCAN_Y_RADIUS; dy++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    cursor.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    if (!ShopContainerProfiles.isSellableContainer(branchLevel.getBlockState(cursor).getBlock())) continue;
                    BlockEntity be = branchLevel.getBlockEntity(cursor);
                    if (be instanceof Container rack) {
                        // Returns at the first rack with any empty slot, counting every slot of
                        // the container.
                        if (findEmptySlot(rack) >= 0) return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isBagEmpty(NonNullList<ItemStack> bag) {
        for (ItemStack s : bag) if (!s.isEmpty()) return false;
        return true;
    }

    /**
     * 给 owner 名下各分店附近的店长实体推 stocked / low_stock 气泡.
     * stocked=true: 补货刚成功; stocked=false: 陈列架有空槽但未补上货.
     */
    private static void pushBubbleToOwnerManagers(MinecraftServer server, UUID ownerUuid, boolean stocked) {
        // The owner is looked up again by UUID, and an owner who is offline gets no bubbles.
        ServerPlayer owner = server.getPlayerList().getPlayer(ownerUuid);
        if (owner == null) return;
        StoreManagerData md = owner.getData(ModDataAttachments.STORE_MANAGER.get());
        if (md.managers().isEmpty()) return;
        for (ManagerEntry me : md.managers()) {
            // 推到本分店所有 manager 实体 (可能多于 1)
            java.util.Optional<StoreBranch> bopt = StoreBranchSavedData.get(server.overworld()).byId(me.branchId());
            if (bopt.isEmpty()) continue;
            StoreBranch b = bopt.get();
            ServerLevel lvl = server.getLevel(b.dimension());
            if (lvl == null) continue;
            // The box reaches the branch radius plus 32 horizontally and spans the level's full
            // height. With radius 5 it runs from centre x−37 to x+37.
            int r = b.radius() + 32;
            AABB scan = new AABB(
                    b.center().getX() - r, lvl.getMinY(), b.center().getZ() - r,
                    b.center().getX() + r, lvl.getMaxY(), b.center().getZ() + r);
            for (StoreManagerEntity m : lvl.getEntitiesOfClass(StoreManagerEntity.class, scan,
                    e -> e.ownerUuid().map(u -> u.equals(ownerUuid)).orElse(false)
                            && e.branchId() == me.branchId())) {
                if (stocked) StoreManagerBubbleService.onStock(m);
                else StoreManagerBubbleService.onLowStock(m);
            }
        }
    }

    private static java.util.Optional<StoreManagerEntity> findManagerEntity(
            ServerLevel branchLevel, StoreBranch branch, UUID ownerUuid, int branchId) {
        // The margin here is radius + 16, narrower than the +32 used for bubbles, and only living
        // entities count. When several match, the first in the returned list is used.
        int r = branch.radius() + 16;
        AABB scan = new AABB(
                branch.center().getX() - r, branchLevel.getMinY(),
                branch.center().getZ() - r, branch.center().getX() + r,
                branchLevel.getMaxY(), branch.center().getZ() + r);
        List<StoreManagerEntity> found = branchLevel.getEntitiesOfClass(
                StoreManagerEntity.class, scan,
                m -> m.ownerUuid().map(u -> u.equals(ownerUuid)).orElse(false)
                        && m.branchId() == branchId && m.isAlive());
        if (found.isEmpty()) return java.util.Optional.empty();
        return java.util.Optional.of(found.get(0));
    }

    /** 店长 8 格内是否有同 owner 的待握手顾客 — 用于店长避让. */
    private static boolean hasPendingHandshake(ServerLevel level, StoreManagerEntity manager, UUID ownerUuid) {
        // Inflating the bounding box by 8 reaches 8 blocks beyond the manager's hitbox, the same
        // reach StoreManagerWaveService uses to find customers.
        AABB scanBox = manager.getBoundingBox().inflate(HANDSHAKE_YIELD_RADIUS);
        List<CustomerEntity> nearby =
                level.getEntitiesOfClass(CustomerEntity.class,
                        scanBox,
                        c -> c.isAlive() && !c.isRemoved()
                                && c.wantsHandshake()
                                && c.ownerUuid() != null
                                && c.ownerUuid().equals(ownerUuid));
        return !nearby.isEmpty();
    }

    private static boolean processEntry(MinecraftServer server, ServerLevel playerLevel, ServerPlayer sp, ManagerEntry entry) {
        Optional<StoreBranch> branchOpt = StoreBranchSavedData.get(server.overworld()).byId(entry.branchId());
        if (branchOpt.isEmpty()) return false;
        StoreBranch branch = branchOpt.get();
        ServerLevel branchLevel = server.getLevel(branch.dimension());
        if (branchLevel == null) return false;

        // With no living manager entity near the branch, nothing is stocked, even if both the bag
        // and the racks are ready.
        Optional<StoreManagerEntity> managerOpt = findManagerEntity(branchLevel, branch, sp.getUUID(), entry.branchId());
        if (managerOpt.isEmpty()) return false;
        StoreManagerEntity manager = managerOpt.get();

        // 让路给 customer: 仅当 autoWave 开启且半径内有待握手顾客时, 本 tick 放弃补货.
        if (entry.autoWave() && hasPendingHandshake(branchLevel, manager, sp.getUUID())) {
            BakeriesSimulation.LOGGER.debug("[Stock] branch={} 让路给握手: 店长 8 格内有待握手顾客, 本 tick 不上货",
                entry.branchId());
            return false;
        }

        NonNullList<ItemStack> bag = entry.inventory();
        BlockPos center = branch.center();
        int r = branch.radius();

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos targetRackPos = null;
        Container targetRack = null;
        int targetEmptySlot = -1;
        int targetBagIdx = -1;

        // The labelled break stops at the first rack that has both an empty slot and an allowed
        // bag item. The scan runs y from bottom to top, then x, then z, so the lowest layers win.
        outer:
        for (int dy = -SCAN_Y_RADIUS; dy <= SCAN_Y_RADIUS; dy++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    cursor.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    BlockState state = branchLevel.getBlockState(cursor);
                    if (!ShopContainerProfiles.isSellableContainer(state.getBlock())) continue;
                    BlockEntity be = branchLevel.getBlockEntity(cursor);
                    if (!(be instanceof Container rack)) continue;
                    int emptySlot = findEmptySlot(rack);
                    if (emptySlot < 0) continue;
                    // Only racks with an empty slot reach this check, and the check depends on the
                    // rack's block, not on the slot.
                    int bagIdx = findMovableStack(bag, branchLevel, cursor, rack);
                    if (bagIdx < 0) continue;

                    // immutable() separates the stored target from the mutable cursor.
                    targetRackPos = cursor.immutable();
                    targetRack = rack;
                    targetEmptySlot = emptySlot;
                    targetBagIdx = bagIdx;
                    break outer;
                }
            }
        }

        if (targetRackPos == null) return false;

        // 渐进补货: 先把店长走到陈列架附近, 到达后才往架子里放.
        // 若远于 RESTOCK_REACH, 本 tick 只安排走位, 不补货.
        Vec3 rackCenter = Vec3.atCenterOf(targetRackPos);
        double dist = manager.position().distanceTo(rackCenter);
        // Example: a manager 4.0 blocks from the rack centre is over 2.5, so this scan only starts
        // the walk and returns false. No exp is given, and since the slot is still empty the owner
        // gets a low-stock bubble unless another entry stocked.
        if (dist > RESTOCK_REACH) {
            // moveTo 的返回值不检查; 下一轮扫描会重新派它走过去.
            manager.getNavigation().moveTo(rackCenter.x, rackCenter.y, rackCenter.z, WALK_SPEED);
            manager.getLookControl().setLookAt(rackCenter);
            // 记录店长到架子的距离, 便于排查寻路卡住
            BakeriesSimulation.LOGGER.debug(
                    "[Stock] branch={} 店长距离 rack {} = {}, 派它走过去 (阈值 {})",
                    entry.branchId(), targetRackPos.toShortString(),
                    String.format("%.2f", dist), RESTOCK_REACH);
            return false;
        }

        // 距离 OK: 停下来 lookAt, 真·补货.
        manager.getLookControl().setLookAt(rackCenter);
        // Stops any remaining path so the manager stays at the rack once it is close enough.
        if (!manager.getNavigation().isDone()) manager.getNavigation().stop();

        ItemStack src = bag.get(targetBagIdx);
        ItemStack move = src.copy();
        // The move is capped at one full stack. Example: a bag stack of 20 with a max of 64 moves
        // all 20, and the bag slot then becomes empty.
        move.setCount(Math.min(src.getCount(), src.getMaxStackSize()));
        targetRack.setItem(targetEmptySlot, move);
        src.shrink(move.getCount());
        // A stack shrunk to nothing is replaced with ItemStack.EMPTY, so the bag slot holds the
        // shared empty stack.
        if (src.isEmpty()) bag.set(targetBagIdx, ItemStack.EMPTY);
        targetRack.setChanged();

        BakeriesSimulation.LOGGER.debug(
                "[Stock] branch={} player={} moved {} x{} bagSlot={} rackSlot={} 距离={}",
                entry.branchId(), sp.getName().getString(),
                move.getHoverName().getString(), move.getCount(), targetBagIdx, targetEmptySlot,
                String.format("%.2f", dist));
        return true;
    }

    /**
     * Returns the lowest empty slot index across the whole container, or -1 when every slot is
     * filled.
     */
    private static int findEmptySlot(Container rack) {
        for (int i = 0; i < rack.getContainerSize(); i++) {
            if (rack.getItem(i).isEmpty()) return i;
        }
        return -1;
    }

    /**
     * 遍历背包, 返回第一个 {@link ShopContainerProfiles#allowsItem} 对该架子方块返回 true 的非空 stack 下标;
     * 没有则返回 -1.
     */
    private static int findMovableStack(NonNullList<ItemStack> bag, ServerLevel level, BlockPos rackPos, Container rack) {
        for (int i = 0; i < bag.size(); i++) {
            ItemStack s = bag.get(i);
            if (s.isEmpty()) continue;
            // Goes through the bag in order, so earlier bag slots are stocked first. The rack's
            // block state is read again for each non-empty stack.
            if (ShopContainerProfiles.allowsItem(level.getBlockState(rackPos).getBlock(), s)) {
                return i;
            }
        }
        return -1;
    }
}
