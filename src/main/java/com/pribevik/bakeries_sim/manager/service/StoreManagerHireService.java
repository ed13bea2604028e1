/*
 * Hires a manager for the owned branch the player is standing in. It requires a server level and a
 * containing branch owned by the player. It refuses a branch that already has a ManagerEntry, then
 * charges HIRE_PRICE. Next it spawns a named manager at the player's feet, records the entry and
 * writes the attachment back. A failure before payment leaves balance, world and data unchanged.
 * Payment comes before the spawn and the entry, so a failed payment creates nothing.
 */
package com.pribevik.bakeries_sim.manager.service;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.manager.data.ManagerEntry;
import com.pribevik.bakeries_sim.manager.data.StoreManagerData;
import com.pribevik.bakeries_sim.manager.data.StoreManagerFormula;
import com.pribevik.bakeries_sim.manager.entity.StoreManagerEntity;
import com.pribevik.bakeries_sim.registry.ModEntityTypes;
import com.pribevik.bakeries_sim.shop.branch.StoreBranch;
import com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;

/**
 * 雇佣店长业务入口.
 *
 * 流程 (店长死绑, 不可重雇):
 * 1. 必须站在自己的某家分店范围内
 * 2. 该店尚未有店长 (ManagerEntry 已存在 = 死绑, 直接拒绝)
 * 3. 扣 10000 金币
 * 4. 在玩家脚下生成 StoreManagerEntity
 * 5. hireForBranch 创建 ManagerEntry
 */
public final class StoreManagerHireService {

    /** 雇佣结果 — 是否成功及给玩家的提示文本. */
    public record HireResult(boolean success, String message) {
        public static HireResult ok(String msg) { return new HireResult(true, msg); }
        public static HireResult fail(String msg) { return new HireResult(false, msg); }
    }

    private StoreManagerHireService() {}

    public static HireResult hire(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return HireResult.fail("必须在服务端世界执行");
        StoreBranchSavedData branchData = StoreBranchSavedData.get(level.getServer().overworld());
        BlockPos playerPos = player.blockPosition();

        // 1) 必须站在自己某家店内
        Optional<StoreBranch> myBranch = branchData.findContaining(player.getUUID(), level.dimension(), playerPos);
        // Empty means the player's position lies in none of their own branches in this dimension;
        // standing in another player's branch also fails.
        if (myBranch.isEmpty()) {
            return HireResult.fail("请站在你自己的某家分店内再雇店长");
        }
        StoreBranch branch = myBranch.get();

        StoreManagerData data = player.getData(ModDataAttachments.STORE_MANAGER.get());
        // 2) 该店铺尚未有店长 (ManagerEntry 已存在 = 死绑, 直接拒绝)
        if (data.hasManager(branch.id())) {
            // Any existing entry blocks hiring, with no check of whether its entity is still
            // alive, so a branch can never be hired for twice.
            return HireResult.fail(branch.name() + " 已经有一位店长了 (店长死绑, 不可重雇)");
        }

        // 3) 扣 10000 金币
        long price = StoreManagerFormula.HIRE_PRICE;
        // The economy call both checks and deducts; on failure its message is placed after the
        // shortfall label in the reply.
        com.pribevik.bakeries_sim.economy.EconomyResult payResult = com.pribevik.bakeries_sim.economy.EconomyService.tryPay(player, price);
        if (!payResult.success()) {
            return HireResult.fail(String.format("金币不足 (需 %d, 差 %s)", price, payResult.message()));
        }
        BakeriesSimulation.LOGGER.info("[HireManager] player={} branchId={} 扣款={} 余额={}",
                player.getName().getString(), branch.id(), price, payResult.balanceAfter());

        // 4) 在玩家所站位置生成 NPC 实体
        StoreManagerEntity entity = new StoreManagerEntity(ModEntityTypes.STORE_MANAGER.get(), level);
        BlockPos spawnPos = playerPos;
        // Unlike the login respawn at centre Y+1, this places the manager at the player's own
        // block height and facing the player's yaw.
        entity.snapTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5,
                player.getYRot(), 0.0F);
        // Owner and branch id are bound before spawning so that owner-and-branch matching can find
        // this entity.
        entity.bindOwner(player.getUUID(), branch.id());
        // 标准 finalizeSpawn
        entity.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos),
                EntitySpawnReason.MOB_SUMMONED, null);
        // 名字改成该店铺名 + "店长"
        net.minecraft.network.chat.MutableComponent displayName =
                Component.literal(branch.name() + "店长").withStyle(ChatFormatting.YELLOW);
        // The name is set after finalizeSpawn and shown above the entity, for example branch
        // "North" gives "North店长" in yellow.
        entity.setCustomName(displayName);
        entity.setCustomNameVisible(true);
        level.addFreshEntity(entity);

        // 5) 为该店铺创建 ManagerEntry 并保存
        ManagerEntry entry = data.hireForBranch(branch.id());
        // The mutated data is stored back on the player so that the new entry is saved.
        player.setData(ModDataAttachments.STORE_MANAGER.get(), data);
        BakeriesSimulation.LOGGER.info(
                "[HireManager] SUCCESS player={} branchId={} spawn={} entryLevel={}",
                player.getName().getString(), branch.id(), spawnPos, entry.managerLevel());
        // The reply reports the new entry's level and the free slot count the formula derives from
        // that level.
        return HireResult.ok(String.format(
                "店长已就位 (%s · Lv%d · 免费格%d)",
                branch.name(), entry.managerLevel(),
                StoreManagerFormula.freeSlots(entry.managerLevel())));
    }
}
