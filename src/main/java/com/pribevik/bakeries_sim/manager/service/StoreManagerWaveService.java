/*
 * Every 10th server tick, sends each owner's spawned manager entities toward customers waiting for
 * a handshake, and greets them once close. onServerTick takes the entries that have autoWave on
 * and are not resting. processEntry collects every owned manager entity for the entry's branch
 * within the branch radius plus 32, over the full level height. tryWaveOnce picks a matching
 * customer within 8 blocks of a manager: it walks toward one farther than 2.5 blocks, otherwise it
 * calls tryManagerHandshake. Each success adds 3 exp, and the player data is written back only
 * when exp changed.
 */
package com.pribevik.bakeries_sim.manager.service;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.customer.CustomerEntity;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.manager.data.ManagerEntry;
import com.pribevik.bakeries_sim.manager.data.StoreManagerData;
import com.pribevik.bakeries_sim.manager.entity.StoreManagerEntity;
import com.pribevik.bakeries_sim.shop.branch.StoreBranch;
import com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/**
 * 店长自动摇人 — 每 10 tick 扫描召唤出的 StoreManagerEntity, 若 8 格内有待握手顾客,
 * 走到 2.5 格距离内后触发握手 ({@link CustomerEntity#tryManagerHandshake}).
 *
 * <p>触发条件: 该 player 的 ManagerEntry.autoWave == true 且店长未休息.
 *
 * <p>每次成功摇客 +{@link #EXP_PER_HANDSHAKE} 经验.
 */
public final class StoreManagerWaveService {
    /**
     * This runs twice as often as the 20-tick stock and price scans.
     */
    public static final int SCAN_INTERVAL_TICKS = 10;
    /** 店长扫客半径 (以店长包围盒为基准). */
    private static final double SCAN_RADIUS = 8.0D;
    /** 接近判定距离, 近于此距离才握手. */
    private static final double HANDSHAKE_DISTANCE = 2.5D;
    private static final double MOVE_SPEED = 1.0D;
    /** 摇客一个 +{@value} 经验. */
    private static final int EXP_PER_HANDSHAKE = 3;

    /**
     * Static counter used only by this service, and nothing here resets it.
     */
    private static long tickCounter = 0;

    private StoreManagerWaveService() {}

    public static void onServerTick(MinecraftServer server) {
        tickCounter++;
        if (tickCounter % SCAN_INTERVAL_TICKS != 0) return;
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            StoreManagerData data = sp.getData(ModDataAttachments.STORE_MANAGER.get());
            if (data.managers().isEmpty()) continue;
            boolean anyExpChanged = false;
            for (ManagerEntry entry : data.managers()) {
                if (entry.resting() || !entry.autoWave()) continue;
                int gained = processEntry(server, sp.getUUID(), entry);
                if (gained > 0) {
                    // Example: two manager entities each greeting one customer give gained = 2 and
                    // 6 exp. The long cast makes the multiplication happen in long arithmetic.
                    entry.addExp(gained * (long) EXP_PER_HANDSHAKE);
                    anyExpChanged = true;
                }
            }
            if (anyExpChanged) {
                sp.setData(ModDataAttachments.STORE_MANAGER.get(), data);
            }
        }
    }

    /** 处理单个 manager entry, 返回成功摇到的顾客数. */
    private static int processEntry(MinecraftServer server, UUID ownerUuid, ManagerEntry entry) {
        Optional<StoreBranch> branchOpt = StoreBranchSavedData.get(server.overworld()).byId(entry.branchId());
        if (branchOpt.isEmpty()) return 0;
        StoreBranch branch = branchOpt.get();
        ServerLevel level = server.getLevel(branch.dimension());
        if (level == null) return 0;
        int r = branch.radius() + 32;
        AABB scan = new AABB(
                branch.center().getX() - r, level.getMinY(), branch.center().getZ() - r,
                branch.center().getX() + r, level.getMaxY(), branch.center().getZ() + r);
        // Every owned manager entity for the branch is processed, so several entities can each
        // greet a customer in one scan.
        List<StoreManagerEntity> managers = level.getEntitiesOfClass(StoreManagerEntity.class, scan,
                m -> m.ownerUuid().map(o -> o.equals(ownerUuid)).orElse(false)
                        && m.branchId() == entry.branchId());
        int handshakes = 0;
        for (StoreManagerEntity manager : managers) {
            handshakes += tryWaveOnce(level, manager, ownerUuid);
        }
        return handshakes;
    }

    /**
     * 让一个 manager 执行一次"扫客 → 走近 → 握手". 返回 1 表示成功摇到客人, 0 表示未动作.
     */
    private static int tryWaveOnce(ServerLevel level, StoreManagerEntity manager, UUID ownerUuid) {
        // 找 8 格内第一个待握手且归属 owner 的顾客
        AABB scanBox = manager.getBoundingBox().inflate(SCAN_RADIUS);
        List<CustomerEntity> nearby = level.getEntitiesOfClass(CustomerEntity.class, scanBox,
                c -> c.isAlive() && !c.isRemoved()
                        && c.wantsHandshake()
                        && c.ownerUuid() != null
                        && c.ownerUuid().equals(ownerUuid));
        if (nearby.isEmpty()) return 0;
        // The matches are not sorted by distance, so the target is whichever one the entity query
        // returns first.
        CustomerEntity target = nearby.get(0);

        double dist = manager.distanceTo(target);
        // Example: a customer 5 blocks away gets a moveTo and the method returns 0. The handshake
        // is tried on a later scan, once the distance is 2.5 or less.
        if (dist > HANDSHAKE_DISTANCE) {
            // 走位 (自动寻路复用 vanilla PathNavigation)
            manager.getNavigation().moveTo(target, MOVE_SPEED);
            return 0;
        }
        // 够近 → 停步 + 触发握手
        manager.getNavigation().stop();
        // The two 30F values are the largest yaw and pitch change per tick that the look control
        // may use.
        manager.getLookControl().setLookAt(target, 30F, 30F);
        // If the handshake fails, the method returns 0 with no bubble or exp, and the manager
        // stays stopped beside the customer.
        boolean ok = target.tryManagerHandshake(level);
        if (ok) {
            // 摇人成功 → 店长浮一条问候气泡
            StoreManagerBubbleService.onGreet(manager);
            BakeriesSimulation.LOGGER.debug("[Wave] manager={} owner={} customer={} → handshake OK",
                    manager.getStringUUID(), ownerUuid, target.getStringUUID());
            return 1;
        }
        return 0;
    }
}
