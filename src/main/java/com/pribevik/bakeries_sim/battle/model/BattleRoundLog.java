package com.pribevik.bakeries_sim.battle.model;

/**
 * 单轮战斗日志。{@link #text} 是可读描述。
 */
public record BattleRoundLog(
        int round,
        String actor,
        BattleAction action,
        int damage,
        boolean critical,
        String text
) {}
