/*
 * Runs one wagered battle between two participants and moves it through BattleState. lockWager
 * takes each player's stake into lockedPot, runAutoBattle produces the result, and settle pays the
 * winner or refunds the stakes. cancelAndRefund can end the session at any point before
 * settlement. Each step checks the current state and refuses when called out of order, so callers
 * must lock, run and settle in that sequence. In an NPC battle only the left player pays in, and
 * the right player is never charged, paid or refunded.
 */
package com.pribevik.bakeries_sim.battle.session;

import com.pribevik.bakeries_sim.battle.model.BattleParticipant;
import com.pribevik.bakeries_sim.battle.model.BattleResult;
import com.pribevik.bakeries_sim.battle.model.BattleSide;
import com.pribevik.bakeries_sim.battle.service.BattleSimulator;
import com.pribevik.bakeries_sim.economy.EconomyResult;
import com.pribevik.bakeries_sim.economy.EconomyService;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class BattleSession implements IBattleSession {
    /**
     * This cap keeps the money arithmetic inside a long: a wager of 4.5e18 doubles to 9.0e18,
     * which is below Long.MAX_VALUE (about 9.22e18), so neither the two-stake pot nor the NPC
     * payout of lockedPot * 2 can overflow.
     */
    public static final long MAX_SAFE_WAGER = 4500000000000000000L;

    private final UUID id = UUID.randomUUID();
    private final BattleParticipant left;
    private final BattleParticipant right;
    private final ServerPlayer leftPlayer;
    private final ServerPlayer rightPlayer;
    private final long wagerPerPlayer;
    private final boolean npcBattle;
    private BattleState state;
    /**
     * Holds the coins taken from players; it is zero before locking, and settlement, cancellation
     * and every failed lock leave it at zero.
     */
    private long lockedPot;
    /**
     * Set together with the final state, so a repeated settle or cancel returns false without
     * moving money again.
     */
    private boolean settled;
    private BattleResult result;

    public BattleSession(BattleParticipant left,
                         BattleParticipant right,
                         ServerPlayer leftPlayer,
                         ServerPlayer rightPlayer,
                         long wagerPerPlayer,
                         boolean npcBattle,
                         BattleState initialState) {
        this.left = left;
        this.right = right;
        this.leftPlayer = leftPlayer;
        this.rightPlayer = rightPlayer;
        // A negative wager is clamped to zero, which lockWager treats as a free battle with
        // nothing to take.
        this.wagerPerPlayer = Math.max(0, wagerPerPlayer);
        this.npcBattle = npcBattle;
        this.state = initialState;
    }

    @Override
    public UUID id() {
        return id;
    }

    @Override
    public BattleState state() {
        return state;
    }

    @Override
    public long wagerPerPlayer() {
        return wagerPerPlayer;
    }

    @Override
    public long lockedPot() {
        return lockedPot;
    }

    @Override
    public BattleResult result() {
        return result;
    }

    public BattleParticipant left() {
        return left;
    }

    public BattleParticipant right() {
        return right;
    }

    public ServerPlayer leftPlayer() {
        return leftPlayer;
    }

    public ServerPlayer rightPlayer() {
        return rightPlayer;
    }

    /**
     * Only the challenged right-hand player, matched by UUID, may accept, and a null on either
     * side gives false.
     */
    public boolean canBeAcceptedBy(ServerPlayer player) {
        return rightPlayer != null && player != null && rightPlayer.getUUID().equals(player.getUUID());
    }

    /**
     * Declining uses the same right-player UUID check as accepting.
     */
    public boolean canBeDeclinedBy(ServerPlayer player) {
        return rightPlayer != null && player != null && rightPlayer.getUUID().equals(player.getUUID());
    }

    @Override
    public boolean lockWager() {
        // A wager can be locked only from CREATED or WAITING_ACCEPT; in any other state the call
        // changes nothing and returns false.
        if (state != BattleState.CREATED && state != BattleState.WAITING_ACCEPT) {
            return false;
        }

        // A zero wager skips the economy entirely but still advances to WAGER_LOCKED, so the
        // battle can run.
        if (wagerPerPlayer <= 0) {
            lockedPot = 0;
            state = BattleState.WAGER_LOCKED;
            return true;
        }

        if (wagerPerPlayer > MAX_SAFE_WAGER) {
            state = BattleState.FAILED;
            return false;
        }

        if (leftPlayer == null) {
            state = BattleState.FAILED;
            return false;
        }

        // The left stake is taken first, so if that payment fails nothing has been charged and the
        // session simply fails.
        EconomyResult leftPay = EconomyService.tryPay(leftPlayer, wagerPerPlayer);
        if (!leftPay.success()) {
            state = BattleState.FAILED;
            return false;
        }

        lockedPot += wagerPerPlayer;

        // The right player pays only in player-versus-player battles; with a wager of 100 the pot
        // goes from 100 to 200. If the right payment fails, the left stake is added back and the
        // pot reset before failing.
        if (!npcBattle && rightPlayer != null) {
            EconomyResult rightPay = EconomyService.tryPay(rightPlayer, wagerPerPlayer);
            if (!rightPay.success()) {
                EconomyService.add(leftPlayer, wagerPerPlayer);
                lockedPot = 0;
                state = BattleState.FAILED;
                return false;
            }
            lockedPot += wagerPerPlayer;
        }

        state = BattleState.WAGER_LOCKED;
        return true;
    }

    @Override
    public BattleResult runAutoBattle() {
        // Calling this before the wager is locked, or calling it again once RUNNING, marks the
        // session FAILED and returns a result with no sides and an error message.
        if (state != BattleState.WAGER_LOCKED) {
            state = BattleState.FAILED;
            result = new BattleResult(null, null, 0, true, "战斗状态错误，无法开始。", List.of());
            return result;
        }

        state = BattleState.RUNNING;
        // 用本场的参战者作战:结束后 left()/right() 的 HP 即战后 HP(结果标题显示)
        result = BattleSimulator.run(left, right, id.getLeastSignificantBits());
        return result;
    }

    @Override
    public boolean settle() {
        // Settling needs a result and the RUNNING state, so it can only follow runAutoBattle.
        if (settled || state == BattleState.SETTLED) {
            return false;
        }
        if (result == null || state != BattleState.RUNNING) {
            return false;
        }

        // A draw refunds the stakes, and an empty pot from a free battle settles without touching
        // any balance.
        if (result.draw() || lockedPot <= 0) {
            if (result.draw()) {
                refundLockedPot();
            }
            lockedPot = 0;
            settled = true;
            state = BattleState.SETTLED;
            return true;
        }

        // In an NPC battle the pot holds only the left stake, for example 100. A left win adds
        // lockedPot * 2 = 200, while a right win returns nothing.
        if (npcBattle) {
            if (result.winner() == BattleSide.LEFT && leftPlayer != null) {
                EconomyResult payout = EconomyService.add(leftPlayer, lockedPot * 2);
                if (!payout.success()) {
                    refundLockedPot();
                }
            }
        } else {
            // In a player battle the winner receives the whole pot, for example 200 from two
            // stakes of 100. A failed payout, or a winner side with no player, falls back to
            // refunding the stakes.
            if (result.winner() == BattleSide.LEFT && leftPlayer != null) {
                EconomyResult payout = EconomyService.add(leftPlayer, lockedPot);
                if (!payout.success()) {
                    refundLockedPot();
                }
            } else if (result.winner() == BattleSide.RIGHT && rightPlayer != null) {
                EconomyResult payout = EconomyService.add(rightPlayer, lockedPot);
                if (!payout.success()) {
                    refundLockedPot();
                }
            } else {
                refundLockedPot();
            }
        }

        lockedPot = 0;

        settled = true;
        state = BattleState.SETTLED;
        return true;
    }

    @Override
    public boolean cancelAndRefund(String reason) {
        // Cancelling works from any state before settlement, FAILED included, and returns whatever
        // stakes the pot still holds.
        if (settled || state == BattleState.SETTLED) {
            return false;
        }

        refundLockedPot();
        lockedPot = 0;
        state = BattleState.CANCELLED;
        settled = true;
        result = new BattleResult(null, null, 0, true, "战斗取消：" + reason, List.of());
        return true;
    }

    private void refundLockedPot() {
        // The pot size shows who has paid: with a wager of 100, a pot of 100 refunds only the left
        // player, while a pot of 200 refunds both players 100 each.
        if (wagerPerPlayer <= 0 || lockedPot <= 0) {
            return;
        }

        if (leftPlayer != null && lockedPot >= wagerPerPlayer) {
            EconomyService.add(leftPlayer, wagerPerPlayer);
        }
        if (!npcBattle && rightPlayer != null && lockedPot >= wagerPerPlayer * 2) {
            EconomyService.add(rightPlayer, wagerPerPlayer);
        }
    }
}
