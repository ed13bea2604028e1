/*
 * Reacts to station blocks being placed or broken on the server and keeps the station registry in
 * step with the world. A placement only counts when a server player places it inside one of their
 * own store plots and has no station yet. A failed check cancels the event, clears the block and
 * tells the player why; a passing one records position, facing and owner. Breaking a station, or
 * any caller of removeAndCleanup, unregisters it and makes every customer bound to that position
 * despawn at once.
 */
package com.pribevik.bakeries_sim.customer.station;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.block.station.StationBlock;
import com.pribevik.bakeries_sim.customer.CustomerEntity;
import com.pribevik.bakeries_sim.registry.ModBlocks;
import com.pribevik.bakeries_sim.shop.branch.StoreBranch;
import com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/**
 * 顾客车站方块的放置 / 破坏生命周期监听.
 *
 * <h3>车站规则</h3>
 * <ul>
 *   <li><b>放置</b>: 只处理 CUSTOMER_STATION; 这里再检查:
 *       <ul>
 *         <li><b>必须</b>在玩家自己已激活的店铺地皮内放置,
 *             否则回收方块 + 退物品 + 提示</li>
 *         <li><b>每个玩家只能放一个</b>车站; 已有车站的玩家尝试第二个 -> 回收</li>
 *       </ul>
 *   </li>
 *   <li><b>破坏</b>: 从 SavedData 注销记录 + <b>让所有该车站的在场顾客立即离场</b>
 *       (CustomerEntity.requestImmediateDespawn)</li>
 * </ul>
 */
public final class CustomerStationEvents {

    private CustomerStationEvents() {}

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        BlockState placed = event.getPlacedBlock();
        // Placements of any other block return here untouched.
        if (!placed.is(ModBlocks.CUSTOMER_STATION.get())) return;
        // Client-side levels are skipped; the registry lives only on the server.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Entity placer = event.getEntity();
        // Placements by entities other than server players return here without creating a record.
        if (!(placer instanceof ServerPlayer player)) return;

        BlockPos pos = event.getPos();
        UUID owner = player.getUUID();

        // ===== 校验 1: 必须在自己的店铺地皮内 =====
        StoreBranchSavedData branches = StoreBranchSavedData.get(level);
        // The plot lookup is keyed by owner, dimension and position, so a plot owned by someone
        // else does not qualify.
        Optional<StoreBranch> mine = branches.findContaining(owner, level.dimension(), pos);
        if (mine.isEmpty()) {
            rollback(event, player, level, pos,
                    "§c车站必须放置在自己已激活的店铺地皮内");
            return;
        }

        // ===== 校验 2: 每玩家只能放一个 =====
        CustomerStationSavedData stations = CustomerStationSavedData.get(level);
        // The limit is per owner UUID across all dimensions, so a station elsewhere still blocks a
        // new one.
        Optional<CustomerStationSavedData.StationRecord> exists = stations.findByOwner(owner);
        if (exists.isPresent()) {
            BlockPos old = exists.get().pos();
            // The message quotes the existing station's block coordinates so the player can find
            // and remove it.
            rollback(event, player, level, pos,
                    "§c你已在 [" + old.getX() + "," + old.getY() + "," + old.getZ()
                            + "] 有一个车站,先拆掉才能放新的");
            return;
        }

        // 通过 → 把 facing 属性持久化, 注册到 SavedData
        Direction facing = placed.getValue(StationBlock.FACING);
        // add repeats the owner check; on false nothing is registered and no message is sent.
        boolean added = stations.add(level.dimension(), pos, facing, owner);
        if (added) {
            player.sendSystemMessage(Component.literal(
                    "§a[车站] 顾客将从此处出现。拆除会立即让所有在场顾客离场。"));
            BakeriesSimulation.LOGGER.info(
                    "[v1.310.70] [Station] placed by {} at {} facing={} branch={}",
                    player.getName().getString(), pos, facing, mine.get().name());
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BreakBlockEvent event) {
        BlockState state = event.getState();
        if (!state.is(ModBlocks.CUSTOMER_STATION.get())) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        BlockPos pos = event.getPos();
        // Breaking shares the same cleanup path as any other removal.
        removeAndCleanup(level, pos);
    }

    /**
     * 统一的"车站被移除 → 注销 + 顾客立即离场"逻辑.
     */
    public static void removeAndCleanup(ServerLevel level, BlockPos pos) {
        CustomerStationSavedData stations = CustomerStationSavedData.get(level);
        Optional<CustomerStationSavedData.StationRecord> removed =
                stations.removeByPos(level.dimension(), pos);
        // Positions with no record, such as stations that were never registered, return here
        // without touching any customer.
        if (removed.isEmpty()) return;
        BakeriesSimulation.LOGGER.info("[v1.310.70] [Station] removed at {} owner={}",
                pos, removed.get().ownerUuid());
        // 立即销毁所有该车站的在场顾客
        List<CustomerEntity> customers = level.getEntitiesOfClass(
                CustomerEntity.class, AABB.INFINITE);
        for (CustomerEntity c : customers) {
            BlockPos bind = c.getStationPos();
            // Customers with no bound station are skipped; only an exact position match despawns.
            if (bind != null && bind.equals(pos)) c.requestImmediateDespawn();
        }
    }

    private static void rollback(BlockEvent.EntityPlaceEvent event, ServerPlayer player,
                                 ServerLevel level, BlockPos pos, String reason) {
        // Cancelling alone may leave the block in place, so it is also set to air; flag 3 sends a
        // block update and notifies clients.
        event.setCanceled(true);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        player.sendSystemMessage(Component.literal(reason));
    }
}
