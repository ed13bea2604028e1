/*
 * Holds one player's money balance, baker level, baker experience and three flags, and writes them
 * to and reads them from ValueOutput/ValueInput under fixed string keys. Loading falls back to a
 * default for each absent key, so saved data missing a key still loads.
 */
package com.pribevik.bakeries_sim.data;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

public final class BakeriesSimPlayerData implements ValueIOSerializable {
    /**
     * These strings are the stored names; renaming one makes values saved under the old name load
     * as their defaults.
     */
    private static final String KEY_RMB_BALANCE = "rmb_balance";
    private static final String KEY_BAKER_LEVEL = "baker_level";
    private static final String KEY_BAKER_EXP = "baker_exp";
    private static final String KEY_SHOW_TITLE = "showTitle";
    private static final String KEY_HAS_BOUND_FIRST_SHOP = "hasBoundFirstShop";
    private static final String KEY_HAS_RECEIVED_INITIAL_PERMIT = "hasReceivedInitialPermit";

    private long rmbBalance;
    /**
     * Level starts at 1 and experience at 0, the same floors deserialize enforces; rmbBalance
     * starts at the Java default of 0.
     */
    private int bakerLevel = 1;
    private int bakerExp = 0;
    private boolean showTitle = true;
    private boolean hasBoundFirstShop = false;
    private boolean hasReceivedInitialPermit = false;

    public BakeriesSimPlayerData() {
    }

    public long getRmbBalance() {
        return rmbBalance;
    }

    public void setRmbBalance(long rmbBalance) {
        this.rmbBalance = rmbBalance;
    }

    public int getBakerLevel() {
        return bakerLevel;
    }

    /**
     * Unlike setBakerExp, this stores the value as given; only deserialize raises a level below 1
     * to 1.
     */
    public void setBakerLevel(int bakerLevel) {
        this.bakerLevel = bakerLevel;
    }

    public int getBakerExp() {
        return bakerExp;
    }

    public void setBakerExp(int bakerExp) {
        // Negative experience is stored as 0; for example, setBakerExp(-5) leaves bakerExp at 0.
        this.bakerExp = Math.max(0, bakerExp);
    }

    public boolean showTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean hasBoundFirstShop() {
        return hasBoundFirstShop;
    }

    public void setHasBoundFirstShop(boolean hasBoundFirstShop) {
        this.hasBoundFirstShop = hasBoundFirstShop;
    }

    public boolean hasReceivedInitialPermit() {
        return hasReceivedInitialPermit;
    }

    public void setHasReceivedInitialPermit(boolean hasReceivedInitialPermit) {
        this.hasReceivedInitialPermit = hasReceivedInitialPermit;
    }

    @Override
    public void serialize(ValueOutput output) {
        // Every field is written, including defaults, so the output holds all six keys.
        output.putLong(KEY_RMB_BALANCE, rmbBalance);
        output.putInt(KEY_BAKER_LEVEL, bakerLevel);
        output.putInt(KEY_BAKER_EXP, bakerExp);
        output.putBoolean(KEY_SHOW_TITLE, showTitle);
        output.putBoolean(KEY_HAS_BOUND_FIRST_SHOP, hasBoundFirstShop);
        output.putBoolean(KEY_HAS_RECEIVED_INITIAL_PERMIT, hasReceivedInitialPermit);
    }

    @Override
    public void deserialize(ValueInput input) {
        // Each read supplies the field's default when its key is absent. Level and experience are
        // then clamped, so a stored level of 0 loads as 1 and experience of -3 loads as 0, while
        // the balance is read without a bound.
        rmbBalance = input.getLongOr(KEY_RMB_BALANCE, 0L);
        bakerLevel = Math.max(1, input.getIntOr(KEY_BAKER_LEVEL, 1));
        bakerExp = Math.max(0, input.getIntOr(KEY_BAKER_EXP, 0));
        showTitle = input.getBooleanOr(KEY_SHOW_TITLE, true);
        hasBoundFirstShop = input.getBooleanOr(KEY_HAS_BOUND_FIRST_SHOP, false);
        hasReceivedInitialPermit = input.getBooleanOr(KEY_HAS_RECEIVED_INITIAL_PERMIT, false);
    }
}
