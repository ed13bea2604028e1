/*
 * Records customer events at a rack (visits, purchases, and visits that failed because the wanted
 * item was missing) into the customer log of the manager who runs the branch containing that rack.
 * Each public method wraps its log call in a LogAction and hands it to withLog. withLog finds the
 * branch, the online owner and the matching manager entry, then runs the action. Only a purchase
 * also grants experience. The owner's manager data is then written back. Nothing is recorded if
 * the owner is offline, the rack lies outside every branch, or the branch has no manager.
 */
package com.pribevik.bakeries_sim.manager.service;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.manager.data.CustomerLog;
import com.pribevik.bakeries_sim.manager.data.ManagerEntry;
import com.pribevik.bakeries_sim.manager.data.StoreManagerData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * 公共入口 — 把顾客到访 / 购买 / 缺货未购记录到店主对应分店店长的 CustomerLog.
 * 记录动作本身抛出的异常只写日志, 不抛给调用方.
 */
public final class ManagerCustomerLogService {

    private ManagerCustomerLogService() {}

    @FunctionalInterface
    private interface LogAction {
        void apply(CustomerLog log, ServerPlayer owner, ManagerEntry entry);
    }

    public static void onVisit(ServerLevel level, java.util.UUID ownerUuid,
                                net.minecraft.core.BlockPos rackPos, String customerName) {
        withLog(level, ownerUuid, rackPos, (log, p, e) -> log.recordVisit(customerName), "visit");
    }

    public static void onPurchase(ServerLevel level, java.util.UUID ownerUuid,
                                   net.minecraft.core.BlockPos rackPos, String customerName,
                                   net.minecraft.resources.Identifier itemId, long earnedRmb) {
        withLog(level, ownerUuid, rackPos, (log, p, e) -> {
            log.recordPurchase(customerName, itemId, earnedRmb);
        }, "purchase");
    }

    public static void onFailedVisit(ServerLevel level, java.util.UUID ownerUuid,
                                      net.minecraft.core.BlockPos rackPos, String customerName,
                                      net.minecraft.resources.Identifier wantedItem) {
        withLog(level, ownerUuid, rackPos, (log, p, e) -> {
            // The failed visit is stamped with the level's game time, read when withLog runs the
            // action.
            log.recordFailedVisit(customerName, wantedItem, level.getGameTime());
        }, "failed");
    }

    private static void withLog(ServerLevel level, java.util.UUID ownerUuid,
                                 net.minecraft.core.BlockPos rackPos,
                                 LogAction action, String tag) {
        // Missing arguments drop the event silently, with no log line.
        if (level == null || ownerUuid == null || rackPos == null) return;
        net.minecraft.server.MinecraftServer server = level.getServer();
        if (server == null) return;
        // Branch data always comes from the overworld's saved data; the rack's own dimension is
        // passed to findContaining to match the branch.
        com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData branchData =
                com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData.get(server.overworld());
        java.util.Optional<com.pribevik.bakeries_sim.shop.branch.StoreBranch> branchOpt =
                branchData.findContaining(ownerUuid, level.dimension(), rackPos);
        if (branchOpt.isEmpty()) return;
        com.pribevik.bakeries_sim.shop.branch.StoreBranch branch = branchOpt.get();
        // getPlayer only finds online players, so events that happen while the owner is away are
        // not recorded.
        net.minecraft.server.level.ServerPlayer owner = server.getPlayerList().getPlayer(ownerUuid);
        if (owner == null) return;
        StoreManagerData data = owner.getData(ModDataAttachments.STORE_MANAGER.get());
        ManagerEntry entry = null;
        // Takes the first manager whose branchId equals the branch id.
        for (ManagerEntry e : data.managers()) {
            if (e.branchId() == branch.id()) { entry = e; break; }
        }
        if (entry == null) return;
        try {
            action.apply(entry.customerLog(), owner, entry);
            // purchase 才 +2 EXP, 其他只累积日志不加 EXP
            if ("purchase".equals(tag)) entry.addExp(2);
            // Sets the attachment again after the entry and its log were changed, so the update is
            // stored on the owner.
            owner.setData(ModDataAttachments.STORE_MANAGER.get(), data);
        } catch (Exception ex) {
            // Only the exception message is logged, without a stack trace, and the caller carries
            // on normally.
            BakeriesSimulation.LOGGER.error("[CustomerLog] {} 失败: {}", tag, ex.getMessage());
        }
    }
}
