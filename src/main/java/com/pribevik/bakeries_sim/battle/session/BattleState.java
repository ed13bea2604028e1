/*
 * Lifecycle stages of a wagered battle session, from creation to an end state.
 */
package com.pribevik.bakeries_sim.battle.session;

public enum BattleState {
    CREATED,
    WAITING_ACCEPT,
    WAGER_LOCKED,
    RUNNING,
    SETTLED,
    CANCELLED,
    FAILED
}
