/*
 * Immutable outcome of a trade; the fail and priceRejected factories both record zero earnings.
 */
package com.pribevik.bakeries_sim.service;

public record TradeResult(boolean success, long earnedRmb, String message, boolean priceRejected) {
    public static TradeResult success(long earnedRmb, String message) {
        return new TradeResult(true, earnedRmb, message, false);
    }

    public static TradeResult fail(String message) {
        return new TradeResult(false, 0L, message, false);
    }

    /**
     * The only factory that sets priceRejected to true, which separates a refused price from the
     * other failures built by fail.
     */
    public static TradeResult priceRejected(String message) {
        return new TradeResult(false, 0L, message, true);
    }
}
