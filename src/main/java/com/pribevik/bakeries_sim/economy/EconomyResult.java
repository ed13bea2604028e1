/*
 * An immutable outcome of an economy operation, giving whether it succeeded, the balance afterward
 * and a message; the two factories fix the flag.
 */
package com.pribevik.bakeries_sim.economy;

public record EconomyResult(boolean success, long balanceAfter, String message) {
    public static EconomyResult success(long balanceAfter, String message) {
        return new EconomyResult(true, balanceAfter, message);
    }

    public static EconomyResult fail(long balanceAfter, String message) {
        return new EconomyResult(false, balanceAfter, message);
    }
}
