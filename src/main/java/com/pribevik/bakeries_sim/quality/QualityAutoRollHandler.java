package com.pribevik.bakeries_sim.quality;

import com.pribevik.bakeries_sim.compat.BakeriesIds;
import com.pribevik.bakeries_sim.item.QualityFoodItem;

import java.util.Deque;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hooks that stamp tradeable foods and drinks with a {@link BreadQuality}.
 *
 * Paths covered:
 *   - {@link ItemEntityPickupEvent.Post}: unrolled tradeable food picked up by
 *     a player -> tryStamp (restore a remembered quality or roll a new one)
 *   - {@link net.neoforged.neoforge.event.level.BlockDropsEvent}: drops of a
 *     block whose quality was remembered on placement get that quality
 *   - {@link net.neoforged.neoforge.event.entity.EntityJoinLevelEvent}: an
 *     unrolled tradeable food spawning near a remembered block gets its quality
 *   - {@link PlayerTickEvent.Post}: this mod's own {@link QualityFoodItem}
 *     stacks in the inventory are kept stamped with their intrinsic quality
 *
 * Intermediate items are never stamped by tryStamp.
 */
public final class QualityAutoRollHandler {

    private static final Logger LOG = LoggerFactory.getLogger("BakeriesSimQualityDebug");

    /** Tick frequency for the inventory scan. 10 ticks = 2 Hz. */
    private static final int SCAN_INTERVAL_TICKS = 10;

    /**
     * Quality remembered per placed block position (dimension-aware).
     *
     * Flow:
     *   RightClickBlock          -> store (player uuid, qualityId, tick) in
     *                             {@link #RECENT_PLACE_QUALITY}
     *   BlockEvent.EntityPlaceEvent -> link block pos -> qualityId, taken from
     *                             the held food or else from the snapshot
     *   BlockDropsEvent          -> if pos in map, stamp all tradeable-food
     *                             drops with the remembered quality
     *   EntityJoinLevelEvent(ItemEntity) -> if a remembered block is near the
     *                             spawn position, stamp the item and remove
     *                             the map entry
     */
    private static final java.util.Map<net.minecraft.core.GlobalPos, Integer> PLACED_BLOCK_QUALITY =
            new java.util.concurrent.ConcurrentHashMap<>();

    private static final int PLACED_MAP_MAX = 4096;   // no new entries are recorded beyond this

    private static final double JOIN_MATCH_RADIUS = 3.0;  // ItemEntity must spawn within this distance of a placed block

    /** Recent in-hand quality snapshot at the time of right-click (snapshot for matching). */
    private record QualitySnapshot(int qualityId, long gameTime) {}
    private static final java.util.Map<java.util.UUID, QualitySnapshot> RECENT_PLACE_QUALITY =
            new java.util.concurrent.ConcurrentHashMap<>();
    private static final long PLACE_SNAPSHOT_TTL_TICKS = 40L;

    /**
     * Set when a player right-clicks a block with a remembered quality: the
     * block's item and quality. The next pickup or conversion of that item by
     * the same player within {@link #RESTORE_TTL_TICKS} gets this quality
     * instead of a new roll.
     */
    private record PendingRestore(int qualityId, net.minecraft.world.item.Item item, long gameTime) {}
    private static final java.util.Map<java.util.UUID, PendingRestore> PENDING_RESTORE =
            new java.util.concurrent.ConcurrentHashMap<>();
    private static final long RESTORE_TTL_TICKS = 60L;

    /**
     * Per-player queue of recently placed items and their quality. tryStamp
     * consults it after PENDING_RESTORE and before rolling; entries older than
     * {@link #PLACED_Q_TTL_TICKS} are dropped.
     */
    private record PlacedQ(net.minecraft.world.item.Item item, int qualityId, long gameTime) {}
    private static final java.util.Map<java.util.UUID, java.util.Deque<PlacedQ>> RECENT_PLACED =
            new java.util.concurrent.ConcurrentHashMap<>();
    private static final long PLACED_Q_TTL_TICKS = 100L;
    private static final int PLACED_Q_MAX = 64;

    /**
     * Snapshot of the blocks around a right-clicked position, taken when the
     * player holds a rolled food. processPendingPlace diffs it against the
     * current state to find the exact block the food was placed as.
     */
    private record PendingPlace(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim,
                                 net.minecraft.core.BlockPos center,
                                 int qid,
                                 java.util.Map<net.minecraft.core.BlockPos, net.minecraft.world.level.block.state.BlockState> before,
                                 long gameTime) {}
    private static final java.util.Map<java.util.UUID, PendingPlace> PENDING_PLACE =
            new java.util.concurrent.ConcurrentHashMap<>();

    private QualityAutoRollHandler() {}

    // ================================================================
    // Periodic own-inventory quality re-sync
    // ================================================================

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The pending placed-snapshot diff runs every tick.
        processPendingPlace(player);
        // Every SCAN_INTERVAL_TICKS, restamp this mod's quality items with
        // their intrinsic quality.
        if (player.level().getGameTime() % SCAN_INTERVAL_TICKS != 0) return;
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            syncOwnQualityItem(stack);
        }
    }

    /**
     * Restamps a {@link QualityFoodItem} stack with the item's intrinsic
     * quality. Returns whether the stack holds such an item.
     */
    private static boolean syncOwnQualityItem(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        if (!(stack.getItem() instanceof QualityFoodItem qf)) return false;
        BreadQuality intrinsic = qf.quality();
        if (QualityService.of(stack) != intrinsic) {
            QualityService.stamp(stack, intrinsic);
        }
        return true;
    }

    /**
     * Replace a mapped item in the given slot with its quality variant,
     * stamped with the resolved quality. Preserves the stack count.
     */
    private static boolean tryConvert(ServerPlayer player, Inventory inv, int slot, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        if (!QualityItemMapping.hasMapping(stack)) return false;
        // Resolve the quality for this conversion:
        //   1. Already rolled: keep that quality.
        //   2. A matching PENDING_RESTORE entry within its TTL: restore its qid.
        //   3. Otherwise roll.
        BreadQuality quality = resolveConvertQuality(player, stack);
        int count = stack.getCount();
        net.minecraft.world.item.Item target = QualityItemMapping.mappedForQuality(stack, quality);
        if (target == null) return false;
        // Replace the slot with the quality variant + quality stamp.
        ItemStack converted = new ItemStack(target, count);
        QualityService.stamp(converted, quality);
        inv.setItem(slot, converted);
        LOG.debug("[QDEBUG] tryConvert player={} {} x{} -> {} qid={}",
                player.getName().getString(), stack.getItem(), count, target, quality.id());
        // Announce only tiers that show a prefix.
        if (quality.showPrefix()) {
            announce(player, converted, quality);
        }
        return true;
    }

    /**
     * Decide the quality for a conversion.
     *
     * Path A — already rolled, keep quality.
     * Path B — pending restore within TTL AND item matches.
     * Path C — fresh roll.
     */
    private static BreadQuality resolveConvertQuality(ServerPlayer player, ItemStack stack) {
        // Path A
        if (QualityService.isRolled(stack)) {
            return QualityService.of(stack);
        }
        // Path B
        PendingRestore pending = PENDING_RESTORE.get(player.getUUID());
        if (pending != null) {
            if (player.level().getGameTime() - pending.gameTime() > RESTORE_TTL_TICKS) {
                PENDING_RESTORE.remove(player.getUUID());
            } else if (stack.getItem() == pending.item()) {
                PENDING_RESTORE.remove(player.getUUID());
                LOG.debug("[QDEBUG] tryConvert RESTORE player={} item={} -> qid={}",
                        player.getName().getString(), stack.getItem(), pending.qualityId());
                return BreadQuality.byId(pending.qualityId());
            }
        }
        // Path C
        return QualityService.rollForPlayer(player, player.getRandom());
    }

    /**
     * Diffs the block snapshot taken on right-click against the current state
     * and records the quality at the first position that changed to a
     * tradeable food block. Snapshots from another dimension or older than
     * 5 ticks are discarded.
     */
    private static void processPendingPlace(ServerPlayer player) {
        PendingPlace pp = PENDING_PLACE.get(player.getUUID());
        if (pp == null) return;
        if (!(player.level() instanceof net.minecraft.server.level.ServerLevel level)) {
            PENDING_PLACE.remove(player.getUUID());
            return;
        }
        if (level.dimension() != pp.dim()) {
            PENDING_PLACE.remove(player.getUUID());
            return;
        }
        // Discard stale snapshots.
        if (level.getGameTime() - pp.gameTime() > 5L) {
            PENDING_PLACE.remove(player.getUUID());
            return;
        }
        // Find the first block in the snapshot that changed to a tradeable
        // food/drink item.
        net.minecraft.core.BlockPos hit = null;
        for (java.util.Map.Entry<net.minecraft.core.BlockPos, net.minecraft.world.level.block.state.BlockState> e
                : pp.before().entrySet()) {
            net.minecraft.core.BlockPos p = e.getKey();
            net.minecraft.world.level.block.state.BlockState now = level.getBlockState(p);
            net.minecraft.world.level.block.state.BlockState was = e.getValue();
            if (now == was) continue;
            // Only accept transitions to a tradeable-food block.
            if (BakeriesIds.isTradeableFoodOrDrink(
                    new ItemStack(now.getBlock()))) {
                hit = p.immutable();
                break;
            }
        }
        if (hit == null) return;
        PENDING_PLACE.remove(player.getUUID());
        if (PLACED_BLOCK_QUALITY.size() < PLACED_MAP_MAX) {
            PLACED_BLOCK_QUALITY.put(
                    net.minecraft.core.GlobalPos.of(level.dimension(), hit),
                    pp.qid());
            LOG.debug("[QDEBUG]   -> PLACE-RECORD-EXACT pos={} qid={}", hit, pp.qid());
        }
    }

    // ================================================================
    // Event handlers
    // ================================================================

    /**
     * Diagnostic: left-click on a block (block break start). Log whether this
     * block is known in PLACED_BLOCK_QUALITY.
     */
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof net.minecraft.server.level.ServerLevel level)) return;
        net.minecraft.core.GlobalPos key = net.minecraft.core.GlobalPos.of(
                level.dimension(), event.getPos().immutable());
        Integer placedQid = PLACED_BLOCK_QUALITY.get(key);
        LOG.debug("[QDEBUG] LeftClickBlock pos={} block={} placedMemQid={}",
                event.getPos(), level.getBlockState(event.getPos()).getBlock(), placedQid);
    }

    /**
     * Stamp a tradeable food/drink item the moment a player picks it up.
     */
    @SubscribeEvent
    public static void onItemPickup(ItemEntityPickupEvent.Post event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        // The bread is already in the inventory: stamp the stacks it went into.
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (ItemStack.isSameItemSameComponents(inv.getItem(i), event.getOriginalStack())) tryStamp(player, inv.getItem(i));
        }
    }

    /**
     * World-drop path. An unrolled tradeable food that spawns as an ItemEntity
     * near a block with a remembered quality gets that quality, and the
     * remembered entry is consumed.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(net.neoforged.neoforge.event.entity.EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof net.minecraft.world.entity.item.ItemEntity itemEntity)) return;
        // Skip the scan when no placed block is remembered.
        if (PLACED_BLOCK_QUALITY.isEmpty()) return;
        if (!(event.getLevel() instanceof net.minecraft.server.level.ServerLevel level)) return;
        net.minecraft.world.item.ItemStack stack = itemEntity.getItem();
        if (stack.isEmpty()) return;
        if (!com.pribevik.bakeries_sim.compat.BakeriesIds.isTradeableFoodOrDrink(stack)) return;
        // Already rolled directly from its source — leave as is.
        if (QualityService.isRolled(stack)) return;
        // Match the nearest placed block's stored quality within radius.
        net.minecraft.core.GlobalPos matched = findNearbyPlacedQuality(level, itemEntity.blockPosition());
        if (matched == null) return;
        Integer qid = PLACED_BLOCK_QUALITY.remove(matched);
        if (qid == null) return;
        BreadQuality q = BreadQuality.byId(qid);
        QualityService.stamp(stack, q);
        itemEntity.setItem(stack);
    }

    private static net.minecraft.core.GlobalPos findNearbyPlacedQuality(
            net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos itemPos) {
        // Linear scan of the map for the closest block in this dimension within
        // JOIN_MATCH_RADIUS.
        net.minecraft.core.GlobalPos best = null;
        double bestDistSq = JOIN_MATCH_RADIUS * JOIN_MATCH_RADIUS + 0.0001;
        for (net.minecraft.core.GlobalPos key : PLACED_BLOCK_QUALITY.keySet()) {
            if (key.dimension() != level.dimension()) continue;
            double d = key.pos().distSqr(itemPos);
            if (d <= bestDistSq) {
                bestDistSq = d;
                best = key;
            }
        }
        return best;
    }

    /**
     * Right-click on a block.
     *
     * Holding a rolled tradeable food (not sneaking): snapshot the area around
     *   the clicked block for processPendingPlace.
     *
     * Target block has a remembered quality: set PENDING_RESTORE so the next
     *   pickup or conversion of the block's item by that player gets the
     *   remembered qid.
     *
     * Holding any tradeable food: store its quality in RECENT_PLACE_QUALITY
     *   for a following BlockPlace event.
     */
    @SubscribeEvent
    public static void onRightClickBlock(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getLevel() instanceof net.minecraft.server.level.ServerLevel level) {
            net.minecraft.core.GlobalPos key = net.minecraft.core.GlobalPos.of(
                    level.dimension(), event.getPos().immutable());
            Integer placedQid = PLACED_BLOCK_QUALITY.get(key);
            LOG.debug("[QDEBUG] RightClickBlock pos={} block={} hand={} handItem={} placedMemQid={}",
                    event.getPos(), level.getBlockState(event.getPos()).getBlock(),
                    event.getHand(), event.getItemStack().getItem(), placedQid);
            // Holding a rolled food: snapshot the 3×4×3 area around the clicked
            // block. processPendingPlace diffs it on the following ticks to find
            // the exact block the food was placed as.
            ItemStack hand = event.getItemStack();
            if (!hand.isEmpty()
                    && com.pribevik.bakeries_sim.compat.BakeriesIds.isTradeableFoodOrDrink(hand)
                    && !player.isShiftKeyDown()
                    && com.pribevik.bakeries_sim.quality.QualityService.isRolled(hand)) {
                int qid = com.pribevik.bakeries_sim.quality.QualityService.of(hand).id();
                net.minecraft.core.BlockPos center = event.getPos().immutable();
                java.util.Map<net.minecraft.core.BlockPos, net.minecraft.world.level.block.state.BlockState> before =
                        new java.util.HashMap<>();
                net.minecraft.core.BlockPos min = center.offset(-1, -1, -1);
                net.minecraft.core.BlockPos max = center.offset(1, 2, 1);
                for (net.minecraft.core.BlockPos p : net.minecraft.core.BlockPos.betweenClosed(min, max)) {
                    before.put(p.immutable(), level.getBlockState(p));
                }
                PENDING_PLACE.put(player.getUUID(), new PendingPlace(
                        level.dimension(), center, qid, before, level.getGameTime()));
                LOG.debug("[QDEBUG]   -> PENDING-PLACE center={} qid={} (snapshot {} blocks)",
                        center, qid, before.size());
            }
            if (placedQid != null) {
                net.minecraft.world.item.Item blockItem = level.getBlockState(event.getPos())
                        .getBlock().asItem();
                PENDING_RESTORE.put(player.getUUID(),
                        new PendingRestore(placedQid, blockItem, level.getGameTime()));
                LOG.debug("[QDEBUG]   -> PENDING_RESTORE set qid={} item={}", placedQid, blockItem);
            }
        }
        // Record hand-held quality for a following BlockPlace event; onBlockPlace
        // ignores snapshots older than PLACE_SNAPSHOT_TTL_TICKS.
        ItemStack stack = event.getItemStack();
        if (stack.isEmpty()) return;
        if (!com.pribevik.bakeries_sim.compat.BakeriesIds.isTradeableFoodOrDrink(stack)) return;
        BreadQuality q = QualityService.of(stack);
        RECENT_PLACE_QUALITY.put(player.getUUID(),
                new QualitySnapshot(q.id(), player.level().getGameTime()));
    }

    /**
     * Link the placed block pos to a quality: the held tradeable food's
     * quality, or else the player's right-click snapshot if it is no older
     * than PLACE_SNAPSHOT_TTL_TICKS (the snapshot is consumed).
     */
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof net.minecraft.server.level.ServerLevel level)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack used = pickPlacedFoodStack(player);
        int qid;
        if (used != null) {
            qid = QualityService.of(used).id();
        } else {
            QualitySnapshot snap = RECENT_PLACE_QUALITY.remove(player.getUUID());
            if (snap == null) return;
            if (level.getGameTime() - snap.gameTime > PLACE_SNAPSHOT_TTL_TICKS) return;
            qid = snap.qualityId;
        }
        if (PLACED_BLOCK_QUALITY.size() >= PLACED_MAP_MAX) return;
        net.minecraft.core.GlobalPos pkey = net.minecraft.core.GlobalPos.of(
                level.dimension(), event.getPos().immutable());
        PLACED_BLOCK_QUALITY.put(pkey, qid);
        LOG.debug("[QDEBUG] BlockPlace pos={} block={} recordedQid={} (used={})",
                event.getPos(), event.getPlacedBlock().getBlock(), qid, used != null);
    }

    /**
     * Break: if the broken block was recorded, remove the entry and stamp all
     * tradeable-food drops with that quality.
     */
    @SubscribeEvent
    public static void onBlockDrops(net.neoforged.neoforge.event.level.BlockDropsEvent event) {
        net.minecraft.server.level.ServerLevel level = event.getLevel();
        if (level == null) return;
        net.minecraft.core.GlobalPos key = net.minecraft.core.GlobalPos.of(
                level.dimension(), event.getPos().immutable());
        Integer qid = PLACED_BLOCK_QUALITY.remove(key);
        LOG.debug("[QDEBUG] BlockDrops pos={} dropCount={} memQid={}",
                event.getPos(), event.getDrops().size(), qid);
        if (qid == null) return;
        BreadQuality q = BreadQuality.byId(qid);
        for (net.minecraft.world.entity.item.ItemEntity drop : event.getDrops()) {
            ItemStack stack = drop.getItem();
            if (!com.pribevik.bakeries_sim.compat.BakeriesIds.isTradeableFoodOrDrink(stack)) continue;
            QualityService.stamp(stack, q);
            drop.setItem(stack);
        }
    }

    /** Return the held tradeable food stack, main hand first, or null. */
    private static ItemStack pickPlacedFoodStack(ServerPlayer player) {
        ItemStack main = player.getItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND);
        if (!main.isEmpty() && com.pribevik.bakeries_sim.compat.BakeriesIds.isTradeableFoodOrDrink(main)) return main;
        ItemStack off = player.getItemInHand(net.minecraft.world.InteractionHand.OFF_HAND);
        if (!off.isEmpty() && com.pribevik.bakeries_sim.compat.BakeriesIds.isTradeableFoodOrDrink(off)) return off;
        return null;
    }

    // ================================================================
    // Core logic
    // ================================================================

    private static void tryStamp(ServerPlayer player, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return;
        if (QualityService.isRolled(stack)) return;
        if (!com.pribevik.bakeries_sim.compat.BakeriesIds.isTradeableFoodOrDrink(stack)) return;
        if (BakeriesIds.isIntermediate(stack)) return;
        // When a restore is pending for this player AND its item matches the item
        // just picked up, rebrand the stack with the recorded quality and
        // skip the roll. TTL guards against stale entries surviving indefinitely.
        PendingRestore pending = PENDING_RESTORE.get(player.getUUID());
        if (pending != null) {
            if (player.level().getGameTime() - pending.gameTime() > RESTORE_TTL_TICKS) {
                PENDING_RESTORE.remove(player.getUUID());
            } else if (stack.getItem() == pending.item()) {
                PENDING_RESTORE.remove(player.getUUID());
                QualityService.stamp(stack, BreadQuality.byId(pending.qualityId()));
                LOG.debug("[QDEBUG] tryStamp RESTORE player={} item={} -> qid={}",
                        player.getName().getString(), stack.getItem(), pending.qualityId());
                return;
            }
        }
        // Fall back to the recently placed queue: take the first entry matching
        // by Item identity within PLACED_Q_TTL_TICKS, dropping expired ones.
        Deque<PlacedQ> q = RECENT_PLACED.get(player.getUUID());
        if (q != null) {
            synchronized (q) {
                long now = player.level().getGameTime();
                java.util.Iterator<PlacedQ> it = q.iterator();
                while (it.hasNext()) {
                    PlacedQ e = it.next();
                    if (now - e.gameTime() > PLACED_Q_TTL_TICKS) {
                        it.remove();
                        continue;
                    }
                    if (e.item() == stack.getItem()) {
                        it.remove();
                        QualityService.stamp(stack, BreadQuality.byId(e.qualityId()));
                        LOG.debug("[QDEBUG] tryStamp QUEUE-RESTORE player={} item={} -> qid={} (qsize={})",
                                player.getName().getString(), stack.getItem(), e.qualityId(), q.size());
                        return;
                    }
                }
            }
        }
        BreadQuality rolled = QualityService.rollForPlayer(player, player.getRandom());
        QualityService.stamp(stack, rolled);
        LOG.debug("[QDEBUG] tryStamp ROLL player={} item={} -> qid={} (no queue/pending match)",
                player.getName().getString(), stack.getItem(), rolled.id());
        if (rolled.showPrefix()) {
            announce(player, stack, rolled);
        }
    }

    /** Action bar message with the quality and price multiplier, colored by tier. */
    private static void announce(ServerPlayer player, ItemStack stack, BreadQuality quality) {
        String itemName = stack.getHoverName().getString();
        String mult = trimMult(quality.priceMultiplier());
        Component msg = Component.literal(
                "做出来一份" + quality.displayName() + itemName + "，×" + mult)
                .withColor(quality.color() & 0xFFFFFF);
        player.sendSystemMessage(msg, true);
    }

    private static String trimMult(double mult) {
        if (mult == Math.floor(mult)) return String.valueOf((int) mult);
        String s = String.valueOf(mult);
        if (s.endsWith("0")) s = s.substring(0, s.length() - 1);
        return s;
    }
}
