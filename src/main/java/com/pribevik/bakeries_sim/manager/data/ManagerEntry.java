/*
 * Holds one branch manager's level and experience, purchased slots, toggle flags and customer log,
 * and keeps the item list sized to match. Leveling up through addExp, buying a slot and the debug
 * setters all end in resizeInventory, which rebuilds the list at totalSlots() and copies existing
 * stacks by index. serialize records the settings, the list size and the customer log as a child.
 * deserialize clamps the stored values and builds an empty list of the resulting size.
 */
package com.pribevik.bakeries_sim.manager.data;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * 单个店长的数据 + 专属库存 + 开关状态.
 *
 * 库存大小 = freeSlots(managerLevel) + purchasedSlots, 上限 108.
 */
public final class ManagerEntry {

    /**
     * Identifies this entry; StoreManagerData looks entries up by this value.
     */
    private final int branchId;
    private int managerLevel;
    private long managerExp;
    private int purchasedSlots;
    /** 店长的货架. */
    private NonNullList<ItemStack> inventory;
    private boolean autoStock;
    private boolean autoPrice;
    private boolean autoWave;
    /** 店长休息状态. */
    private boolean resting;
    private final CustomerLog customerLog;

    public ManagerEntry(int branchId) {
        this.branchId = branchId;
        this.managerLevel = StoreManagerFormula.MIN_LEVEL;
        this.managerExp = 0L;
        this.purchasedSlots = 0;
        // Runs after the level and purchased slots are set, because totalSlots() reads them.
        this.inventory = NonNullList.withSize(totalSlots(), ItemStack.EMPTY);
        this.autoStock = true;
        this.autoPrice = false;
        this.autoWave = false;
        this.customerLog = new CustomerLog();
    }

    public int branchId() { return branchId; }
    public int managerLevel() { return managerLevel; }
    public long managerExp() { return managerExp; }
    public int purchasedSlots() { return purchasedSlots; }
    /**
     * Returns the live list; a later resize replaces it with a new list, so a reference held from
     * before no longer reflects this entry.
     */
    public NonNullList<ItemStack> inventory() { return inventory; }
    public boolean autoStock() { return autoStock; }
    public boolean autoPrice() { return autoPrice; }
    public boolean autoWave() { return autoWave; }
    public CustomerLog customerLog() { return customerLog; }

    /** 当前总格数 = freeSlots(level) + purchased, 上限 108. */
    public int totalSlots() {
        // Adds the level-based free slots to the purchased ones, capped by MAX_TOTAL_SLOTS.
        return Math.min(StoreManagerFormula.MAX_TOTAL_SLOTS,
                StoreManagerFormula.freeSlots(managerLevel) + purchasedSlots);
    }

    // ============== 状态变更 ==============

    /** 加经验, 自动升级 (upgrade 时扩容). 返回是否发生升级. */
    public boolean addExp(long amount) {
        // Non-positive amounts are ignored, and at the maximum level experience stops
        // accumulating.
        if (amount <= 0 || managerLevel >= StoreManagerFormula.MAX_LEVEL) return false;
        managerExp += amount;
        // The level is derived from the running total and only a rise is applied, so this path
        // never lowers the level.
        int newLevel = StoreManagerFormula.levelFromExp(managerExp);
        if (newLevel > managerLevel) {
            managerLevel = newLevel;
            resizeInventory();
            return true;
        }
        return false;
    }

    /** 购买一格 (已达上限时不变) */
    public void purchaseOneSlot() {
        // At the cap nothing changes, so purchasedSlots cannot grow past what the cap allows.
        if (totalSlots() >= StoreManagerFormula.MAX_TOTAL_SLOTS) return;
        purchasedSlots++;
        resizeInventory();
    }

    public void setAutoStock(boolean v) { this.autoStock = v; }
    public void setAutoPrice(boolean v) { this.autoPrice = v; }
    public void setAutoWave(boolean v) { this.autoWave = v; }
    /** 店长休息状态. */
    public boolean resting() { return resting; }
    public void setResting(boolean v) { this.resting = v; }

    /** dev 用: 强制升到目标等级. 自动同步 EXP (取该级最低 EXP). 已存在库存保留. */
    public void debugSetLevel(int targetLevel) {
        // Out-of-range targets are clamped into MIN_LEVEL..MAX_LEVEL.
        int clamped = Math.max(StoreManagerFormula.MIN_LEVEL, Math.min(StoreManagerFormula.MAX_LEVEL, targetLevel));
        this.managerLevel = clamped;
        long need = StoreManagerFormula.expForLevel(clamped);
        // Experience is raised to the level's minimum when below it but never lowered, so
        // experience already above that minimum stays as it is.
        if (this.managerExp < need) this.managerExp = need;
        resizeInventory();
    }

    /** dev 用: 强制设 EXP. 等级由 EXP 反向推. */
    public void debugSetExp(long totalExp) {
        this.managerExp = Math.max(0, totalExp);
        // Unlike addExp this can lower the level, and the following resize then shrinks the list.
        this.managerLevel = StoreManagerFormula.levelFromExp(this.managerExp);
        resizeInventory();
    }

    private void resizeInventory() {
        int target = totalSlots();
        if (inventory.size() == target) return;
        NonNullList<ItemStack> resized = NonNullList.withSize(target, ItemStack.EMPTY);
        // Stacks are copied by index; growing leaves the new tail slots empty, and shrinking drops
        // every stack past the new size.
        for (int i = 0; i < Math.min(inventory.size(), target); i++) {
            resized.set(i, inventory.get(i));
        }
        this.inventory = resized;
    }

    // ============== NBT ==============

    public void serialize(ValueOutput out) {
        out.putInt("branchId", branchId);
        out.putInt("level", managerLevel);
        out.putLong("exp", managerExp);
        out.putInt("purchased", purchasedSlots);
        out.putBoolean("autoStock", autoStock);
        out.putBoolean("autoPrice", autoPrice);
        out.putBoolean("autoWave", autoWave);
        out.putBoolean("resting", resting);
        // 库存内容不在此处写入, 只记录大小
        out.putInt("inv.size", inventory.size());
        ValueOutput logOut = out.child("customerLog");
        customerLog.serialize(logOut);
    }

    public static ManagerEntry deserialize(ValueInput in) {
        // A missing branchId loads as -1.
        int branchId = in.getIntOr("branchId", -1);
        ManagerEntry e = new ManagerEntry(branchId);
        e.managerLevel = Math.max(StoreManagerFormula.MIN_LEVEL, Math.min(StoreManagerFormula.MAX_LEVEL, in.getIntOr("level", StoreManagerFormula.MIN_LEVEL)));
        e.managerExp = Math.max(0, in.getLongOr("exp", 0L));
        // Stored values are clamped, so stored data cannot produce an out-of-range level, negative
        // experience or a purchased count outside 0..MAX_TOTAL_SLOTS.
        e.purchasedSlots = Math.max(0, Math.min(StoreManagerFormula.MAX_TOTAL_SLOTS, in.getIntOr("purchased", 0)));
        e.autoStock = in.getBooleanOr("autoStock", true);
        e.autoPrice = in.getBooleanOr("autoPrice", false);
        e.autoWave = in.getBooleanOr("autoWave", false);
        e.resting = in.getBooleanOr("resting", false);
        // 按 totalSlots 创建空库存
        e.inventory = NonNullList.withSize(e.totalSlots(), ItemStack.EMPTY);
        // If there is no customerLog child, the entry keeps the empty log created by the
        // constructor.
        in.child("customerLog").ifPresent(e.customerLog::deserialize);
        return e;
    }
}
