package com.pribevik.bakeries_sim.battle.model;

import java.util.List;
import java.util.UUID;

/**
 * 一场战斗的最终结果。{@link #logs} 给出分轮日志；
 * {@link #summary()} 返回简短一句话。
 */
public record BattleResult(
        BattleSide winner,
        UUID winnerOwnerUuid,
        int rounds,
        boolean draw,
        String summary,
        List<BattleRoundLog> logs
) {}
