/*
 * Defines an unkillable shop-manager mob tied to an owner UUID and a branch id, which are saved
 * and reloaded with the entity. On the server, each tick counts down a synced speech bubble,
 * discards the mob when no owner is bound or the owner is offline, restores a yellow name built
 * from the branch name, and runs a once-per-second idle routine. The idle routine reads the branch
 * from overworld saved data, walks to the nearest stand mat found by a cached area scan, or picks
 * random patrol points inside the branch. Owner interaction opens one of two menus, with the menu
 * and its client data chosen from the same shift-key flag.
 */
package com.pribevik.bakeries_sim.manager.entity;

import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.manager.menu.ManagerInfoMenu;
import com.pribevik.bakeries_sim.manager.menu.ManagerReportMenu;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * 店长实体. 绑定店主与分店, 名字为 "&lt;分店名&gt;店长" 黄色.
 * 不受伤害 / 不掉经验 / 不受击退 / 不自动消失.
 *
 * <p>店主右键打开 {@link ManagerInfoMenu}, shift+右键打开 {@link ManagerReportMenu}.
 *
 * <p>绑定信息持久化为 ownerUuid + branchId.
 */
public class StoreManagerEntity extends PathfinderMob {
    /**
     * Save keys; readAdditionalSaveData must use the same strings as addAdditionalSaveData or the
     * binding is lost on reload.
     */
    private static final String KEY_OWNER = "ownerUuid";
    private static final String KEY_BRANCH = "branchId";

    /** 头顶气泡文字, 同步到客户端. */
    private static final EntityDataAccessor<String> DATA_BUBBLE_TEXT =
            SynchedEntityData.defineId(StoreManagerEntity.class, EntityDataSerializers.STRING);

    /**
     * Null means unbound; tick discards an unbound manager at its next 40-tick check.
     */
    private UUID ownerUuid;
    /**
     * -1 means no branch; the name-fix step is skipped while it is negative, and branch lookups on
     * it find nothing.
     */
    private int branchId = -1;

    /** 归位锚点: 分店内最近的店长站位垫, 空闲时回到此处. */
    private BlockPos cachedHomePos = null;
    /** 站位垫朝向, 归位后面朝此方向. */
    private Direction cachedHomeFacing = null;
    /** 上次扫描站位垫的 gameTime; 400 tick 内不重复扫描. */
    private long lastHomeSearchTick = -1000;
    /** 累计静止时间, 达阈值触发巡逻/归位. */
    private int idleTicks = 0;
    /** 当前巡逻目标点 (分店范围内随机). null 表示尚未开始巡逻. */
    private BlockPos patrolTarget = null;

    /**
     * Server-only countdown for the bubble; it is not synced, only the text is.
     */
    private int bubbleTicksLeft;

    public StoreManagerEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Together with removeWhenFarAway returning false, this keeps the manager from despawning
        // when players are far away.
        this.setPersistenceRequired();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // An empty string is the "no bubble" value, which tick also restores when the countdown
        // ends.
        builder.define(DATA_BUBBLE_TEXT, "");
    }

    /** 显示一段气泡文字, ticks 后消失. 同时只有一段; 新调用覆盖旧的. 仅服务端生效. */
    public void showBubble(String text, int ticks) {
        // Synced data is written only on the server; a client call would diverge and be
        // overwritten.
        if (this.level().isClientSide()) return;
        this.entityData.set(DATA_BUBBLE_TEXT, text == null ? "" : text);
        // A countdown of 0 never reaches the clearing branch in tick, so with ticks of 0 or less
        // the text stays until the next call. Example: showBubble("hi", 60) clears after 60 server
        // ticks.
        this.bubbleTicksLeft = Math.max(0, ticks);
    }

    public String bubbleText() {
        return this.entityData.get(DATA_BUBBLE_TEXT);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Zero jump strength together with the empty jumpFromGround keeps the manager on the
        // ground; a step height of 0.55 still lets it walk up blocks half a block high.
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                // 攻击力为 0, 不造成伤害.
                .add(Attributes.ATTACK_DAMAGE, 0.0)
                .add(Attributes.FOLLOW_RANGE, 16.0)
                .add(Attributes.JUMP_STRENGTH, 0.0)
                .add(Attributes.STEP_HEIGHT, 0.55);
    }

    @Override
    public void jumpFromGround() {
        // 店长不跳跃.
    }

    /** 使用 CustomerWalkNodeEvaluator 寻路, 节点上限放大 4 倍.
     *  不穿门、不开门; 在水中可上浮. */
    @Override
    protected net.minecraft.world.entity.ai.navigation.PathNavigation createNavigation(net.minecraft.world.level.Level level) {
        net.minecraft.world.entity.ai.navigation.GroundPathNavigation nav = new net.minecraft.world.entity.ai.navigation.GroundPathNavigation(this, level) {
            @Override
            protected net.minecraft.world.level.pathfinder.PathFinder createPathFinder(int maxVisitedNodes) {
                // The evaluator must be assigned before the PathFinder is built, because the
                // finder is constructed around this instance and the navigation's door flags apply
                // to it.
                this.nodeEvaluator = new com.pribevik.bakeries_sim.customer.nav.CustomerWalkNodeEvaluator();
                this.nodeEvaluator.setCanPassDoors(false);
                // Quadruples whatever node budget the navigation passes in, so longer routes
                // inside a shop can still be found.
                return new net.minecraft.world.level.pathfinder.PathFinder(this.nodeEvaluator, maxVisitedNodes * 4);
            }
        };
        nav.setCanFloat(true);
        // Combined with setCanPassDoors(false), closed doors act as walls for this mob.
        nav.setCanOpenDoors(false);
        return nav;
    }

    /** 绑定店主与分店. */
    public void bindOwner(UUID owner, int branchId) {
        // No validation here; an unknown branchId makes the name fix and idle routine find no
        // branch and do nothing.
        this.ownerUuid = owner;
        this.branchId = branchId;
    }

    public Optional<UUID> ownerUuid() {
        return Optional.ofNullable(ownerUuid);
    }

    public int branchId() {
        return branchId;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) return;

        // Decrements once per server tick and clears the synced text exactly when it reaches zero.
        if (bubbleTicksLeft > 0) {
            bubbleTicksLeft--;
            if (bubbleTicksLeft == 0) entityData.set(DATA_BUBBLE_TEXT, "");
        }

        // 每 2 秒检查店主是否在线; 否则 discard.
        if (tickCount % 40 == 0) {
            // An unbound manager is removed at once, so it never runs the name or idle steps
            // afterwards.
            if (ownerUuid == null) {
                discard();
                return;
            }
            // Only players currently on the server list count, so an owner who logs out loses the
            // manager within 40 ticks.
            var owner = ((ServerLevel) level()).getServer().getPlayerList().getPlayer(ownerUuid);
            if (!(owner instanceof ServerPlayer)) {
                discard();
            }
        }

        // 每 5 秒 (100 tick) 检查一次自定义名:
        // - 命中条件: 自定义名 == null OR 颜色不是 YELLOW.
        // - 命中后重设为 "<分店名>店长" 黄色并 setCustomNameVisible(true).
        if (tickCount % 100 == 20 && branchId >= 0 && level() instanceof ServerLevel serverLvl) {
            net.minecraft.network.chat.Component cur = getCustomName();
            // A missing name, an uncoloured name, or any colour other than yellow (for example
            // after a name tag) triggers a rename. The offset of 20 spreads this check across
            // different ticks than the 40-tick owner check.
            boolean needFix = cur == null
                    || cur.getStyle().getColor() == null
                    || cur.getStyle().getColor().getValue() != net.minecraft.ChatFormatting.YELLOW.getColor();
            if (needFix) {
                // Branches are always read from the overworld's saved data, whatever level the
                // manager is in.
                com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData.get(serverLvl.getServer().overworld())
                        .byId(branchId).ifPresent(br -> {
                            var comp = net.minecraft.network.chat.Component.literal(br.name() + "店长")
                                    .withStyle(net.minecraft.ChatFormatting.YELLOW);
                            setCustomName(comp);
                            setCustomNameVisible(true);
                        });
            }
        }

        if (level() instanceof ServerLevel sl) tickIdleBehavior(sl);
    }

    /** 每 20 ticks (1s) 检查空闲; 静止 ≥ 5s 触发归位, 找不到站位垫则在分店范围内巡逻.
     *  自动迎客开启且附近有等待握手的顾客时跳过本逻辑. */
    private void tickIdleBehavior(ServerLevel sl) {
        // All idle work runs once per 20 ticks, which is why idleTicks grows in steps of 20.
        if (tickCount % 20 != 0) return;
        // 自动迎客开启且 8 格内有本店主的顾客等待握手: 跳过本 tick.
        if (this.ownerUuid().isPresent() && isAutoWaveOnForThisBranch(sl)) {
            net.minecraft.world.phys.AABB scanBox = this.getBoundingBox().inflate(8.0);
            java.util.UUID owner = this.ownerUuid().get();
            java.util.List<com.pribevik.bakeries_sim.customer.CustomerEntity> pend = sl.getEntitiesOfClass(
                com.pribevik.bakeries_sim.customer.CustomerEntity.class, scanBox,
                c -> c.isAlive() && !c.isRemoved()
                        && c.wantsHandshake()
                        && c.ownerUuid() != null
                        && c.ownerUuid().equals(owner));
            if (!pend.isEmpty()) {
                idleTicks = 0;
                return;
            }
        }
        var nav = this.getNavigation();
        boolean navBusy = !nav.isDone();
        // Any running AI goal counts as busy and resets the idle timer, just like an unfinished
        // path.
        boolean goalBusy = this.goalSelector.getAvailableGoals().stream().anyMatch(g -> g.isRunning());
        if (navBusy || goalBusy) {
            idleTicks = 0;
            return;
        }
        // The routine acts on the fifth idle check in a row: 20, 40, 60, 80, 100.
        idleTicks += 20;
        if (idleTicks < 100) return;

        var branchOpt = com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData
                .get(sl.getServer().overworld()).byId(branchId);
        // idleTicks is not reset here, so a missing branch is retried every second.
        if (branchOpt.isEmpty()) return;
        var br = branchOpt.get();

        // 归位优先: 每 400 tick 最多重新扫描一次站位垫, 其余时间用缓存.
        long gt = sl.getGameTime();
        // The initial value of -1000 makes the first check scan at once. Rescans happen only after
        // the idle threshold is reached and more than 400 ticks have passed, since one scan can
        // read thousands of blocks.
        if (gt - lastHomeSearchTick > 400) {
            findNearestStandMat(sl, br);
            lastHomeSearchTick = gt;
        }
        if (cachedHomePos != null) {
            double distSqr = this.blockPosition().distSqr(cachedHomePos);
            // A squared distance of 4 means within 2 blocks of the mat's block position, measured
            // between block positions.
            if (distSqr <= 4.0) {
                // 到达: 对齐到垫子中心并面朝垫子方向.
                snapTo(cachedHomePos.getX() + 0.5, cachedHomePos.getY(), cachedHomePos.getZ() + 0.5,
                        cachedHomeFacing != null ? cachedHomeFacing.toYRot() : this.getYRot(), 0);
                if (!nav.isDone()) nav.stop();
                if (cachedHomeFacing != null) {
                    float yaw = cachedHomeFacing.toYRot();
                    setYRot(yaw);
                    // Body and head yaw are set as well as the entity yaw; otherwise the model
                    // keeps looking the old way.
                    setYBodyRot(yaw);
                    setYHeadRot(yaw);
                }
                idleTicks = 0;
                return;
            }
            // 寻路到站位垫.
            nav.moveTo(cachedHomePos.getX() + 0.5, cachedHomePos.getY() + 1.0, cachedHomePos.getZ() + 0.5, 1.0);
            idleTicks = 0;
            return;
        }
        // 找不到站位垫: 在分店范围内随机选一个至少 3 格外的点走过去.
        int r = Math.max(3, br.radius() - 2);
        net.minecraft.core.BlockPos center = br.center();
        net.minecraft.util.RandomSource rng = this.getRandom();
        for (int tries = 0; tries < 6; tries++) {
            int px = center.getX() + rng.nextInt(r * 2 + 1) - r;
            int pz = center.getZ() + rng.nextInt(r * 2 + 1) - r;
            net.minecraft.core.BlockPos candidate = new net.minecraft.core.BlockPos(
                    px, this.blockPosition().getY(), pz);
            // Points closer than 3 blocks are rejected. If all six tries fail, idleTicks stays at
            // least 100, so another attempt follows one second later.
            if (candidate.distSqr(this.blockPosition()) < 9.0) continue;
            nav.moveTo(px + 0.5, this.blockPosition().getY(), pz + 0.5, 0.9);
            this.patrolTarget = candidate;
            idleTicks = 0;
            return;
        }
    }

    /** 检查本分店是否开启了自动迎客.
     *  无 owner / 店主不在线 / manager entry 缺失都视为 false. */
    private boolean isAutoWaveOnForThisBranch(net.minecraft.server.level.ServerLevel sl) {
        if (this.ownerUuid == null) return false;
        var owner = sl.getServer().getPlayerList().getPlayer(this.ownerUuid);
        if (owner == null) return false;
        var data = owner.getData(com.pribevik.bakeries_sim.data.ModDataAttachments.STORE_MANAGER.get());
        if (data == null) return false;
        // The first entry with this branch decides; no entry means auto-wave is off.
        for (var e : data.managers()) {
            if (e.branchId() == branchId) return e.autoWave();
        }
        return false;
    }

    /** 扫描本分店范围内最近的 MANAGER_STAND_MAT 作为归位点. 命中后记录 pos + facing.
     *  垂直 ±8 / 水平为分店 radius. */
    private void findNearestStandMat(net.minecraft.server.level.ServerLevel sl, com.pribevik.bakeries_sim.shop.branch.StoreBranch br) {
        // Cleared first, so a removed mat also removes the home and the manager falls back to
        // patrolling.
        cachedHomePos = null;
        cachedHomeFacing = null;
        double bestDist = Double.MAX_VALUE;
        net.minecraft.core.BlockPos c = br.center();
        int r = br.radius();
        net.minecraft.core.BlockPos myPos = blockPosition();
        net.minecraft.core.BlockPos.MutableBlockPos cursor = new net.minecraft.core.BlockPos.MutableBlockPos();
        // The box is centred on the branch centre, not on the manager. Example: a radius of 10
        // gives 21 × 21 × 17 = 7497 block reads.
        for (int dy = -8; dy <= 8; dy++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    cursor.set(c.getX() + dx, c.getY() + dy, c.getZ() + dz);
                    net.minecraft.world.level.block.state.BlockState st = sl.getBlockState(cursor);
                    if (st.is(com.pribevik.bakeries_sim.registry.ModBlocks.MANAGER_STAND_MAT.get())) {
                        double d = cursor.distSqr(myPos);
                        // A strict comparison keeps the first mat found when two are equally close
                        // to the manager.
                        if (d < bestDist) {
                            bestDist = d;
                            // The cursor keeps moving, so an immutable copy must be stored.
                            cachedHomePos = cursor.immutable();
                            cachedHomeFacing = st.getValue(com.pribevik.bakeries_sim.block.ManagerStandMatBlock.FACING);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean shouldDropExperience() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Clients report success without acting; menus are opened only by the server side.
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        // A squared distance of 36 limits interaction to 6 blocks.
        if (this.distanceToSqr(sp) > 36.0) {
            return InteractionResult.PASS;
        }
        // 仅店主可查看. 他人右键提示"无权", 不开 GUI.
        if (this.ownerUuid != null && !this.ownerUuid.equals(sp.getUUID())) {
            sp.sendSystemMessage(Component.literal("§c[店长] 这不是你的店长, 你无权查看."));
            return InteractionResult.CONSUME;
        }
        var data = sp.getData(ModDataAttachments.STORE_MANAGER.get());
        var entryOpt = data.byBranch(this.branchId);
        if (entryOpt.isEmpty()) {
            sp.sendSystemMessage(Component.literal("§e[店长] 数据丢失? branchId=" + this.branchId + " (请截图报告给作者)"));
            return InteractionResult.CONSUME;
        }
        var entry = entryOpt.get();
        // Copied into a local because the lambdas and the anonymous provider need a value that
        // cannot change.
        int branchIdFinal = this.branchId;
        String branchName = com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData
                .get(sp.level().getServer().overworld())
                .byId(branchIdFinal)
                .map(b -> b.name())
                .orElse("未知分店");
        // shift+右键 = 营业简报; 普通右键 = 店长信息面板.
        // 菜单类型与写入的客户端数据必须对应.
        boolean openReport = player.isShiftKeyDown();
        sp.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal((openReport ? "店铺运营 · " : "店长 · ") + branchName);
            }

            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory inv, Player p) {
                return openReport
                        ? ManagerReportMenu.forServer(containerId, inv, sp, branchIdFinal, branchName)
                        : ManagerInfoMenu.forServer(containerId, inv, sp, branchIdFinal, branchName);
            }
        }, buf -> {
            if (openReport) {
                ManagerReportMenu.writeClientData(buf, sp, branchIdFinal, branchName);
            } else {
                ManagerInfoMenu.writeClientData(buf, sp, branchIdFinal, branchName);
            }
        });
        return InteractionResult.CONSUME;
    }

    /** 免疫任何伤害. */
    @Override
    public boolean isInvulnerableTo(net.minecraft.server.level.ServerLevel level, net.minecraft.world.damagesource.DamageSource source) {
        return true;
    }

    /** 被攻击时不击退. */
    @Override
    public void knockback(double strength, double x, double z) {
        // intentionally empty
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        // Unbound managers save no owner key, which readAdditionalSaveData reads back as an empty
        // string.
        if (ownerUuid != null) out.putString(KEY_OWNER, ownerUuid.toString());
        out.putInt(KEY_BRANCH, branchId);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        // An empty or malformed string leaves the manager unbound, and the next 40-tick owner
        // check discards it.
        String owner = in.getStringOr(KEY_OWNER, "");
        if (!owner.isEmpty()) {
            try {
                this.ownerUuid = UUID.fromString(owner);
            } catch (IllegalArgumentException ignore) {
                this.ownerUuid = null;
            }
        }
        // A missing branch key restores the -1 "no branch" value.
        this.branchId = in.getIntOr(KEY_BRANCH, -1);
    }
}
