/*
 * Decides, on a fixed tick interval, whether a sellable shop container near each player or store
 * manager should receive a new customer, and creates that customer. onLevelTick fires every 200
 * ticks in a server level that has players, prunes stale cooldowns, then scans a box around each
 * player and around each non-resting manager's anchor. Each box scan stops at its first spawn.
 * trySpawnForRack runs a chain of gates (container type, active shop, cooldown, online owner,
 * anger effect, station in this dimension and open, lingering capacity), then builds, names and
 * places the customer beside the owner's station. A static map keyed by dimension and position
 * holds each rack's next allowed spawn tick and is shared by every level and scan.
 */
package com.pribevik.bakeries_sim.customer;

import com.pribevik.bakeries_sim.block.station.StationBlock;
import com.pribevik.bakeries_sim.block.station.StationBlockEntity;
import com.pribevik.bakeries_sim.customer.station.CustomerStationSavedData;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.manager.data.ManagerEntry;
import com.pribevik.bakeries_sim.manager.data.StoreManagerData;
import com.pribevik.bakeries_sim.manager.entity.StoreManagerEntity;
import com.pribevik.bakeries_sim.registry.ModEntityTypes;
import com.pribevik.bakeries_sim.registry.ModMobEffects;
import com.pribevik.bakeries_sim.shop.ShopBindingData;
import com.pribevik.bakeries_sim.shop.ShopBindingService;
import com.pribevik.bakeries_sim.shop.ShopContainerProfiles;
import com.pribevik.bakeries_sim.shop.ShopPopularityService;
import com.pribevik.bakeries_sim.shop.branch.StoreBranch;
import com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData;
import com.pribevik.bakeries_sim.shop.growth.FurniturePlaceGuard;
import com.pribevik.bakeries_sim.util.DevLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * 顾客刷新调度:
 *   - trySpawnForRackNow 可对指定货架立即尝试(忽略冷却)
 *   - 每 200 tick (10s) 扫描所有玩家及店长周围的货架
 * 这里只负责"要不要在此货架刷新一位顾客"的判定与实体创建。
 */
public final class CustomerSpawner {
    /**
     * onLevelTick only proceeds on game times divisible by this, and pruneCooldowns uses six times
     * it (1200 ticks) as the expiry margin.
     */
    private static final int SCAN_INTERVAL_TICKS = 200;
    /**
     * dx and dz each run from -12 to 12, so a box spans 25 blocks on both horizontal axes.
     */
    private static final int HORIZONTAL_SCAN_RADIUS = 12;
    /**
     * dy runs from -4 to 4, so each box checks 25 * 25 * 9 = 5625 positions.
     */
    private static final int VERTICAL_SCAN_RADIUS = 4;

    /**
     * Next game tick at which each rack may spawn again, keyed by key(). It is static and held
     * only in memory. Entries are written on a spawn or a capacity skip and removed by
     * pruneCooldowns.
     */
    private static final Map<String, Long> RACK_NEXT_SPAWN_TICK = new HashMap<>();

    /**
     * Static-only holder; it is never instantiated.
     */
    private CustomerSpawner() {
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Only server levels proceed; for example, game time 400 passes the modulo check, while
        // 401 returns at once. A level with no players skips the manager scans as well.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        long gameTime = level.getGameTime();
        if (gameTime % SCAN_INTERVAL_TICKS != 0) return;
        if (level.players().isEmpty()) return;

        // Pruning runs before scanning, so the map only holds entries that are recent or still
        // cooling down.
        pruneCooldowns(gameTime);
        for (ServerPlayer player : level.players()) {
            scanAroundPlayer(level, player, gameTime);
        }
        // 店长 NPC 附近的货架也触发扫描
        scanAroundStoreManagers(level, gameTime);
    }

    /**
     * 遍历所有在线玩家持有的未休息店长, 以店长所在位置(找不到实体时用 branch 中心)为锚点做货架扫描。
     */
    private static void scanAroundStoreManagers(ServerLevel level, long gameTime) {
        // Iterates the players present in this level, not every player on the server.
        for (ServerPlayer player : level.players()) {
            StoreManagerData mgrData = player.getData(ModDataAttachments.STORE_MANAGER.get());
            if (mgrData == null) continue;
            for (ManagerEntry entry : mgrData.managers()) {
                if (entry.resting()) continue;
                // 在主世界存档中按 branchId 和店主查找对应 branch
                StoreBranchSavedData branchData = StoreBranchSavedData
                        .get(level.getServer().overworld());
                // Linear search for the branch whose id matches the entry and whose owner is this
                // player. The branch list always comes from the overworld's saved data, whichever
                // level is ticking.
                StoreBranch branch = null;
                for (StoreBranch b : branchData.branches()) {
                    if (b.id() == entry.branchId() && b.ownerUuid().equals(player.getUUID())) {
                        branch = b; break;
                    }
                }
                // A manager entry with no matching branch produces no scan.
                if (branch == null) continue;
                // 仅当 level 与 branch 在同一 dimension 时才扫描
                if (!branch.dimension().equals(level.dimension())) continue;
                // 优先用 branch 中心附近店长实体的位置, 找不到时退回 branch 中心
                List<StoreManagerEntity> mgrs =
                        level.getEntitiesOfClass(
                                StoreManagerEntity.class,
                                new AABB(branch.center()).inflate(24),
                                m -> m.ownerUuid().map(u -> u.equals(player.getUUID())).orElse(false)
                                        && m.branchId() == entry.branchId());
                // The anchor is the first matching manager entity in a one-block box around the
                // branch center, grown by 24 on every side. If there is none, the branch center is
                // used.
                BlockPos anchor = mgrs.isEmpty() ? branch.center() : mgrs.get(0).blockPosition();
                // Each non-resting manager gets its own box, so one scan round can spawn one
                // customer per manager anchor as well as one per player.
                scanAroundAnchor(level, anchor, gameTime);
            }
        }
    }

    /** 以任意锚点扫描周围货架(补充玩家自己的扫描) */
    private static void scanAroundAnchor(ServerLevel level, BlockPos center, long gameTime) {
        // Same sweep as scanAroundPlayer but around an arbitrary center.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dy = -VERTICAL_SCAN_RADIUS; dy <= VERTICAL_SCAN_RADIUS; dy++) {
            for (int dx = -HORIZONTAL_SCAN_RADIUS; dx <= HORIZONTAL_SCAN_RADIUS; dx++) {
                for (int dz = -HORIZONTAL_SCAN_RADIUS; dz <= HORIZONTAL_SCAN_RADIUS; dz++) {
                    cursor.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    // An immutable copy is passed so the position handed on does not change as the
                    // cursor moves.
                    SpawnResult result = trySpawnForRack(level, cursor.immutable(), gameTime);
                    // The order is lowest dy, then lowest dx, then lowest dz. The first rack that
                    // spawns ends the box, so racks earlier in that order get the first chance.
                    if (result.spawned()) {
                        return; // 一次扫描只生成一位顾客
                    }
                }
            }
        }
    }

    /**
     * Overlapping boxes may reach the same rack twice in one round, but the cooldown written on a
     * spawn makes the second visit skip.
     */
    private static void scanAroundPlayer(ServerLevel level, ServerPlayer player, long gameTime) {
        BlockPos center = player.blockPosition();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dy = -VERTICAL_SCAN_RADIUS; dy <= VERTICAL_SCAN_RADIUS; dy++) {
            for (int dx = -HORIZONTAL_SCAN_RADIUS; dx <= HORIZONTAL_SCAN_RADIUS; dx++) {
                for (int dz = -HORIZONTAL_SCAN_RADIUS; dz <= HORIZONTAL_SCAN_RADIUS; dz++) {
                    cursor.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    SpawnResult result = trySpawnForRack(level, cursor.immutable(), gameTime);
                    if (result.spawned()) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Bypasses only the cooldown check; every other gate still applies, and a successful spawn
     * still sets a fresh cooldown.
     */
    public static SpawnResult trySpawnForRackNow(ServerLevel level, BlockPos rackPos) {
        return trySpawnForRack(level, rackPos, level.getGameTime(), true);
    }

    /**
     * The scan path, which respects cooldowns.
     */
    private static SpawnResult trySpawnForRack(ServerLevel level, BlockPos rackPos, long gameTime) {
        return trySpawnForRack(level, rackPos, gameTime, false);
    }

    /**
     * Each gate returns a skip with a message. spawned is reported only after the entity has been
     * added to the level.
     */
    private static SpawnResult trySpawnForRack(ServerLevel level, BlockPos rackPos, long gameTime, boolean ignoreCooldown) {
        if (!ShopContainerProfiles.isSellableContainer(level.getBlockState(rackPos).getBlock())) {
            return SpawnResult.skip("目标不是 Bakeries 可售展示容器。");
        }
        if (!ShopBindingService.isShopActive(level, rackPos)) {
            return SpawnResult.skip("货架未处于售货状态。");
        }
        // The key is computed once and used for the cooldown read and for both writes below.
        String key = key(level, rackPos);
        BlockEntity blockEntity = level.getBlockEntity(rackPos);
        if (!(blockEntity instanceof Container rack)) {
            return SpawnResult.skip("货架没有可读取库存。");
        }
        // The binding data is what ShopPopularityService turns into the cooldown length.
        ShopBindingData data = blockEntity.getData(ModDataAttachments.SHOP_BINDING);
        Long nextTick = RACK_NEXT_SPAWN_TICK.get(key);
        // A missing entry (never spawned, or pruned) allows spawning. For example, nextTick 1000
        // at gameTime 800 skips, and at 1000 proceeds.
        if (!ignoreCooldown && nextTick != null && gameTime < nextTick) {
            return SpawnResult.skip("货架顾客冷却中。");
        }

        UUID ownerUuid = ShopBindingService.rackShopOwner(level, rackPos).orElse(null);
        if (ownerUuid == null) return SpawnResult.skip("货架没有店主绑定。");
        // The owner must be online somewhere on the server, not necessarily in this level.
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(ownerUuid);
        if (owner == null) {
            return SpawnResult.skip("店主不在线，暂不刷 NPC 顾客。");
        }

        // ── 店主带有顾客愤怒 BUFF -> 直接拒绝生成 ──
        if (owner.hasEffect(ModMobEffects.CUSTOMER_ANGER)) {
            return SpawnResult.skip("店主处罚中 (顾客愤怒), 顾客暂停上门。");
        }

        // ── 车站准入: 必须在本维度放置车站, 且店铺处于营业中 ──
        CustomerStationSavedData stationsData = CustomerStationSavedData.get(level);
        // Stations are looked up per owner. A station recorded in another dimension closes the
        // gate just like having no station.
        Optional<CustomerStationSavedData.StationRecord> stationOpt = stationsData.findByOwner(ownerUuid);
        if (stationOpt.isEmpty() || !stationOpt.get().dimension().equals(level.dimension())) {
            // 不在本地图 / 未绑车站 -> 进场闸关闭, 不刷新
            return SpawnResult.skip("店主未放置车站,顾客生成入口关闭。");
        }
        BlockPos stationPos = stationOpt.get().pos();
        // Only a StationBlockEntity can block spawning here. A missing or different block entity
        // at the station position lets the spawn continue.
        BlockEntity stationBe = level.getBlockEntity(stationPos);
        if (stationBe instanceof StationBlockEntity station && !station.isShopOpen()) {
            // 打烊中: 不刷新
            return SpawnResult.skip("店铺打烊中 (右键车站营业)。");
        }

        // ── 店内徘徊上限(按桌数动态扩容), 超上限时:
        //   - 把冷却拉到 x3
        //   - 跳过本次刷新, 等店内顾客离店
        BlockPos shopCenter = FurniturePlaceGuard.findBoundCashRegister(level, rackPos);
        // Without a bound cash register, the rack itself serves as the shop center for counting
        // and capacity.
        if (shopCenter == null) shopCenter = rackPos;
        int tableCount = FurniturePlaceGuard.countInShop(level, shopCenter, true, false, false);
        // 公式: 容量 = 4 + (桌数 - 1) * 2, 第 1 桌提供基础 4, 每多一桌 +2
        int lingerCap = 4 + Math.max(0, tableCount - 1) * 2;
        // Counts living, lingering customers within 20 blocks of the shop center's box. The
        // predicate does not check owner, so any shop's customers nearby count.
        int lingerCount = level.getEntitiesOfClass(CustomerEntity.class,
                new AABB(shopCenter).inflate(20), c -> c.isAlive() && c.isLingering()).size();
        if (lingerCount >= lingerCap) {
            // 容量已满: 冷却 x3, 不生成顾客
            RACK_NEXT_SPAWN_TICK.put(key, gameTime + ShopPopularityService.customerCooldownTicks(data) * 3L);
            // The tripled cooldown applies to this rack only; a base cooldown of 600 ticks would
            // push the next try 1800 ticks out.
            return SpawnResult.skip("店内徘徊已满 " + lingerCount + "/" + lingerCap
                    + " (桌数=" + tableCount + "), 车站冷却 x3。");
        }

        // create can return null, in which case no cooldown is set and later scans will retry.
        CustomerEntity customer = ModEntityTypes.CUSTOMER.get().create(level, EntitySpawnReason.EVENT);
        if (customer == null) return SpawnResult.skip("顾客实体创建失败。");

        // lingerCount here is the count before this customer joins.
        customer.configure(level, ownerUuid, rackPos, lingerCount);
        // 生成随机名字 + 皮肤, 并加入 CustomerRegistry
        applyIdentity(level, customer);
        // 徘徊用的车站绑定
        customer.setStationPos(stationPos);
        customer.setLingerCap(lingerCap);
        // Customers appear beside the station, not beside the rack.
        BlockPos spawnPos = chooseSpawnPosNearStation(level, stationPos);
        // The position is centred in the block on x and z, with a random yaw from 0 to 360 and a
        // pitch of 0.
        customer.snapTo(spawnPos.getX() + 0.5D, spawnPos.getY(), spawnPos.getZ() + 0.5D, level.getRandom().nextFloat() * 360.0F, 0.0F);
        level.addFreshEntity(customer);
        // The normal cooldown is set only after the entity has been added.
        RACK_NEXT_SPAWN_TICK.put(key, gameTime + ShopPopularityService.customerCooldownTicks(data));
        return SpawnResult.spawned("已为售货货架生成 NPC 顾客：" + rackPos.toShortString());
    }

    /**
     * 为 CustomerEntity 应用随机名字 + 皮肤用户名。
     * 流程:
     *   1. NameGen: 与 CustomerRegistry 现有名字去重, 获得 newName。
     *   2. SkinLoader: 随机抽一个玩家名作皮肤来源; 同时启动异步加载。
     *   3. Registry.registerNew(newName, skinUsername) 登记新顾客。
     * 任一步骤异常时回退到默认名字与 MHF_Steve 皮肤。
     */
    private static void applyIdentity(ServerLevel level, CustomerEntity entity) {
        // Any exception not caught by the inner handlers falls back to the default name and skin.
        try {
            CustomerRegistry registry = level.getData(ModDataAttachments.CUSTOMER_PROFILES);
            // The first access initializes IdentityRegistry. A field is null if its loader threw.
            CustomerNameGenerator nameGen = IdentityRegistry.NAME_GEN;
            CustomerSkinLoader skinLoader = IdentityRegistry.SKIN_LOADER;
            if (nameGen == null || skinLoader == null) {
                entity.setCustomerName("顾客");
                entity.setSkinUsername("MHF_Steve");
                return;
            }
            // 收集现有名字做去重集合(取消费前 1000 条记录)
            Set<String> usedNames = new HashSet<>(registry.size() * 2);
            registry.topBySpent(1000).forEach(p -> usedNames.add(p.name()));
            String newName = nameGen.generateUnique(entity.getRandom(), usedNames);
            if (newName == null) {
                // 无法生成新名字 -> 复用随机现有顾客, 保证有刷新(而不是彻底失败)
                List<CustomerRegistry.CustomerProfile> top = registry.topBySpent(20);
                if (!top.isEmpty()) {
                    // Picks uniformly among up to 20 top spenders and reuses that name. This path
                    // neither registers the customer nor triggers an async skin load.
                    CustomerRegistry.CustomerProfile pick = top.get(entity.getRandom().nextInt(top.size()));
                    newName = pick.name();
                    entity.setCustomerName(newName);
                    entity.setSkinUsername(skinLoader.pickRandomUsername(entity.getRandom()));
                    return;
                }
                entity.setCustomerName("顾客");
                entity.setSkinUsername("MHF_Steve");
                return;
            }
            String skinUsername = skinLoader.pickRandomUsername(entity.getRandom());
            // 异步触发皮肤加载
            try { skinLoader.loadSkinAsync(skinUsername); } catch (Exception ex) {
                DevLogger.warn("[BakeriesSim] skin async trigger fail: " + skinUsername + " " + ex.getClass().getSimpleName());
            }
            // If registration throws, the name and skin are still applied; only the registry
            // record is missing.
            try { registry.registerNew(newName, skinUsername); } catch (Exception ex) {
                entity.setCustomerName(newName);
                entity.setSkinUsername(skinUsername);
                return;
            }
            entity.setCustomerName(newName);
            entity.setSkinUsername(skinUsername);
        } catch (Exception ex) {
            entity.setCustomerName("顾客");
            entity.setSkinUsername("MHF_Steve");
        }
    }

    /** 懒加载 NameGen / SkinLoader, 加载失败时返回 null(上层兜底) */
    private static final class IdentityRegistry {
        /**
         * Both fields are set once, when the class is first initialized. A load that failed stays
         * null and is not retried.
         */
        static final CustomerNameGenerator NAME_GEN = initNameGen();
        static final CustomerSkinLoader SKIN_LOADER = initSkinLoader();
        private static CustomerNameGenerator initNameGen() {
            try { return CustomerNameGenerator.loadDefault(); } catch (Exception ex) { return null; }
        }
        private static CustomerSkinLoader initSkinLoader() {
            try { return CustomerSkinLoader.loadDefault(); } catch (Exception ex) { return null; }
        }
    }

    /**
     * Tries up to 10 random points on a ring 8 to 16 blocks from the rack at the rack's height, or
     * one block up if that spot is solid. A point is accepted only with two air blocks stacked.
     * For example, angle 0 and dist 8 give offset (8, 0, 0). The fallback is an x offset of 10
     * plus waitIndex.
     */
    private static BlockPos chooseWaitOutsidePos(ServerLevel level, BlockPos rackPos, int waitIndex) {
        for (int attempt = 0; attempt < 10; attempt++) {
            double angle = level.getRandom().nextDouble() * Math.PI * 2.0D;
            int dist = 8 + level.getRandom().nextInt(9);
            int dx = (int) Math.round(Math.cos(angle) * dist);
            int dz = (int) Math.round(Math.sin(angle) * dist);
            BlockPos candidate = rackPos.offset(dx, 0, dz);
            if (!level.getBlockState(candidate).isAir()) {
                candidate = candidate.above();
            }
            if (level.getBlockState(candidate).isAir()
                    && level.getBlockState(candidate.above()).isAir()) {
                return candidate;
            }
        }
        return rackPos.offset(10 + waitIndex, 0, 0);
    }

    /**
     * Offsets run from -4 to 4. Points with a Manhattan distance under 3 are rejected but still
     * use up an attempt: (1, 1) is rejected and (2, 1) is tried. The fallback is the block above
     * the rack.
     */
    private static BlockPos chooseSpawnPos(ServerLevel level, BlockPos rackPos) {
        for (int attempt = 0; attempt < 8; attempt++) {
            int dx = level.getRandom().nextInt(9) - 4;
            int dz = level.getRandom().nextInt(9) - 4;
            if (Math.abs(dx) + Math.abs(dz) < 3) continue;
            BlockPos candidate = rackPos.offset(dx, 0, dz);
            if (!level.getBlockState(candidate).isAir()) {
                candidate = candidate.above();
            }
            if (level.getBlockState(candidate).isAir()
                    && level.getBlockState(candidate.above()).isAir()) {
                return candidate;
            }
        }
        return rackPos.above();
    }

    /**
     * Tries the station's facing first, then the remaining horizontal directions without repeats.
     * A side qualifies only at the station's own height with two air blocks. The fallback is the
     * block above the station.
     */
    private static BlockPos chooseSpawnPosNearStation(ServerLevel level, BlockPos stationPos) {
        BlockState state = level.getBlockState(stationPos);
        List<Direction> candidates = new ArrayList<>(4);
        if (state.hasProperty(StationBlock.FACING)) {
            candidates.add(state.getValue(StationBlock.FACING));
        }
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (!candidates.contains(d)) candidates.add(d);
        }
        for (Direction d : candidates) {
            BlockPos side = stationPos.relative(d);
            if (level.getBlockState(side).isAir()
                    && level.getBlockState(side.above()).isAir()) {
                return side;
            }
        }
        return stationPos.above();
    }

    private static void pruneCooldowns(long gameTime) {
        // Drops entries whose allowed tick passed more than 1200 ticks ago; a value of 1000 is
        // removed once gameTime exceeds 2200. Racks still cooling down keep their entries.
        RACK_NEXT_SPAWN_TICK.entrySet().removeIf(entry -> entry.getValue() + (SCAN_INTERVAL_TICKS * 6L) < gameTime);
    }

    private static String key(ServerLevel level, BlockPos pos) {
        // Including the dimension keeps the same coordinates in different dimensions from sharing
        // a cooldown.
        return level.dimension().toString() + ":" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    /**
     * Both scan loops read only spawned. The message is for callers of trySpawnForRackNow.
     */
    public record SpawnResult(boolean spawned, String message) {
        public static SpawnResult spawned(String message) {
            return new SpawnResult(true, message);
        }

        public static SpawnResult skip(String message) {
            return new SpawnResult(false, message);
        }
    }
}
