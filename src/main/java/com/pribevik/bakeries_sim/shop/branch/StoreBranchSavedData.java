/*
 * Persistent store of all branches plus the next branch id. It is always held in the overworld's
 * data storage, whichever level asks for it, so branches from every dimension share one list.
 * Lookups filter by owner and dimension and, where footprints overlap, pick the branch whose
 * center is nearest. Claim creation rejects centers inside or near any branch of any owner. Load
 * and removal rerun normalizeBranchNames, which renumbers default-named branches per owner by
 * creation order, and mutations call setDirty so changes are saved.
 */
package com.pribevik.bakeries_sim.shop.branch;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * 分店数据根（主世界持久化）。
 *
 * <p>{@link #findContaining} 决定「落在谁的哪家店」，
 * {@link #createBranch} 分配递增的分店 ID。
 */
public final class StoreBranchSavedData extends SavedData {

    public static final String DATA_ID = "store_branches";

    /**
     * Missing fields load as an empty list and next id 1. The private constructor then raises the
     * next id above every loaded id.
     */
    public static final Codec<StoreBranchSavedData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            StoreBranch.CODEC.listOf().optionalFieldOf("branches", java.util.List.of())
                    .forGetter(StoreBranchSavedData::branchesForCodec),
            Codec.INT.optionalFieldOf("next_id", 1).forGetter(StoreBranchSavedData::nextIdForCodec)
    ).apply(instance, StoreBranchSavedData::new));

    public static final SavedDataType<StoreBranchSavedData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", DATA_ID),
            StoreBranchSavedData::new,
            CODEC);

    private final List<StoreBranch> branches = new ArrayList<>();
    private int nextId = 1;

    public StoreBranchSavedData() {}

    /**
     * Names corrected at load time mark the data dirty so they are written back.
     */
    private StoreBranchSavedData(List<StoreBranch> loadedBranches, int loadedNextId) {
        this.branches.addAll(loadedBranches);
        if (normalizeBranchNames()) {
            setDirty();
        }
        int maxId = branches.stream().mapToInt(StoreBranch::id).max().orElse(0);
        // Keeps new ids clear of loaded ones: a next_id of 3 with a stored branch id of 7 gives 8.
        this.nextId = Math.max(loadedNextId, maxId + 1);
    }

    public static StoreBranchSavedData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public List<StoreBranch> branches() {
        // Callers get an unmodifiable snapshot and cannot change the stored list through it.
        return List.copyOf(branches);
    }

    public int branchCount(UUID ownerUuid) {
        int count = 0;
        for (StoreBranch branch : branches) {
            if (branch.ownerUuid().equals(ownerUuid)) {
                count++;
            }
        }
        return count;
    }

    /** 找到该所有者包裹该坐标的分店（多家时取中心最近的）；若无，返回空。 */
    public Optional<StoreBranch> findContaining(UUID ownerUuid, ResourceKey<Level> dimension, BlockPos pos) {
        // Considers only the owner's branches in that dimension. Where footprints overlap, the
        // branch whose center is at the smallest Chebyshev distance wins.
        return branches.stream()
                .filter(branch -> branch.belongsTo(ownerUuid, dimension))
                .filter(branch -> branch.contains(pos))
                .min(Comparator.comparingInt(branch -> branch.distanceHorizontalBlocks(pos)));
    }

    /**
     * Unlike findContaining, this does not require the point to lie inside, so it returns the
     * closest of the owner's branches whenever the owner has any in that dimension.
     */
    public Optional<StoreBranch> nearest(UUID ownerUuid, ResourceKey<Level> dimension, BlockPos pos) {
        return branches.stream()
                .filter(branch -> branch.belongsTo(ownerUuid, dimension))
                .min(Comparator.comparingInt(branch -> branch.distanceHorizontalBlocks(pos)));
    }

    /** 跨店检测：在同维度下查找任意一家分店包裹该坐标（忽略所有者）。 */
    public Optional<StoreBranch> findAnyContaining(ResourceKey<Level> dimension, BlockPos pos) {
        return branches.stream()
                .filter(branch -> branch.dimension().equals(dimension))
                .filter(branch -> branch.contains(pos))
                .min(Comparator.comparingInt(branch -> branch.distanceHorizontalBlocks(pos)));
    }

    /**
     * 查找同维度下疆域边界与该坐标的 Chebyshev 距离小于缓冲格数的分店（忽略所有者），
     * 多家时取中心最近的。
     */
    public Optional<StoreBranch> findConflictWithBuffer(
            ResourceKey<Level> dimension, BlockPos pos, int bufferBlocks) {
        // With a buffer of 10, a point 19 blocks from a radius-10 branch's center on the larger
        // axis is 9 from its border and conflicts; a point 20 blocks away does not.
        return branches.stream()
                .filter(branch -> branch.dimension().equals(dimension))
                .filter(branch -> branch.distanceToBorder(pos) < bufferBlocks)
                .min(Comparator.comparingInt(branch -> branch.distanceHorizontalBlocks(pos)));
    }

    /**
     * 疆域创建结果。
     */
    public enum ClaimCreationStatus {
        OK,
        INSIDE_EXISTING_CLAIM,
        WITHIN_BUFFER_ZONE
    }

    /**
     * Exactly one of conflict and created is set: conflict for the two rejection statuses, created
     * for OK.
     */
    public record ClaimCreationResult(
            ClaimCreationStatus status,
            StoreBranch conflict,
            StoreBranch created) {

        public boolean ok() {
            return status == ClaimCreationStatus.OK;
        }
    }

    /** 新中心与现有疆域边界之间必须保留的缓冲格数。 */
    private static final int BUFFER_ZONE = StoreBranch.DEFAULT_FIRST_RADIUS;

    /** 疆域创建：中心落在任一疆域内或缓冲带内时拒绝，否则新建分店。 */
    public ClaimCreationResult tryCreateClaimForPermit(
            ServerLevel level, UUID ownerUuid, BlockPos center, String customName) {
        // 新中心落在任一分店的正方形疆域内 → 直接拦
        Optional<StoreBranch> containing =
                findAnyContaining(level.dimension(), center);
        // The inside check runs first, so a center inside a branch reports INSIDE_EXISTING_CLAIM
        // rather than the buffer status.
        if (containing.isPresent()) {
            return new ClaimCreationResult(ClaimCreationStatus.INSIDE_EXISTING_CLAIM, containing.get(), null);
        }
        // 缓冲带：新中心距任一分店疆域边界 < BUFFER_ZONE → 拦
        Optional<StoreBranch> conflict = findConflictWithBuffer(level.dimension(), center, BUFFER_ZONE);
        if (conflict.isPresent()) {
            return new ClaimCreationResult(ClaimCreationStatus.WITHIN_BUFFER_ZONE, conflict.get(), null);
        }
        // A null or blank name falls back to the count-based default; any other name has its
        // surrounding whitespace removed.
        String finalName = customName == null || customName.isBlank()
                ? nextBranchName(ownerUuid)
                : customName.strip();
        StoreBranch branch = createBranch(level, ownerUuid, center, finalName);
        return new ClaimCreationResult(ClaimCreationStatus.OK, null, branch);
    }

    /**
     * 分配/查找归属：若已有归属分店，直接返回；玩家尚无分店时新建首店；否则返回空。
     */
    public Optional<StoreBranch> assignExistingOrCreateFirst(ServerLevel level, UUID ownerUuid, BlockPos center) {
        // Containment is checked before the branch count, so a position inside one of the owner's
        // branches returns that branch and creates nothing.
        Optional<StoreBranch> containing = findContaining(ownerUuid, level.dimension(), center);
        if (containing.isPresent()) {
            // 坐标已在自己的分店内 → 直接归属（取中心最近的那家）
            return containing;
        }
        // The first branch is created here without calling BranchUnlockGate, which would allow it
        // anyway because the gate exempts an owner with zero branches.
        if (branchCount(ownerUuid) > 0) {
            // 不在任一分店内且玩家已有分店 → 由调用方决定是否触发链式解锁检查
            return Optional.empty();
        }
        // 首店
        return Optional.of(createBranch(level, ownerUuid, center, "主店"));
    }

    /** 显式创建一家新分店；须通过链式解锁检查（{@link BranchUnlockGate}），未通过时抛 {@link IllegalStateException}。 */
    public StoreBranch createBranchExplicit(ServerLevel level, UUID ownerUuid, BlockPos center) {
        // 该位置已属于该玩家的某家分店时不新建（避免叠店），直接返回包含它的那家。
        Optional<StoreBranch> existing = findContaining(ownerUuid, level.dimension(), center);
        // Returning an existing branch skips the gate, so this call succeeds for a position the
        // owner already holds even when expansion is blocked.
        if (existing.isPresent()) {
            return existing.get();
        }
        // 链式解锁硬拦截；首店由 BranchUnlockGate 自身免检。
        BranchUnlockGate.UnlockCheck gate = BranchUnlockGate.checkByUuid(
                level, ownerUuid, "uuid=" + ownerUuid);
        if (!gate.allowed()) {
            // No branch is created and nextId is unchanged; callers must catch this exception to
            // show the gate's message.
            throw new IllegalStateException("[K2Gate BLOCKED] " + gate.message());
        }
        return createBranch(level, ownerUuid, center, nextBranchName(ownerUuid));
    }

    /** 删除分店，并重新编号后续分店名字。 */
    public Optional<StoreBranch> removeBranchById(int branchId) {
        // Ids are not reused after removal; only resetNextIdIfEmpty rewinds the counter.
        for (int i = 0; i < branches.size(); i++) {
            if (branches.get(i).id() == branchId) {
                StoreBranch removed = branches.remove(i);
                // Later default names shift down. Example: deleting the first-store branch turns
                // the branch named with 1 into the new first store, and the branch named with 2
                // into the branch named with 1.
                normalizeBranchNames();
                setDirty();
                return Optional.of(removed);
            }
        }
        return Optional.empty();
    }

    /** 按 ID 查分店。找不到返回空。 */
    public Optional<StoreBranch> byId(int branchId) {
        for (StoreBranch b : branches) {
            if (b.id() == branchId) {
                return Optional.of(b);
            }
        }
        return Optional.empty();
    }

    /** 一次性移除某 owner 的所有分店。返回被移除的 branches 列表（按 id 排序）。 */
    public List<StoreBranch> removeAllForOwner(UUID ownerUuid) {
        // The sorted copy is taken before removal, so the caller receives the removed branches
        // ordered by id.
        List<StoreBranch> removed = branches.stream()
                .filter(branch -> branch.ownerUuid().equals(ownerUuid))
                .sorted(Comparator.comparingInt(StoreBranch::id))
                .toList();
        // Returns early without marking the data dirty when the owner has no branches.
        if (removed.isEmpty()) {
            return List.of();
        }
        branches.removeIf(branch -> branch.ownerUuid().equals(ownerUuid));
        normalizeBranchNames();
        setDirty();
        return removed;
    }


    /**
     * 若所有分店都已清空，把 nextId 重置为 1，使下一家分店重生为 id=1。
     */
    public boolean resetNextIdIfEmpty() {
        if (!branches.isEmpty()) {
            return false;
        }
        // Returns true whenever the store is empty, but marks the data dirty only if the counter
        // actually changed.
        if (nextId == 1) {
            return true;
        }
        nextId = 1;
        setDirty();
        return true;
    }

    /** 是否没有任何分店。 */
    public boolean isEmpty() {
        return branches.isEmpty();
    }

    /** 下一个待分配分店 ID。 */
    public int nextIdValue() {
        return nextId;
    }

    private String nextBranchName(UUID ownerUuid) {
        int count = branchCount(ownerUuid);
        // Based on the current count, so an owner who already has two branches gets the name
        // numbered 2.
        return count == 0 ? "主店" : count + "号分店";
    }

    private boolean normalizeBranchNames() {
        boolean changed = false;
        List<UUID> owners = branches.stream().map(StoreBranch::ownerUuid).distinct().toList();
        for (UUID owner : owners) {
            List<StoreBranch> ownerBranches = branches.stream()
                    .filter(branch -> branch.ownerUuid().equals(owner))
                    // 稳定序：同一游戏刻内连续新建时时间戳可并列，用 id 作二级排序键
                    // 保证编号「主店→1号→2号…」不会因排序不稳而对换。
                    .sorted(Comparator.comparingLong(StoreBranch::createdGameTime)
                            .thenComparingInt(StoreBranch::id))
                    .toList();
            for (int i = 0; i < ownerBranches.size(); i++) {
                StoreBranch branch = ownerBranches.get(i);
                // Index 0 gets the first-store name and index i the name numbered i. Custom names
                // are never rewritten but still hold their index, so the sequence first store, a
                // custom name, then a branch named with 3 becomes first store, custom name, branch
                // named with 2.
                String desiredName = i == 0 ? "主店" : i + "号分店";
                if (!desiredName.equals(branch.name()) && isDefaultBranchName(branch.name())) {
                    // The record is located by value equality and replaced in place, so list order
                    // is preserved.
                    int index = branches.indexOf(branch);
                    branches.set(index, new StoreBranch(
                            branch.id(), branch.ownerUuid(), branch.dimension(), branch.center(),
                            branch.radius(), desiredName, branch.createdGameTime()));
                    changed = true;
                }
            }
        }
        return changed;
    }

    private static boolean isDefaultBranchName(String name) {
        // A default name is either exactly the first-store name or one or more digits followed by
        // the numbered suffix.
        return "主店".equals(name) || (name != null && name.matches("\\d+号分店"));
    }

    private StoreBranch createBranch(ServerLevel level, UUID ownerUuid, BlockPos center, String name) {
        // The post-increment hands out the current id and then advances the counter. Each new
        // branch gets the fixed default radius and the current game time, which later drives name
        // ordering.
        StoreBranch branch = new StoreBranch(
                nextId++, ownerUuid, level.dimension(), center.immutable(),
                StoreBranch.DEFAULT_FIRST_RADIUS, name, level.getGameTime());
        branches.add(branch);
        setDirty();
        return branch;
    }

    private List<StoreBranch> branchesForCodec() {
        // Returns the live list; it is used only by the codec when saving.
        return branches;
    }

    private int nextIdForCodec() {
        return nextId;
    }
}
