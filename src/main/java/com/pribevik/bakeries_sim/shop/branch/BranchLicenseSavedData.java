/*
 * Stores how many branch permits each owner holds, in one saved-data record for the whole world.
 * Reads take the first entry matching the owner and treat a missing owner as 0. Every write goes
 * through setPermits, which drops all entries for the owner, re-adds one only if the count is
 * positive, and marks the data dirty. The entry list is written and read under the licenses key
 * through the codec.
 */
package com.pribevik.bakeries_sim.shop.branch;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class BranchLicenseSavedData extends SavedData {
    public static final String DATA_ID = "branch_licenses";

    private record Entry(UUID ownerUuid, int permits) {
        /**
         * A missing permits field loads as 0.
         */
        private static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                UUIDUtil.STRING_CODEC.fieldOf("owner").forGetter(Entry::ownerUuid),
                Codec.INT.optionalFieldOf("permits", 0).forGetter(Entry::permits)
        ).apply(instance, Entry::new));
    }

    /**
     * A save without a licenses list loads as an empty record.
     */
    public static final Codec<BranchLicenseSavedData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Entry.CODEC.listOf().optionalFieldOf("licenses", java.util.List.of()).forGetter(BranchLicenseSavedData::entriesForCodec)
    ).apply(instance, BranchLicenseSavedData::new));

    public static final SavedDataType<BranchLicenseSavedData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", DATA_ID),
            BranchLicenseSavedData::new,
            CODEC
    );

    private final List<Entry> entries = new ArrayList<>();

    public BranchLicenseSavedData() {
    }

    private BranchLicenseSavedData(List<Entry> loadedEntries) {
        // Loaded entries are copied into this class's own ArrayList, which later writes modify.
        entries.addAll(loadedEntries);
    }

    public static BranchLicenseSavedData get(ServerLevel level) {
        // Always uses the overworld's storage, so every dimension shares the same counts.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public int permits(UUID ownerUuid) {
        return find(ownerUuid).map(Entry::permits).orElse(0);
    }

    public void grant(UUID ownerUuid, int count) {
        if (count <= 0) return;
        // A count of zero or less is ignored. A negative stored value is raised to 0 before
        // adding.
        setPermits(ownerUuid, Math.max(0, permits(ownerUuid)) + count);
    }

    public boolean consumeOne(UUID ownerUuid) {
        int current = permits(ownerUuid);
        // At zero nothing changes and false tells the caller no permit was spent.
        if (current <= 0) return false;
        setPermits(ownerUuid, current - 1);
        return true;
    }

    private Optional<Entry> find(UUID ownerUuid) {
        return entries.stream().filter(entry -> entry.ownerUuid().equals(ownerUuid)).findFirst();
    }

    private void setPermits(UUID ownerUuid, int permits) {
        // Removing every match before adding keeps one entry per owner. A count of zero leaves the
        // owner with no entry at all.
        entries.removeIf(entry -> entry.ownerUuid().equals(ownerUuid));
        if (permits > 0) {
            entries.add(new Entry(ownerUuid, permits));
        }
        setDirty();
    }

    private List<Entry> entriesForCodec() {
        return entries;
    }
}
