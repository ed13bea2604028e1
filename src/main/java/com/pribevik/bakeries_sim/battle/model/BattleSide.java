/*
 * Marks a battle side; opposite maps LEFT and RIGHT to each other.
 */
package com.pribevik.bakeries_sim.battle.model;

/**
 * 战斗一侧标记。
 * 用于 {@link BattleResult#winner}。
 */
public enum BattleSide {
    LEFT,
    RIGHT;

    public BattleSide opposite() {
        return this == LEFT ? RIGHT : LEFT;
    }
}
