/*
 * Holds one persistent snapshot per player with name, wealth, popularity, combat power and a
 * last-update time, and serves sorted leaderboards from it. get always resolves the single
 * instance stored with the overworld. update merges non-null fields into a player's entry and
 * marks the data dirty so it is saved. The top* methods sort a copy of the values in descending
 * order, and rankByField computes standard competition ranks. CODEC and TYPE define how the entry
 * list is saved and restored.
 */
package com.pribevik.bakeries_sim.economy.ranking;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.ToLongFunction;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * 排行榜缓存（SavedData）。
 *
 * 每个玩家有一条记录：{玩家名、金币、店铺总人气、武力、最后更新时间}
 * 三个排行榜从同一份保存数据按不同字段降序独立排序。
 */
public final class RankingSavedData extends SavedData {

    /**
     * Used as the path of the identifier in TYPE, so it names the saved file.
     */
    public static final String DATA_ID = "ranking_snapshots";

    // ----- 内存状态 -----

    private final Map<UUID, Entry> entries = new HashMap<>();

    /**
     * Used by TYPE as the factory when no saved data exists yet.
     */
    public RankingSavedData() {}

    /**
     * Loads the decoded list into the map; if a UUID appears twice, the later entry wins.
     */
    private RankingSavedData(List<Entry> loadedEntries) {
        for (Entry entry : loadedEntries) {
            entries.put(entry.playerUuid(), entry);
        }
    }

    // ----- 静态入口 -----

    public static RankingSavedData get(ServerLevel level) {
        // Whatever dimension is passed, the overworld's storage is used, so every caller shares
        // one instance; computeIfAbsent creates it on first use.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    // ----- 写 -----

    /**
     * 更新单个玩家的排行榜快照。传递 null 表示对应字段不需要更新。
     */
    public void update(UUID uuid, String name, Long wealth, Long popularity, Long combatPower) {
        // A new player gets "" and 0 for any null argument, while an existing entry keeps its old
        // values for nulls.
        Entry old = entries.get(uuid);
        Entry updated;
        if (old == null) {
            updated = new Entry(
                    uuid,
                    name != null ? name : "",
                    wealth != null ? wealth : 0L,
                    popularity != null ? popularity : 0L,
                    combatPower != null ? combatPower : 0L,
                    System.currentTimeMillis()
            );
        } else {
            updated = old.withUpdates(name, wealth, popularity, combatPower);
        }
        entries.put(uuid, updated);
        // Without setDirty the change would stay in memory and not be written when the world
        // saves.
        setDirty();
    }

    public Optional<Entry> get(UUID uuid) {
        return Optional.ofNullable(entries.get(uuid));
    }

    // ----- 排行榜排序 -----

    public List<Entry> topByWealth(int limit) {
        // Sorting is stable, so equal values keep the HashMap's iteration order. The result is an
        // unmodifiable list of at most max(1, limit) entries.
        return entries.values().stream()
                .sorted(Comparator.comparingLong(Entry::wealth).reversed())
                .limit(Math.max(1, limit))
                .toList();
    }

    public List<Entry> topByPopularity(int limit) {
        return entries.values().stream()
                .sorted(Comparator.comparingLong(Entry::popularity).reversed())
                .limit(Math.max(1, limit))
                .toList();
    }

    public List<Entry> topByCombatPower(int limit) {
        return entries.values().stream()
                .sorted(Comparator.comparingLong(Entry::combatPower).reversed())
                .limit(Math.max(1, limit))
                .toList();
    }

    public int total() {
        return entries.size();
    }

    public int rankByWealth(UUID uuid) {
        return rankByField(uuid, Entry::wealth);
    }

    public int rankByPopularity(UUID uuid) {
        return rankByField(uuid, Entry::popularity);
    }

    public int rankByCombatPower(UUID uuid) {
        return rankByField(uuid, Entry::combatPower);
    }

    /**
     * Rank is 1 plus the number of strictly higher values, so values 100, 80, 80, 50 rank 1, 2, 2,
     * 4. An unknown UUID gives -1.
     */
    private int rankByField(UUID uuid, ToLongFunction<Entry> extractor) {
        Entry me = entries.get(uuid);
        if (me == null) return -1;
        long myValue = extractor.applyAsLong(me);
        long ahead = entries.values().stream()
                .filter(e -> extractor.applyAsLong(e) > myValue)
                .count();
        return (int) (ahead + 1);
    }

    // ----- Codec -----

    /** 单条快照 Entry。金币/人气/武力分开字段。 */
    public record Entry(
            UUID playerUuid,
            String playerName,
            long wealth,
            long popularity,
            long combatPower,
            long lastUpdateEpochMs
    ) {
        /**
         * Only "uuid", stored as a string, is required. Missing name, number or "t" fields fall
         * back to "" and 0.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                UUIDUtil.STRING_CODEC.fieldOf("uuid").forGetter(Entry::playerUuid),
                Codec.STRING.optionalFieldOf("name", "").forGetter(Entry::playerName),
                Codec.LONG.optionalFieldOf("wealth", 0L).forGetter(Entry::wealth),
                Codec.LONG.optionalFieldOf("popularity", 0L).forGetter(Entry::popularity),
                Codec.LONG.optionalFieldOf("combat", 0L).forGetter(Entry::combatPower),
                Codec.LONG.optionalFieldOf("t", 0L).forGetter(Entry::lastUpdateEpochMs)
        ).apply(instance, Entry::new));

        /**
         * A null argument keeps the current value. The timestamp is set to now on every call, even
         * when every argument is null.
         */
        public Entry withUpdates(String newName, Long newWealth, Long newPopularity, Long newCombatPower) {
            return new Entry(
                    playerUuid,
                    newName != null ? newName : playerName,
                    newWealth != null ? newWealth : wealth,
                    newPopularity != null ? newPopularity : popularity,
                    newCombatPower != null ? newCombatPower : combatPower,
                    System.currentTimeMillis()
            );
        }
    }

    /**
     * A save without "entries" loads as an empty board.
     */
    public static final Codec<RankingSavedData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Entry.CODEC.listOf().optionalFieldOf("entries", List.of()).forGetter(RankingSavedData::entriesForCodec)
    ).apply(instance, RankingSavedData::new));

    public static final SavedDataType<RankingSavedData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", DATA_ID),
            RankingSavedData::new,
            CODEC
    );

    /**
     * Hands the codec a copy of the map values for encoding.
     */
    private List<Entry> entriesForCodec() {
        return new ArrayList<>(entries.values());
    }
}
