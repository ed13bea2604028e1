/*
 * Prices, sells and spends branch permits. The price starts at 30,000 and is multiplied by four
 * for each branch beyond the first, up to a cap. createBranchWithPermit handles three cases: a
 * position already inside one of the player's branches returns that branch, a first store needs
 * neither the unlock gate nor a permit, and any later store must pass the gate and then spend one
 * saved permit. buyOne charges for a permit, with the first one free, and hands the player a
 * license item.
 */
package com.pribevik.bakeries_sim.shop.branch;

import com.pribevik.bakeries_sim.economy.EconomyResult;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.network.BuyShopCustomItemPacket;
import com.pribevik.bakeries_sim.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class BranchLicenseService {
    public static final long BASE_PRICE_RMB = 30_000L;
    public static final long PRICE_MULTIPLIER = 4L;
    public static final long PRICE_CAP_RMB = 1_000_000_000L;

    private BranchLicenseService() {
    }

    public static long nextPrice(ServerLevel level, ServerPlayer player) {
        int branches = StoreBranchSavedData.get(level).branchCount(player.getUUID());
        // Zero or one branch gives extra 0, which costs 30,000. Three branches give extra 2, which
        // costs 480,000.
        int extra = Math.max(0, branches - 1);
        return priceForExtra(extra);
    }

    public static long priceForExtra(int extra) {
        long price = BASE_PRICE_RMB;
        for (int i = 0; i < extra; i++) {
            // If the next multiplication would pass the cap, the cap is returned at once, which
            // also keeps the long from overflowing. Extra 7 gives 491,520,000. Extra 8 or more
            // gives 1,000,000,000.
            if (price > PRICE_CAP_RMB / PRICE_MULTIPLIER) return PRICE_CAP_RMB;
            price *= PRICE_MULTIPLIER;
        }
        return Math.min(price, PRICE_CAP_RMB);
    }

    public static int permits(ServerLevel level, ServerPlayer player) {
        return BranchLicenseSavedData.get(level).permits(player.getUUID());
    }

    public static CreateBranchResult createBranchWithPermit(ServerPlayer player, BlockPos center) {
        ServerLevel level = player.level();
        StoreBranchSavedData branchData = StoreBranchSavedData.get(level);
        // Inside an existing branch no gate is checked and no permit is spent. The result reports
        // createdNew false with reason IN_RANGE.
        if (branchData.findContaining(player.getUUID(), level.dimension(), center).isPresent()) {
            var branch = branchData.createBranchExplicit(level, player.getUUID(), center);
            return new CreateBranchResult(true, false, branch.id(), branch.name(), permits(level, player), CreateReason.IN_RANGE,
                    "当前位置已在分店范围内，已返回现有分店 #" + branch.id() + " " + branch.name());
        }

        boolean isFirstStore = branchData.branchCount(player.getUUID()) == 0;
        if (!isFirstStore) {
            // The gate runs before the permit is spent, so a refused player keeps their permit.
            BranchUnlockGate.UnlockCheck gate = BranchUnlockGate.check(level, player);
            if (!gate.allowed()) {
                return new CreateBranchResult(false, false, -1, "", permits(level, player), CreateReason.NO_PERMIT, gate.message());
            }
        }
        // The second clause is skipped for a first store, so no permit is consumed then.
        if (!isFirstStore && !BranchLicenseSavedData.get(level).consumeOne(player.getUUID())) {
            return new CreateBranchResult(false, false, -1, "", permits(level, player), CreateReason.NO_PERMIT,
                    "没有可用分店许可证，请先在商城购买。");
        }
        var branch = branchData.createBranchExplicit(level, player.getUUID(), center);
        CreateReason reason = isFirstStore ? CreateReason.FIRST_STORE : CreateReason.NEW_WITH_PERMIT;
        return new CreateBranchResult(true, true, branch.id(), branch.name(), permits(level, player), reason,
                "创建分店成功：#" + branch.id() + " " + branch.name() + "，剩余许可证=" + permits(level, player));
    }

    public static BuyResult buyOne(ServerPlayer player) {
        ServerLevel level = player.level();
        int existingBranches = StoreBranchSavedData.get(level).branchCount(player.getUUID());
        // With no branches yet the price is 0, so the gate and the payment below are both skipped.
        long price = existingBranches == 0 ? 0L : nextPrice(level, player);
        // 首店免费，第二家起需先通过开店解锁检查
        if (existingBranches > 0) {
            BranchUnlockGate.UnlockCheck gate = BranchUnlockGate.check(level, player);
            if (!gate.allowed()) {
                return new BuyResult(false, price, 0, gate.message());
            }
        }
        if (price > 0L) {
            EconomyResult pay = EconomyService.tryPay(player, price);
            // A failed payment returns before any item is created.
            if (!pay.success()) {
                return new BuyResult(false, price, 0, pay.message());
            }
        }
        ItemStack permit = new ItemStack(ModItems.BRANCH_LICENSE.get(), 1);
        // A full inventory drops the license at the player's feet with a hint. Otherwise it is
        // added, and still dropped if the add fails.
        if (!BuyShopCustomItemPacket.canFitInInventoryPublic(player, permit)) {
            player.drop(permit, false);
            player.sendSystemMessage(Component.literal("§e[提示] 背包已满, 许可牌已掉在脚下, 记得捡起."));
        } else {
            if (!player.getInventory().add(permit)) {
                player.drop(permit, false);
            }
        }
        String msg = price > 0
                ? "购买成功:已获得 1 张开店许可牌,扣款 ¥" + price + "。Shift+右键地面激活 20×20 方形店铺。"
                : "首店免费:已发放 1 张开店许可牌。Shift+右键地面激活 20×20 方形店铺。";
        return new BuyResult(true, price, 0, msg);
    }

    /**
     * price is the amount charged, or the amount that would have been charged when the purchase
     * fails.
     */
    public record BuyResult(boolean success, long price, int permitsAfter, String message) {
    }

    /**
     * NO_PERMIT covers both a refusal by the unlock gate and a lack of saved permits.
     */
    public enum CreateReason {
        FIRST_STORE,
        NEW_WITH_PERMIT,
        IN_RANGE,
        NO_PERMIT
    }

    /**
     * On failure, branchId is -1 and branchName is empty.
     */
    public record CreateBranchResult(boolean success, boolean createdNew, int branchId, String branchName, int permitsAfter, CreateReason reason, String message) {
    }
}
