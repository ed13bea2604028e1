package com.pribevik.bakeries_sim.pvp;

import java.util.UUID;

/**
 * Metadata about a PVP battle: the opponent and the bet.
 */
public record PvpBattleMeta(
    UUID opponentId,
    String opponentName,
    long bet
) {}
