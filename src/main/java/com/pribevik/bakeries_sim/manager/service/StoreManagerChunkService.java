/*
 * Keeps each player's store managers present while the player is online. On login it rebinds one
 * cash register per owned branch. Then, for every manager entry whose branch still belongs to the
 * player, it force-loads the 3x3 chunks around the branch centre and spawns a manager if none
 * matches and the entry is not resting. On logout it walks the same entries, discards matching
 * managers and unforces the same nine chunks. Both handlers match a branch by id plus owner UUID
 * in the overworld's branch data. They must keep the same centre-to-chunk arithmetic so every
 * chunk forced at login is released at logout.
 */
package com.pribevik.bakeries_sim.manager.service;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.manager.data.ManagerEntry;
import com.pribevik.bakeries_sim.manager.data.StoreManagerData;
import com.pribevik.bakeries_sim.manager.entity.StoreManagerEntity;
import com.pribevik.bakeries_sim.registry.ModEntityTypes;
import com.pribevik.bakeries_sim.shop.branch.StoreBranch;
import com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * 店长驻店 — 登录时恢复收银机绑定、强制加载店长所在分店的 chunk 并按需补生成店长实体;
 * 登出时清除店长实体并释放 chunk force.
 */
public final class StoreManagerChunkService {

    private StoreManagerChunkService() {}

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Client-side or non-player events fall through here, so only server players reach the
        // lookups below.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!(sp.level() instanceof ServerLevel spLevel)) return;
        net.minecraft.server.MinecraftServer server = spLevel.getServer();
        StoreManagerData data = sp.getData(ModDataAttachments.STORE_MANAGER.get());
        // Branch data is always read from the overworld, whatever dimension the player is in; each
        // branch names its own dimension, which is resolved per branch below.
        StoreBranchSavedData branchData = StoreBranchSavedData.get(server.overworld());

        int activated = 0;

        // 静默恢复地皮激活: 扫描玩家每家分店范围, 找到第一台收银机即重新绑定店主.
        int reactivated = 0;
        for (StoreBranch branch : branchData.branches()) {
            if (!branch.ownerUuid().equals(sp.getUUID())) continue;
            ServerLevel lvl = server.getLevel(branch.dimension());
            if (lvl == null) continue;
            net.minecraft.core.BlockPos c = branch.center();
            // The scan radius is never below 8, so a branch with radius 3 still scans -8..8, which
            // is 17x17 columns times 9 vertical layers, or 2601 block reads.
            int r = Math.max(8, branch.radius());
            net.minecraft.core.BlockPos.MutableBlockPos cur = new net.minecraft.core.BlockPos.MutableBlockPos();
            // The labelled break stops at the first cash register found, so at most one register
            // per branch is rebound and reactivated counts branches, not registers.
            outer:
            for (int dx2 = -r; dx2 <= r; dx2++) {
                for (int dz2 = -r; dz2 <= r; dz2++) {
                    for (int dy2 = -4; dy2 <= 4; dy2++) {
                        cur.set(c.getX() + dx2, c.getY() + dy2, c.getZ() + dz2);
                        if (com.pribevik.bakeries_sim.compat.BakeriesIds.isCashRegisterComputer(
                                lvl.getBlockState(cur).getBlock())) {
                            // The mutable cursor is reused on every step, so an immutable copy is
                            // passed to the binding call.
                            com.pribevik.bakeries_sim.shop.ShopBindingService.bindCashRegisterOwner(
                                    lvl, cur.immutable(), sp.getUUID());
                            reactivated++;
                            break outer;
                        }
                    }
                }
            }
        }
        if (reactivated > 0) {
            BakeriesSimulation.LOGGER.info(
                    "[Chunk] player={} 静默恢复 {} 家店的地皮激活 (login)",
                    sp.getName().getString(), reactivated);
        }

        for (ManagerEntry entry : data.managers()) {
            StoreBranch branch = null;
            for (StoreBranch b : branchData.branches()) {
                // A manager entry whose branch is gone or now owned by someone else is skipped
                // entirely: no chunks are forced and it does not count toward activated.
                if (b.id() == entry.branchId() && b.ownerUuid().equals(sp.getUUID())) { branch = b; break; }
            }
            if (branch == null) continue;

            ServerLevel level = server.getLevel(branch.dimension());
            if (level == null) continue;
            BlockPos c = branch.center();
            // Shifting right by 4 floors to the chunk coordinate, including for negative values:
            // block x=-1 gives chunk -1, and x=35 gives chunk 2.
            int cx = c.getX() >> 4, cz = c.getZ() >> 4;
            // 强制加载分店中心周围 3x3 chunk
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++)
                    level.setChunkForced(cx + dx, cz + dz, true);

            // 登录时检查并按需 spawn 店长实体
            List<? extends StoreManagerEntity> existing = level.getEntities(EntityTypeTest.forClass(StoreManagerEntity.class),
                    m -> m.ownerUuid().map(u -> u.equals(sp.getUUID())).orElse(false) && m.branchId() == entry.branchId());
            // A resting entry still gets its chunks forced and is counted, but no entity is
            // spawned; an existing matching entity also suppresses the spawn.
            if (existing.isEmpty() && !entry.resting()) {
                StoreManagerEntity mgr = new StoreManagerEntity(ModEntityTypes.STORE_MANAGER.get(), level);
                BlockPos spawnPos = c;
                // The respawn is centred in the block one above the branch centre, with zero yaw
                // and pitch.
                mgr.snapTo(spawnPos.getX() + 0.5, spawnPos.getY() + 1, spawnPos.getZ() + 0.5, 0, 0);
                mgr.bindOwner(sp.getUUID(), entry.branchId());
                mgr.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), EntitySpawnReason.MOB_SUMMONED, null);
                level.addFreshEntity(mgr);
                BakeriesSimulation.LOGGER.info("[Chunk] player={} branchId={} 店长 respawn 于 {} (login 时缺失)",
                        sp.getName().getString(), entry.branchId(), spawnPos);
            }
            // Counts entries whose branch was found, whether or not a manager was spawned.
            activated++;
        }
        if (activated > 0) {
            BakeriesSimulation.LOGGER.info("[Chunk] player={} 激活 {} 个店长 chunk (login)",
                    sp.getName().getString(), activated);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!(sp.level() instanceof ServerLevel spLevel)) return;
        net.minecraft.server.MinecraftServer server = spLevel.getServer();
        java.util.UUID ownerUuid = sp.getUUID();

        // 遍历玩家的店长记录，逐一清除对应分店的店长实体 + 释放 chunk force
        StoreManagerData data = sp.getData(ModDataAttachments.STORE_MANAGER.get());
        StoreBranchSavedData branchData = StoreBranchSavedData.get(server.overworld());
        int released = 0;
        for (ManagerEntry entry : data.managers()) {
            // 找对应分店
            com.pribevik.bakeries_sim.shop.branch.StoreBranch branch = null;
            for (com.pribevik.bakeries_sim.shop.branch.StoreBranch b : branchData.branches()) {
                // Uses the same id-plus-owner match as login, so the entries released here are the
                // ones activated there.
                if (b.id() == entry.branchId() && b.ownerUuid().equals(ownerUuid)) { branch = b; break; }
            }
            if (branch == null) continue;
            ServerLevel level = server.getLevel(branch.dimension());
            if (level == null) continue;
            // 清除该分店的所有店长实体
            for (com.pribevik.bakeries_sim.manager.entity.StoreManagerEntity m : level.getEntities(
                    EntityTypeTest.forClass(com.pribevik.bakeries_sim.manager.entity.StoreManagerEntity.class),
                    e -> e.ownerUuid().map(u -> u.equals(ownerUuid)).orElse(false) &&
                         e.branchId() == entry.branchId())) {
                // Every matching entity is discarded, so duplicates for the same owner and branch
                // are removed together.
                m.discard();
            }
            // 释放 chunk force
            net.minecraft.core.BlockPos c = branch.center();
            int cx = c.getX() >> 4, cz = c.getZ() >> 4;
            // Unforces the same 3x3 block of chunks that login forced around the branch centre.
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++)
                    level.setChunkForced(cx + dx, cz + dz, false);
            released++;
        }
        if (released > 0) {
            BakeriesSimulation.LOGGER.info("[Chunk] player={} 释放 {} 个店长 chunk (logout)",
                    sp.getName().getString(), released);
        }
    }
}
