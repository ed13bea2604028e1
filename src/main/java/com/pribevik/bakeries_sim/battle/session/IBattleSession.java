/*
 * Contract for a wagered battle: accessors for id, state, stake and result, plus the steps that
 * lock, run, settle or cancel it.
 */
package com.pribevik.bakeries_sim.battle.session;

import com.pribevik.bakeries_sim.battle.model.BattleResult;

import java.util.UUID;

public interface IBattleSession {
    UUID id();

    BattleState state();

    long wagerPerPlayer();

    long lockedPot();

    BattleResult result();

    boolean lockWager();

    BattleResult runAutoBattle();

    boolean settle();

    boolean cancelAndRefund(String reason);
}
