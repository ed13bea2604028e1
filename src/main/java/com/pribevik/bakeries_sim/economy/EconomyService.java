/*
 * Changes a player's balance stored in the PLAYER_DATA attachment and reports each outcome as an
 * EconomyResult. Each changing method validates first and, on rejection, returns the unchanged
 * balance. On success it writes the new value into the attachment object and stores that object
 * back with setData.
 */
package com.pribevik.bakeries_sim.economy;

import com.pribevik.bakeries_sim.data.BakeriesSimPlayerData;
import com.pribevik.bakeries_sim.data.ModDataAttachments;

import net.minecraft.server.level.ServerPlayer;

public final class EconomyService {
    /**
     * This bound sits below Long.MAX_VALUE, so any balance that passes the checks stays
     * representable as a long.
     */
    public static final long MAX_RMB_BALANCE = 9000000000000000000L;

    private EconomyService() {
    }

    public static long getBalance(ServerPlayer player) {
        return data(player).getRmbBalance();
    }

    public static EconomyResult add(ServerPlayer player, long amount) {
        if (amount <= 0) {
            return EconomyResult.fail(getBalance(player), "增加金额必须大于 0。输入=" + amount);
        }

        long current = getBalance(player);
        // Compares against MAX_RMB_BALANCE - amount instead of computing current + amount, which
        // could overflow. For example, current 8.5e18 with amount 6e17 gives 8.5e18 > 8.4e18, so
        // the addition is rejected.
        if (current > MAX_RMB_BALANCE - amount) {
            return EconomyResult.fail(current, "余额将超过安全上限，已拒绝本次加钱。当前=" + current + "，增加=" + amount);
        }

        long next = current + amount;
        data(player).setRmbBalance(next);
        player.setData(ModDataAttachments.PLAYER_DATA, data(player));
        return EconomyResult.success(next, "加钱成功。余额=" + next);
    }

    public static EconomyResult subtract(ServerPlayer player, long amount) {
        if (amount <= 0) {
            return EconomyResult.fail(getBalance(player), "扣除金额必须大于 0。输入=" + amount);
        }

        long current = getBalance(player);
        // A balance exactly equal to amount passes and becomes 0, so a non-negative balance cannot
        // go below zero through this path.
        if (current < amount) {
            return EconomyResult.fail(current, "余额不足，扣款失败。当前=" + current + "，需要=" + amount);
        }

        long next = current - amount;
        data(player).setRmbBalance(next);
        player.setData(ModDataAttachments.PLAYER_DATA, data(player));
        return EconomyResult.success(next, "扣款成功。余额=" + next);
    }

    public static EconomyResult set(ServerPlayer player, long amount) {
        // Zero is accepted here, whereas add and subtract require a positive amount.
        if (amount < 0) {
            return EconomyResult.fail(getBalance(player), "余额不能为负数。输入=" + amount);
        }
        if (amount > MAX_RMB_BALANCE) {
            return EconomyResult.fail(getBalance(player), "余额超过安全上限。输入=" + amount + "，上限=" + MAX_RMB_BALANCE);
        }

        data(player).setRmbBalance(amount);
        player.setData(ModDataAttachments.PLAYER_DATA, data(player));
        return EconomyResult.success(amount, "设置余额成功。余额=" + amount);
    }

    /**
     * Behaves exactly like subtract: a non-positive amount or insufficient funds fails and leaves
     * the balance unchanged.
     */
    public static EconomyResult tryPay(ServerPlayer player, long amount) {
        return subtract(player, amount);
    }

    /**
     * getData returns the attached instance, creating it with the default constructor if the
     * player has none yet.
     */
    private static BakeriesSimPlayerData data(ServerPlayer player) {
        return player.getData(ModDataAttachments.PLAYER_DATA);
    }
}
