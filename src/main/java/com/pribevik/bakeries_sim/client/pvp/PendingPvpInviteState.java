/*
 * Holds one pending PVP challenge on the client in static fields. set records the challenger, the
 * bet and an expiry tick. onClientTick advances a private tick counter and clears the invite once
 * the counter reaches that expiry. UI code reads hasPending, challengerName and bet in between.
 */
package com.pribevik.bakeries_sim.client.pvp;

import java.util.UUID;

/** Client-only PVP invite state for lightweight UI. */
public final class PendingPvpInviteState {

    /**
     * 200 client ticks, which is ten seconds at the game's usual 20 ticks per second.
     */
    private static final int TIMEOUT_CLIENT_TICKS = 20 * 10;

    private static UUID challengerUuid;
    private static String challengerName;
    private static long bet;
    private static long expireClientTick;
    private static long clientTick;

    private PendingPvpInviteState() {
    }

    public static void set(UUID uuid, String name, long b) {
        challengerUuid = uuid;
        challengerName = name;
        bet = b;
        expireClientTick = clientTick + TIMEOUT_CLIENT_TICKS;
    }

    public static void clear() {
        challengerUuid = null;
        challengerName = null;
        bet = 0L;
        expireClientTick = 0L;
    }

    public static boolean hasPending() {
        return challengerUuid != null;
    }

    public static String challengerName() {
        return challengerName;
    }

    public static long bet() {
        return bet;
    }

    public static void onClientTick() {
        clientTick++;
        if (hasPending() && clientTick >= expireClientTick) {
            clear();
        }
    }
}
