/*
 * Names the eight lifecycle stages of a customer, from SPAWN to DESPAWN.
 */
package com.pribevik.bakeries_sim.customer;

public enum CustomerState {
    SPAWN,
    WAITING_OUTSIDE,
    PATHFIND,
    QUEUE,
    TRADE,
    LINGER,
    LEAVE,
    DESPAWN
}
