/*
 * Holds the list of branch managers and reads or writes them all as one serializable unit.
 * hireForBranch returns the existing entry when one matches, so entries added through it stay at
 * one per branch. Lookups scan the list for a matching branch id. Each entry is serialized into
 * its own child, keyed by its list index.
 */
package com.pribevik.bakeries_sim.manager.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

/**
 * 多分店店长数据.
 *
 * NBT schema:
 *   managers.count: int
 *   manager.{i}.branchId: int
 *   manager.{i}.level: int
 *   manager.{i}.exp: long
 *   manager.{i}.purchased: int
 *   manager.{i}.autoStock/autoPrice/autoWave/resting: bool
 *   manager.{i}.inv.size: int
 *   manager.{i}.customerLog: ValueOutput (见 CustomerLog)
 */
public final class StoreManagerData implements ValueIOSerializable {

    private static final String KEY_COUNT = "managers.count";
    private static final String KEY_ENTRY_PREFIX = "manager.";

    private final List<ManagerEntry> managers = new ArrayList<>();

    /**
     * The copy is unmodifiable, but its entries are the same objects, so changes made through them
     * reach this data.
     */
    public List<ManagerEntry> managers() { return List.copyOf(managers); }

    public Optional<ManagerEntry> byBranch(int branchId) {
        // Scans the list in order and returns the first entry whose branch id matches.
        return managers.stream().filter(m -> m.branchId() == branchId).findFirst();
    }

    public boolean hasManager(int branchId) { return byBranch(branchId).isPresent(); }

    /** 雇佣新店长; 若已存在则返回原 entry. */
    public ManagerEntry hireForBranch(int branchId) {
        Optional<ManagerEntry> existing = byBranch(branchId);
        if (existing.isPresent()) return existing.get();
        ManagerEntry e = new ManagerEntry(branchId);
        managers.add(e);
        return e;
    }

    /** 解雇. */
    public boolean removeForBranch(int branchId) {
        // Removes every entry with that branch id and returns false if none matched.
        return managers.removeIf(m -> m.branchId() == branchId);
    }

    public int size() { return managers.size(); }

    // ============== NBT I/O ==============

    @Override
    public void serialize(ValueOutput out) {
        out.putInt(KEY_COUNT, managers.size());
        for (int i = 0; i < managers.size(); i++) {
            // Indices run without gaps from 0, matching the loop in deserialize.
            ValueOutput child = out.child(KEY_ENTRY_PREFIX + i);
            managers.get(i).serialize(child);
        }
    }

    @Override
    public void deserialize(ValueInput in) {
        managers.clear();
        // A negative or missing count reads as no managers.
        int count = Math.max(0, in.getIntOr(KEY_COUNT, 0));
        for (int i = 0; i < count; i++) {
            Optional<ValueInput> child = in.child(KEY_ENTRY_PREFIX + i);
            // A missing child index is skipped rather than ending the load.
            if (child.isEmpty()) continue;
            managers.add(ManagerEntry.deserialize(child.get()));
        }
    }
}
