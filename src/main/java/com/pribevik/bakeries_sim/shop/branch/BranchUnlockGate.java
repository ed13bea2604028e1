/*
 * Decides whether a player may open another branch. Every branch the player already owns must
 * contain a registered cabinet at 5★Lv10 or better. check adapts a ServerPlayer to checkByUuid.
 * checkByUuid reads the owner's branches from StoreBranchSavedData and cabinet growth records from
 * the level's ShopGrowthRegistry, then tests every known cabinet position against each branch's
 * square footprint. Each branch's highest (star, level) is compared with the target, and the
 * result names the weakest failing branch so the caller can show it to the player.
 */
package com.pribevik.bakeries_sim.shop.branch;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.shop.growth.ShopGrowthData;
import com.pribevik.bakeries_sim.shop.growth.ShopGrowthRegistry;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * 分店链式解锁硬拦截：
 *
 * <p>规则：凡已有 ≥1 家分店的玩家，<b>要开下一家分店牌</b>，
 * 必须保证他<em>现有的每一家</em>分店里所有已登记展示柜 <b>的最高</b>等级满足 {@code 5★Lv10}。
 *
 * <p>具体算法：
 * <ol>
 *   <li>若玩家尚无任何分店 → 首店免检；</li>
 *   <li>遍历他当前拥有的所有分店 B；对每家：
 *       <ul>
 *         <li>收集所有位于 B 的柜舍（由 {@link ShopGrowthRegistry} 登记，按中心+半径 CHB 范围命中）；</li>
 *         <li>若一个柜舍都没有 → 视为 0★Lv0；</li>
 *         <li>取 B 的「最佳柜参考值」= 所有柜中 (star, level) 按字典序最大的那个；</li>
 *         <li>只有当 B.best &lt; 5★Lv10 才算「B 未经营满」。</li>
 *       </ul></li>
 *   <li>若存在「未经营满」的分店 → {@link UnlockCheck#allowed} = false，
 *       并清晰列出薄弱分店名/当前档次给玩家；</li>
 *   <li>全部分店都满 → 放行。</li>
 * </ol>
 */
public final class BranchUnlockGate {

    /** 分店链式解锁目标星级（5★） */
    public static final int REQUIRED_STAR = 5;
    /** 分店链式解锁目标级（Lv10） */
    public static final int REQUIRED_LEVEL = 10;

    /**
     * Holds only static state and methods, so it is never instantiated.
     */
    private BranchUnlockGate() {}

    /** 解锁判定结果，携带可直接给玩家看的诊断信息。 */
    public record UnlockCheck(
            boolean allowed,
            int bestStar,
            int bestLevel,
            int existingCount,
            String message) {}

    /** 入口重载：由 ServerPlayer 调用。 */
    public static UnlockCheck check(ServerLevel level, ServerPlayer player) {
        // The display name is used only for logging; every decision is keyed on the UUID.
        return checkByUuid(level, player.getUUID(), player.getName().getString());
    }

    /** UUID 层面实现。 */
    public static UnlockCheck checkByUuid(
            ServerLevel level, UUID ownerUuid, String playerLabel) {
        StoreBranchSavedData branchData = StoreBranchSavedData.get(level);
        // A zero here skips the whole scan, which lets a player create their first branch before
        // owning any cabinet.
        int existingCount = branchData.branchCount(ownerUuid);

        Logger log = BakeriesSimulation.LOGGER;
        // 零店时放行，首店免检
        if (existingCount == 0) {
            log.info("[K2Gate] player={} existingBranches=0 → 首店免检 allowed", playerLabel);
            return new UnlockCheck(true, 0, 0, existingCount, "首店免检.");
        }

        // 遍历所有分店，逐店找出它的最佳柜参考值（(star, level) 字典序最大的那台）。
        // 只要存在任何一家分店 <5★Lv10，都禁止开新店并告诉玩家是哪家分店拖后腿。
        List<StoreBranch> ownerBranches = branchData.branches().stream()
                .filter(b -> ownerUuid.equals(b.ownerUuid())).toList();

        ShopGrowthRegistry registry = level.getData(ModDataAttachments.SHOP_GROWTH_REGISTRY);
        // Every branch is tested against this one set, so the cost grows with the number of
        // branches times the number of registered cabinets.
        Set<BlockPos> knownPositions = registry.knownPositions();

        log.info("[K2Gate] player={} existingBranches={} ownerBranches.size={} registryKnownPositions={}",
                playerLabel, existingCount, ownerBranches.size(), knownPositions.size());

        // weakest 跟踪：分店档次最弱的那条（最接近 Lv0 的）
        int weakestBranchId = -1;
        String weakestBranchName = "";
        // MAX_VALUE means no failing branch has been seen yet; the first real failing branch
        // compares lower and replaces it.
        int weakestStar = Integer.MAX_VALUE;
        int weakestLevel = Integer.MAX_VALUE;

        boolean allFlagship = true;

        for (StoreBranch branch : ownerBranches) {
            BlockPos center = branch.center();
            int radius = branch.radius();
            // 扫描注册表，找到此分店内最强的柜
            int branchBestStar = 0;
            int branchBestLevel = 0;
            int matchedCash = 0;
            // Membership uses the same inclusive square test as StoreBranch.contains, plus a
            // vertical bound of -64 to 319 inclusive. A position whose growth record is missing is
            // skipped and not counted.
            for (BlockPos cashPos : knownPositions) {
                if (Math.abs(cashPos.getX() - center.getX()) <= radius
                        && Math.abs(cashPos.getZ() - center.getZ()) <= radius
                        && cashPos.getY() >= -64 && cashPos.getY() < 320) {
                    ShopGrowthData growth = registry.peek(cashPos);
                    if (growth == null) continue;
                    matchedCash++;
                    int starLevel = growth.starLevel();
                    int currentLevel = growth.currentLevel();
                    // 用字典序取更强的那个。
                    if (starLevel > branchBestStar
                            || (starLevel == branchBestStar && currentLevel > branchBestLevel)) {
                        branchBestStar = starLevel;
                        branchBestLevel = currentLevel;
                    }
                }
            }
            log.info("[K2Gate]   branch#{} '{}' center={} radius={} matchedCash={} best={}★Lv{}",
                    branch.id(), branch.name(), center, radius, matchedCash, branchBestStar, branchBestLevel);

            // Any star above 5 passes at any level, so 6★Lv0 passes while 5★Lv9 fails. A branch
            // with no matched cabinet stays at 0★Lv0 and fails.
            boolean branchOk = branchBestStar > REQUIRED_STAR
                    || (branchBestStar == REQUIRED_STAR && branchBestLevel >= REQUIRED_LEVEL);
            if (!branchOk) {
                allFlagship = false;
                // The weakest branch is chosen by the same ordering reversed. The strict
                // comparison keeps the earlier branch in list order when two are tied.
                if (branchBestStar < weakestStar
                        || (branchBestStar == weakestStar && branchBestLevel < weakestLevel)) {
                    weakestBranchId = branch.id();
                    weakestBranchName = branch.name();
                    weakestStar = branchBestStar;
                    weakestLevel = branchBestLevel;
                }
            }
        }

        log.info("[K2Gate] result: allFlagship={} weakest=#{}'{}' {}★Lv{}",
                allFlagship, weakestBranchId, weakestBranchName,
                weakestStar == Integer.MAX_VALUE ? 0 : weakestStar,
                weakestLevel == Integer.MAX_VALUE ? 0 : weakestLevel);

        if (allFlagship) {
            // On success the record carries the target star and level, not the values actually
            // measured.
            return new UnlockCheck(true, REQUIRED_STAR, REQUIRED_LEVEL, existingCount,
                    "现有 " + existingCount + " 家店全部达到 5★Lv10, 允许开下一家分店.");
        }
        // This point is reached only if at least one branch failed, so the weakest values were
        // already replaced; the sentinel checks only guard what is displayed.
        int shownStar = weakestStar == Integer.MAX_VALUE ? 0 : weakestStar;
        int shownLevel = weakestLevel == Integer.MAX_VALUE ? 0 : weakestLevel;
        String msg = String.format(
                "扩张受阻：链式解锁规则 — 现有每家分店都必须达到 %d★Lv%d 才能开下一家。"
                        + "你的【%s】(#%d) 目前只有 %d★Lv%d，请先把它经营到旗舰级。",
                REQUIRED_STAR, REQUIRED_LEVEL, weakestBranchName, weakestBranchId, shownStar, shownLevel);
        return new UnlockCheck(false, shownStar, shownLevel, existingCount, msg);
    }
}
