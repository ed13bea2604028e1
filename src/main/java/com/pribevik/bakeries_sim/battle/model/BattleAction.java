/*
 * Enumerates the four kinds of action available in battle.
 */
package com.pribevik.bakeries_sim.battle.model;

/**
 * 战斗动作。
 */
public enum BattleAction {
    BASIC_ATTACK,
    FOCUS_BAKE,
    GUARD,
    SPIRIT_SKILL
}
