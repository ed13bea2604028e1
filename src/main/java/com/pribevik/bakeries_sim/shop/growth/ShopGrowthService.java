/*
 * Reads and accumulates shop growth for each cash register through the registry attached to the
 * level. get returns the existing entry if there is one. On the first miss it looks for legacy
 * data on the cash register's block entity, then on the first sellable container nearby, creates
 * the entry, and copies the legacy values only if they show progress. addPraise goes through get,
 * applies the praise, and tells the owner with a message and a sound on a star-up or a level-up.
 * The limit helpers pass the total level to ShopGrowthFormula.
 */
package com.pribevik.bakeries_sim.shop.growth;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.shop.ShopContainerProfiles;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.attachment.AttachmentType;

/**
 * 店铺等级入口服务
 *
 * <p>所有累计/读写必须走这层而非直接访问 attachment 或旧的 BE-based 路径。</p>
 *
 * <ul>
 *   <li>{@link #get(ServerLevel, BlockPos)} 读取 level-singleton registry。</li>
 *   <li>首次调用时若发现新 registry 没档但旧 BE attachment 有数据,
 *       自动one-shot迁移(保留历史等级数据)。</li>
 * </ul>
 */
public final class ShopGrowthService {

    private ShopGrowthService() {}

    /** 拿到 cash register 对应的店铺累计数据，不存在则懒初始化。 */
    public static ShopGrowthData get(ServerLevel level, BlockPos cashRegisterPos) {
        // Callers receive null here: addPraise then logs and returns false, and the limit helpers
        // fall back to total level 1.
        if (level == null || cashRegisterPos == null) return null;
        ShopGrowthRegistry registry = level.getData(ModDataAttachments.SHOP_GROWTH_REGISTRY.get());
        ShopGrowthData existing = registry.peek(cashRegisterPos);
        // Once a position has an entry, the legacy probe is skipped for it from then on.
        if (existing != null) return existing;
        // 一次性迁移: 旧版存于 cash register BE attachment 上
        ShopGrowthData legacy = tryReadLegacyBE(level, cashRegisterPos);
        // The entry is created even when no legacy data is found, so the block-entity search runs
        // at most once per position in this registry.
        ShopGrowthData data = registry.getOrCreate(cashRegisterPos);
        // Legacy data is copied only if it differs from the untouched state of star 0, level 1 and
        // zero praise; for example, legacy values of 0, 1, 0 and 0 leave the fresh entry as it is.
        if (legacy != null && (legacy.starLevel() > 0 || legacy.currentLevel() > 1
                || legacy.praiseValue() > 0L || legacy.totalPraiseEver() > 0L)) {
            // The values are copied into the registry's own instance rather than storing the
            // legacy object itself.
            data.restoreForLoad(legacy.starLevel(), legacy.currentLevel(),
                    legacy.praiseValue(), legacy.totalPraiseEver());
            BakeriesSimulation.LOGGER.info(
                    "[ShopGrowth v1.311.27] Migrated legacy BE attachment → level registry at {}",
                    cashRegisterPos);
        }
        return data;
    }

    /** 兼容旧 BE-based attachment, 仅在 registry 首次 miss 时调用一次。 */
    private static ShopGrowthData tryReadLegacyBE(ServerLevel level, BlockPos cashPos) {
        BlockEntity be = level.getBlockEntity(cashPos);
        if (be != null && be.hasData(ModDataAttachments.SHOP_GROWTH.get())) {
            return be.getData(ModDataAttachments.SHOP_GROWTH.get());
        }
        // The nearby container is tried only when the cash register has no block entity or that
        // entity lacks the attachment.
        BlockEntity fallback = findRackBEForGrowth(level, cashPos);
        if (fallback != null && fallback.hasData(ModDataAttachments.SHOP_GROWTH.get())) {
            return fallback.getData(ModDataAttachments.SHOP_GROWTH.get());
        }
        return null;
    }

    /**
     * 在收银台周围查找第一个可售货架容器的 BE，供迁移路径读旧数据。
     */
    private static BlockEntity findRackBEForGrowth(ServerLevel level, BlockPos cashPos) {
        // Scans dx and dz from -6 to 6 and dy from -2 to 2, which is 845 positions. dy is the
        // outer loop, then dx, then dz. The first sellable container found is returned even if it
        // lacks the attachment, and in that case no further container is checked.
        int R = 6;
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -R; dx <= R; dx++) {
                for (int dz = -R; dz <= R; dz++) {
                    BlockPos p = cashPos.offset(dx, dy, dz);
                    BlockEntity rbe = level.getBlockEntity(p);
                    // The cheaper block-entity lookup runs first, so the block check only happens
                    // at positions that have an entity.
                    if (rbe == null) continue;
                    if (ShopContainerProfiles.isSellableContainer(level.getBlockState(p).getBlock())) {
                        return rbe;
                    }
                }
            }
        }
        return null;
    }

    /** 返回收银台 BE, 缺失时回退到附近货架容器 BE。当前未被调用。 */
    private static BlockEntity setChangedTargetBE(ServerLevel level, BlockPos cashPos) {
        BlockEntity be = level.getBlockEntity(cashPos);
        if (be != null) return be;
        return findRackBEForGrowth(level, cashPos);
    }

    /**
     * 累计盘分到 cash register 的店铺等级系统。
     *
     * <p>店铺升星或升级时, 向店主播报并播放音效。</p>
     *
     * @return true 表示本次累计产生了变化, 否则跳过
     */
    public static boolean addPraise(ServerLevel level, BlockPos cashRegisterPos,
                                    ServerPlayer owner, long amount) {
        // Going through get means the first praise for a shop can trigger the legacy migration.
        ShopGrowthData data = get(level, cashRegisterPos);
        if (data == null) {
            BakeriesSimulation.LOGGER.warn(
                    "[ShopGrowth] addPraise skipped: no registry at {}", cashRegisterPos);
            return false;
        }
        ShopGrowthData.GrowthDelta delta = data.addPraise(amount);
        // When nothing changed, no message or sound is produced and false is returned.
        if (!delta.anyChange()) return false;

        // A star-up takes priority, so a call that both raises the level and the star shows only
        // the star message. The § codes are Minecraft text formatting codes.
        if (delta.starUp()) {
            // 升星大事件 — 醒目播报
            owner.sendSystemMessage(Component.literal(
                    "§6§l★ 店铺升为 " + data.starLevel() + " 星! ★ §r§7(家具解锁上限 = Lv" + data.totalLevel() + ")"
            ));
            // The null player argument sends the sound to every nearby player, including the
            // owner. At max star it plays the end-portal sound at pitch 0.7, otherwise the
            // level-up sound at pitch 1.2.
            level.playSound(null, cashRegisterPos,
                    data.isMaxStar() ? SoundEvents.END_PORTAL_SPAWN : SoundEvents.PLAYER_LEVELUP,
                    SoundSource.PLAYERS, 1.0f, data.isMaxStar() ? 0.7f : 1.2f);
            BakeriesSimulation.LOGGER.info(
                    "[ShopGrowth] Star up: player={} newStar={} totalLevel={}",
                    owner.getName().getString(), data.starLevel(), data.totalLevel());
        } else if (delta.levelUps() > 0) {
            // 同星级升级 — 简洁提示
            owner.sendSystemMessage(Component.literal(
                    "§a店铺升级! §7当前 " + data.starLevel() + "★ Lv" + data.currentLevel() +
                            " §8(累计 Lv" + data.totalLevel() + ")"
            ));
            level.playSound(null, cashRegisterPos,
                    SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1.0f, 1.5f);
        }
        return true;
    }

    /** ★ 便捷: 取店铺累计等级对应的货架上限 */
    public static int rackLimit(ServerLevel level, BlockPos cashPos) {
        ShopGrowthData d = get(level, cashPos);
        // Data is null only when the level or position is null, and then total level 1 is used.
        // Each helper calls get, so it may create an entry or run the migration.
        return ShopGrowthFormula.rackLimit(d == null ? 1 : d.totalLevel());
    }

    public static int coffeeTableLimit(ServerLevel level, BlockPos cashPos) {
        ShopGrowthData d = get(level, cashPos);
        return ShopGrowthFormula.coffeeTableLimit(d == null ? 1 : d.totalLevel());
    }

    public static int coffeeChairLimit(ServerLevel level, BlockPos cashPos) {
        ShopGrowthData d = get(level, cashPos);
        return ShopGrowthFormula.coffeeChairLimit(d == null ? 1 : d.totalLevel());
    }

    public static int guestCapacity(ServerLevel level, BlockPos cashPos) {
        ShopGrowthData d = get(level, cashPos);
        return ShopGrowthFormula.guestCapacity(d == null ? 1 : d.totalLevel());
    }
}
