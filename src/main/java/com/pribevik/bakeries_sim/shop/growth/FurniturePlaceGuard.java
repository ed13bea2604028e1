/*
 * Caps coffee tables, sofa-type seating and bread racks or baskets per shop when a server player
 * places one. onPlace classifies the placed block and finds a bound cash register near it. It
 * reads the shop's total level and the matching cap, counts matching blocks around that register,
 * and cancels the placement once the count exceeds the cap. Both scans walk the same box, ±16
 * horizontally and ±4 vertically. Decoration blocks skip all of this.
 */
package com.pribevik.bakeries_sim.shop.growth;

import com.pribevik.bakeries_sim.compat.BakeriesIds;
import com.pribevik.bakeries_sim.shop.ShopBindingService;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * 家具放置上限拦截.
 *
 * 监听 BlockEvent.EntityPlaceEvent — 玩家放方块触发. 该方块是咖啡桌 / 沙发 / 货架 / 面包篮 时,
 * 触发计数 + 比对当前店铺等级上限 → 超限则 setCanceled(true).
 *
 * 计数范围: 绑定收银机 x/z ±16, y ±4.
 *   放置位置在所有店铺之外 (范围内没有已绑定的收银机) → 不拦截.
 */
@EventBusSubscriber(modid = "bakeries_sim")
public final class FurniturePlaceGuard {

    /** 计数 + 拦截半径 (方块). */
    private static final int SHOP_RADIUS = 16;
    /**
     * Together the two radii give a 33 × 9 × 33 box of 9,801 positions, which each scan below
     * reads one block at a time.
     */
    private static final int SHOP_Y_RADIUS = 4;

    /** 装饰品 block (红灯笼/气球) 不纳入上限, 单纯放置不阻止. */
    private static final Set<String> DECORATION_BLOCKS = Set.of("red_lantern", "balloon");

    private FurniturePlaceGuard() {}

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Client-side events and placements by non-player entities pass through unchecked.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        Block block = event.getPlacedBlock().getBlock();
        Identifier blockId = BuiltInRegistries.BLOCK.getKey(block);

        // 装饰品 (红灯笼/气球): 本模组自家物品, 通过 id namespace 识别
        if (blockId != null && "bakeries_sim".equals(blockId.getNamespace()) && DECORATION_BLOCKS.contains(blockId.getPath())) {
            // Decorations are recognised only under this mod's namespace, so a same-named block
            // from another mod is still classified below.
            return;
        }

        // 需要限制计数的家具类型判定
        boolean isTable = BakeriesIds.COFFEE_TABLE.equals(blockId);
        boolean isSofa  = BakeriesIds.isLingerFurniture(block);
        boolean isRack  = BakeriesIds.isBreadRack(block) || BakeriesIds.isBreadBasket(block);
        if (!isTable && !isSofa && !isRack) return;

        // 范围内无已绑定收银机 → 不拦截 (不在店铺内)
        BlockPos placedPos = event.getPos();
        // The search is centred on the placed block, so any bound register within 16 blocks
        // horizontally and 4 vertically claims it.
        BlockPos shopCenter = findNearbyBoundCashRegister(level, placedPos);
        if (shopCenter == null) return;

        // 读店铺等级
        var growth = ShopGrowthService.get(level, shopCenter);
        // A shop with no growth record is treated as level 1.
        int totalLevel = growth == null ? 1 : growth.totalLevel();

        // 按类型拉取上限
        int limit;
        String category;
        // A block matching several types takes the first cap in table, sofa, rack order.
        if (isTable) {
            limit = ShopGrowthFormula.coffeeTableLimit(totalLevel);
            category = "咖啡桌";
        } else if (isSofa) {
            limit = ShopGrowthFormula.coffeeChairLimit(totalLevel);
            category = "沙发";
        } else {
            limit = ShopGrowthFormula.rackLimit(totalLevel);
            category = "售货货架";
        }

        // 数当前范围内同类已存在数量 — 含刚放的这块
        int existing = countExisting(level, shopCenter, isTable, isSofa, isRack);

        // The count already includes the new block. With a cap of 3 and three tables present,
        // placing a fourth gives 4 > 3 and is cancelled, while the message shows 3/3 through
        // existing - 1.
        if (existing > limit) {
            event.setCanceled(true);
            player.sendSystemMessage(Component.literal(
                "§c[店铺] " + category + " 已达上限 §6" + (existing - 1) + "/" + limit +
                "§c, 升级店铺解锁更多 (当前累计 Lv" + totalLevel + ")"));
        }
    }

    private static BlockPos findNearbyBoundCashRegister(ServerLevel level, BlockPos placedPos) {
        return findBoundCashRegister(level, placedPos);
    }

    /** 在放置位置 ±SHOP_RADIUS / ±SHOP_Y_RADIUS 范围内查找第一台已绑定店主的收银机, 找不到返回 null. */
    public static BlockPos findBoundCashRegister(ServerLevel level, BlockPos placedPos) {
        net.minecraft.core.BlockPos.MutableBlockPos cur = new net.minecraft.core.BlockPos.MutableBlockPos();
        // The scan runs y, then x, then z from the lowest corner. When several bound registers are
        // in range, the first one reached in that order wins.
        for (int dy = -SHOP_Y_RADIUS; dy <= SHOP_Y_RADIUS; dy++) {
            for (int dx = -SHOP_RADIUS; dx <= SHOP_RADIUS; dx++) {
                for (int dz = -SHOP_RADIUS; dz <= SHOP_RADIUS; dz++) {
                    cur.set(placedPos.getX() + dx, placedPos.getY() + dy, placedPos.getZ() + dz);
                    if (BakeriesIds.isCashRegisterComputer(level.getBlockState(cur).getBlock())) {
                        // A copy is needed because cur keeps moving as the loop continues.
                        BlockPos immut = cur.immutable();
                        // An unbound register is skipped, and the scan continues.
                        if (ShopBindingService.cashRegisterOwner(level, immut).isPresent()) {
                            return immut;
                        }
                    }
                }
            }
        }
        return null;
    }

    /** 数范围内已存在的指定家具 (含刚放的块). */
    private static int countExisting(ServerLevel level, BlockPos shopCenter,
                                     boolean countTables, boolean countSofas, boolean countRacks) {
        return countInShop(level, shopCenter, countTables, countSofas, countRacks);
    }

    /** 数给定 shop center 范围内已放置的指定家具. */
    public static int countInShop(ServerLevel level, BlockPos shopCenter,
                                   boolean countTables, boolean countSofas, boolean countRacks) {
        // Counting is centred on the register, not on the placed block. The register lies inside
        // the placed block's search box, so the placed block also lies inside this box and is
        // counted.
        int count = 0;
        net.minecraft.core.BlockPos.MutableBlockPos cur = new net.minecraft.core.BlockPos.MutableBlockPos();
        for (int dy = -SHOP_Y_RADIUS; dy <= SHOP_Y_RADIUS; dy++) {
            for (int dx = -SHOP_RADIUS; dx <= SHOP_RADIUS; dx++) {
                for (int dz = -SHOP_RADIUS; dz <= SHOP_RADIUS; dz++) {
                    cur.set(shopCenter.getX() + dx, shopCenter.getY() + dy, shopCenter.getZ() + dz);
                    net.minecraft.world.level.block.Block b = level.getBlockState(cur).getBlock();
                    net.minecraft.resources.Identifier id = BuiltInRegistries.BLOCK.getKey(b);
                    // The else-if chain counts each position at most once. Sofa-type blocks whose
                    // path is a decoration name are left out.
                    if (countTables && BakeriesIds.COFFEE_TABLE.equals(id)) { count++; }
                    else if (countSofas && BakeriesIds.isLingerFurniture(b) && !DECORATION_BLOCKS.contains(id.getPath())) { count++; }
                    else if (countRacks && (BakeriesIds.isBreadRack(b) || BakeriesIds.isBreadBasket(b))) { count++; }
                }
            }
        }
        return count;
    }
}
