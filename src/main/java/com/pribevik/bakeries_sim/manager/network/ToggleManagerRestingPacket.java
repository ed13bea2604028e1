/*
 * Starts or stops store-manager entities for the sending player's branches and records each
 * branch's resting flag in the player's StoreManagerData attachment. The server handler has two
 * paths. A negative branch id with resting false wakes every resting entry the player owns. Any
 * other request acts on one branch, after checking that it exists in both the attachment and the
 * overworld's branch saved data and belongs to the sender. Waking spawns a manager at the branch
 * center only if no matching entity is found, resting discards every match, and each path writes
 * the attachment back at its end.
 */
package com.pribevik.bakeries_sim.manager.network;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.manager.data.StoreManagerData;
import com.pribevik.bakeries_sim.manager.entity.StoreManagerEntity;
import com.pribevik.bakeries_sim.registry.ModEntityTypes;
import com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 切换店长'休息/开工' (resting toggle).
 *
 * <p>服务端处理:
 * <ul>
 *   <li>{@code resting=true}: 查找 branchId 对应的店长实体, 若存在则 discard(), 并标 ManagerEntry.resting=true</li>
 *   <li>{@code resting=false}: 若对应店长实体不存在, 则在 branch 中心 spawn 一个
 *       新店长, bind owner+branchId, 并标 resting=false</li>
 * </ul>
 */
public record ToggleManagerRestingPacket(int branchId, boolean resting) implements CustomPacketPayload {

    public static final Type<ToggleManagerRestingPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", "toggle_manager_resting"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleManagerRestingPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ToggleManagerRestingPacket::branchId,
                    ByteBufCodecs.BOOL,    ToggleManagerRestingPacket::resting,
                    ToggleManagerRestingPacket::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ToggleManagerRestingPacket p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // The player's level must be a ServerLevel to reach the server, its other dimensions
            // and the overworld.
            if (!(sp.level() instanceof ServerLevel spLevel)) return;

            StoreManagerData data = sp.getData(ModDataAttachments.STORE_MANAGER.get());
            // Branch records always come from the overworld's saved data, whatever dimension the
            // player is in; each branch's own dimension is resolved later.
            StoreBranchSavedData bd = StoreBranchSavedData.get(spLevel.getServer().overworld());

            // branchId < 0 且 resting=false: 唤醒所有休息中的店长
            if (p.branchId() < 0 && !p.resting()) {
                int waked = 0;
                for (var entry : data.managers()) {
                    // Entries that are not resting, whose branch record is gone, that belong to
                    // another owner or whose dimension is not loaded are skipped and left
                    // unchanged.
                    if (!entry.resting()) continue;
                    var branch = bd.byId(entry.branchId()).orElse(null);
                    if (branch == null) continue;
                    // 仅处理本 player 拥有的分店
                    if (!branch.ownerUuid().equals(sp.getUUID())) continue;
                    var level = spLevel.getServer().getLevel(branch.dimension());
                    if (level == null) continue;

                    // A match needs the same owner UUID and the same branch id; entities without
                    // an owner never match.
                    java.util.List<? extends StoreManagerEntity> found = level.getEntities(
                            net.minecraft.world.level.entity.EntityTypeTest.forClass(StoreManagerEntity.class),
                            m -> m.ownerUuid().map(u -> u.equals(sp.getUUID())).orElse(false)
                                    && m.branchId() == entry.branchId());
                    // Spawning only when nothing matches keeps a branch from getting a second
                    // manager.
                    if (found.isEmpty()) {
                        StoreManagerEntity mgr = new StoreManagerEntity(ModEntityTypes.STORE_MANAGER.get(), level);
                        BlockPos spawnPos = branch.center();
                        // The spawn point is centred on the block above the branch center: center
                        // (10, 64, -3) gives (10.5, 65.0, -2.5), with yaw and pitch 0.
                        mgr.snapTo(spawnPos.getX() + 0.5, spawnPos.getY() + 1.0, spawnPos.getZ() + 0.5, 0f, 0f);
                        // Owner and branch are bound before the entity is added, so later lookups
                        // with the same predicate find it.
                        mgr.bindOwner(sp.getUUID(), entry.branchId());
                        mgr.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos),
                                net.minecraft.world.entity.EntitySpawnReason.MOB_SUMMONED, null);
                        level.addFreshEntity(mgr);
                    }
                    // The entry is marked working and counted even when a manager entity already
                    // existed.
                    entry.setResting(false);
                    waked++;
                }
                sp.setData(ModDataAttachments.STORE_MANAGER.get(), data);
                if (waked > 0) {
                    sp.sendSystemMessage(Component.literal("§a[店长] 已唤醒 " + waked + " 名店长上工"));
                } else {
                    sp.sendSystemMessage(Component.literal("§7[店长] 当前没有休息中的店长"));
                }
                return;
            }

            // Single-branch path: the entry must exist in the player's data before ownership is
            // checked against the saved branch.
            var opt = data.byBranch(p.branchId());
            if (opt.isEmpty()) {
                sp.sendSystemMessage(Component.literal("§c[店长] 未找到分店 " + p.branchId()));
                return;
            }
            var entry = opt.get();
            var branch = bd.byId(p.branchId()).orElse(null);
            // A missing branch record and a branch owned by someone else give the same refusal
            // message.
            if (branch == null || !branch.ownerUuid().equals(sp.getUUID())) {
                sp.sendSystemMessage(Component.literal("§c[店长] 你不是店长的雇主, 无权操作"));
                return;
            }
            var level = spLevel.getServer().getLevel(branch.dimension());
            if (level == null) {
                sp.sendSystemMessage(Component.literal("§c[店长] 分店维度未加载"));
                return;
            }

            // 查找现存同 branchId/同 owner 的店长
            java.util.List<? extends StoreManagerEntity> found = level.getEntities(
                    net.minecraft.world.level.entity.EntityTypeTest.forClass(StoreManagerEntity.class),
                    m -> m.ownerUuid().map(u -> u.equals(sp.getUUID())).orElse(false)
                            && m.branchId() == p.branchId());

            // Resting removes every matching entity, not just one, and sets the flag even if none
            // were found.
            if (p.resting()) {
                // 收工: discard 所有同 branchId 的店长
                for (var m : found) m.discard();
                entry.setResting(true);
                sp.sendSystemMessage(Component.literal("§7[店长] " + branch.name() + " 的店长已休息, 不再拢客/上货/定价"));
            } else {
                // 开工: 若实体不在则 spawn; 标 resting=false
                if (found.isEmpty()) {
                    // Same spawn steps as the wake-all path, run only when no matching manager was
                    // found.
                    StoreManagerEntity mgr = new StoreManagerEntity(ModEntityTypes.STORE_MANAGER.get(), level);
                    BlockPos spawnPos = branch.center();
                    mgr.snapTo(spawnPos.getX() + 0.5, spawnPos.getY() + 1.0, spawnPos.getZ() + 0.5, 0f, 0f);
                    mgr.bindOwner(sp.getUUID(), p.branchId());
                    mgr.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos),
                            net.minecraft.world.entity.EntitySpawnReason.MOB_SUMMONED, null);
                    level.addFreshEntity(mgr);
                }
                entry.setResting(false);
                sp.sendSystemMessage(Component.literal("§a[店长] " + branch.name() + " 的店长已开工"));
            }
            // Both toggle outcomes reach this write-back and log; the refusals above return
            // without saving.
            sp.setData(ModDataAttachments.STORE_MANAGER.get(), data);
            BakeriesSimulation.LOGGER.info("[ToggleResting] player={} branchId={} resting={}",
                    sp.getName().getString(), p.branchId(), p.resting());
        });
    }
}
