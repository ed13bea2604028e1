/*
 * Holds one player's spirit progress: unlock, summon and hidden flags, level and experience,
 * unspent points, skin and name, counters and challenge tickets. It owns a SpiritStats and a
 * SkillLoadout and saves everything through NeoForge's ValueIOSerializable. Changes to level, and
 * spending a point, end in recalculate, which hands level and unspent points to the stats.
 * serialize writes flat keys, and writes the stat, skill and passive maps as comma-separated
 * NAME:value strings. deserialize reads the same keys with defaults, clamps them, refills the
 * owned stats and loadout, and recalculates last.
 */
package com.pribevik.bakeries_sim.spirit.data;

import com.pribevik.bakeries_sim.spirit.stats.SkillLoadout;
import com.pribevik.bakeries_sim.spirit.stats.SpiritLevelFormula;
import com.pribevik.bakeries_sim.spirit.stats.SpiritStats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

public final class SpiritPlayerData implements ValueIOSerializable {

    /**
     * These keys tie serialize to deserialize. Renaming one makes existing data load that field's
     * default.
     */
    private static final String KEY_UNLOCKED = "unlocked";
    private static final String KEY_SUMMONED = "summoned";
    private static final String KEY_HIDDEN = "hidden";
    private static final String KEY_SPIRIT_UUID = "spirit_uuid";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_EXP = "exp";
    private static final String KEY_POINTS = "points";
    private static final String KEY_SKIN = "skin";
    private static final String KEY_PURCHASES = "purchases";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CUSTOM_NAME = "custom_name";
    private static final String KEY_POTION_PITY = "potion_pity";
    private static final String KEY_STARTER_GRANTED = "starter_granted";

    // SpiritStats / SkillLoadout / 门票 持久化
    private static final String KEY_ALLOC = "alloc_points";
    private static final String KEY_POTION = "potion_bonus";
    private static final String KEY_SKILL_LV = "skill_lv";
    private static final String KEY_SKILL_FEED = "skill_feed";
    private static final String KEY_PASSIVE_LV = "passive_lv";
    private static final String KEY_PASSIVE_FEED = "passive_feed";
    private static final String KEY_SLOTS = "slots";
    /**
     * KEY_TICKETS is used only as a prefix, so each tier is stored under its own key, e.g.
     * tickets_novice.
     */
    private static final String KEY_TICKETS = "tickets";

    /**
     * These caps are applied by the setters, by addExp and by deserialize. For example, MAX_PITY
     * of 9 keeps the pity counter within 0 to 9.
     */
    private static final int MAX_LEVEL = 999999;
    private static final int MAX_POINTS = 99999;
    private static final long MAX_EXP = 99999999999L;
    private static final int MAX_STAT = 99999;
    private static final int MAX_PURCHASES = 99999;
    private static final int MAX_TICKETS = 999;
    private static final int MAX_PITY = 9;
    private static final int MAX_SKIN_ID_LENGTH = 64;
    /**
     * sanitizeSkinId falls back to this id whenever it rejects its input.
     */
    private static final String DEFAULT_SKIN_ID = "sweet_dough_default";

    private boolean unlocked;
    private boolean summoned;
    private boolean hidden;
    private UUID spiritUuid;
    private int level = 1;
    private long exp = 0L;
    private int availablePoints;
    private String skinId = DEFAULT_SKIN_ID;
    private String customName = "";
    private int attributePurchases;
    private SpiritType spiritType = SpiritType.SWEET_DOUGH;
    private int potionPity;

    /**
     * The stats and loadout are final and owned here. deserialize refills them through their
     * setters instead of replacing them, so references taken from stats() and loadout() stay the
     * live objects after a load.
     */
    private final SpiritStats stats = new SpiritStats();
    private final SkillLoadout loadout = new SkillLoadout();

    /**
     * The map is keyed by tier string. Only novice, intermediate, advanced and master are seeded,
     * serialized and deserialized, so counts under any other key last only in memory.
     */
    private final Map<String, Integer> challengeTicketCounts = new HashMap<>();

    private boolean receivedStarterPoints;

    /**
     * Seeds the four tiers at zero and recalculates, so stats match level 1 with no points before
     * any load happens.
     */
    public SpiritPlayerData() {
        this.challengeTicketCounts.put("novice", 0);
        this.challengeTicketCounts.put("intermediate", 0);
        this.challengeTicketCounts.put("advanced", 0);
        this.challengeTicketCounts.put("master", 0);
        this.recalculate();
    }

    public boolean unlocked() {
        return this.unlocked;
    }

    public void setUnlocked(final boolean unlocked) {
        this.unlocked = unlocked;
    }

    public boolean summoned() {
        return this.summoned;
    }

    public void setSummoned(final boolean summoned) {
        this.summoned = summoned;
    }

    public boolean hidden() {
        return this.hidden;
    }

    public void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }

    public UUID spiritUuid() {
        return this.spiritUuid;
    }

    public void setSpiritUuid(final UUID spiritUuid) {
        this.spiritUuid = spiritUuid;
    }

    public int level() {
        return this.level;
    }

    public boolean receivedStarterPoints() {
        return this.receivedStarterPoints;
    }

    public void setReceivedStarterPoints(final boolean received) {
        this.receivedStarterPoints = received;
    }

    /**
     * Values of 0 or below become 1. exp is left as it is, and only the stats are rebuilt.
     */
    public void setLevel(final int level) {
        this.level = clamp(level, 1, MAX_LEVEL);
        this.recalculate();
    }

    public long exp() {
        return this.exp;
    }

    /**
     * The requirement depends only on the current level, so it changes after every level-up.
     */
    public long expToNext() {
        return SpiritLevelFormula.expToNext(this.level);
    }

    /**
     * Non-positive amounts change nothing and return 0. Otherwise the amount is added, and each
     * loop pass pays the current level's requirement, adds one level and grants 3 points, capped
     * at MAX_POINTS. The pass count is returned. Example: if level 1 needs 100 and level 2 needs
     * 150, adding 260 to 0 exp reaches level 3 with 10 exp left and 6 new points.
     */
    public int addExp(final long amount) {
        if (amount <= 0L) {
            return 0;
        }

        // The cap is applied before leveling, so exp never exceeds MAX_EXP even for huge inputs.
        this.exp = Math.min(MAX_EXP, this.exp + amount);
        int levelsGained = 0;
        while (this.exp >= this.expToNext()) {
            this.exp -= this.expToNext();
            this.level = Math.min(MAX_LEVEL, this.level + 1);
            this.availablePoints = Math.min(MAX_POINTS, this.availablePoints + 3);
            levelsGained++;
        }

        // Stats are rebuilt once after the loop rather than per level, and not at all when no
        // level was gained.
        if (levelsGained > 0) {
            this.recalculate();
        }
        return levelsGained;
    }

    public int availablePoints() {
        return this.availablePoints;
    }

    /**
     * Clamps to 0..MAX_POINTS. Neither this nor addAvailablePoints calls recalculate.
     */
    public void setAvailablePoints(final int points) {
        this.availablePoints = clamp(points, 0, MAX_POINTS);
    }

    /**
     * A negative amount subtracts points, with the result floored at 0.
     */
    public void addAvailablePoints(final int amount) {
        this.availablePoints = clamp(this.availablePoints + amount, 0, MAX_POINTS);
    }

    /**
     * Returns false, changing nothing, when no points remain. Otherwise it moves one point into
     * the mapped stat's allocation and recalculates.
     */
    public boolean spendPoint(final SpiritStat legacyStat) {
        if (this.availablePoints <= 0) {
            return false;
        }
        // 转换旧 SpiritStat 到新 SpiritStats.Stat
        final SpiritStats.Stat newStat = switch (legacyStat) {
            case POWER -> SpiritStats.Stat.ATK;
            case SPEED -> SpiritStats.Stat.SPD;
            case LUCK -> SpiritStats.Stat.CR;
            case BAKING -> SpiritStats.Stat.DEF;
        };
        // The point is taken off before recalculate runs, so the stats see the reduced unspent
        // count.
        this.availablePoints--;
        this.stats.spendAllocPoint(newStat);
        this.recalculate();
        return true;
    }

    /**
     * 直接使用新 SpiritStats.Stat 提交属性加点。
     */
    public boolean spendPoint(final SpiritStats.Stat stat) {
        // Behaves like the legacy overload, except that the stat is used directly without mapping.
        if (this.availablePoints <= 0) return false;
        this.availablePoints--;
        this.stats.spendAllocPoint(stat);
        this.recalculate();
        return true;
    }

    public String skinId() {
        return this.skinId;
    }

    public void setSkinId(final String skinId) {
        this.skinId = sanitizeSkinId(skinId);
    }

    /**
     * Never returns null, even though the field could only become null through code outside this
     * class's setters.
     */
    public String customName() {
        return this.customName == null ? "" : this.customName;
    }

    /**
     * Null becomes empty. Otherwise the name is trimmed and cut to at most 16 chars, e.g. "  Bun
     * " becomes "Bun".
     */
    public void setCustomName(final String name) {
        if (name == null) {
            this.customName = "";
            return;
        }
        final String trimmed = name.trim();
        this.customName = trimmed.length() > 16 ? trimmed.substring(0, 16) : trimmed;
    }

    public int attributePurchases() {
        return this.attributePurchases;
    }

    /**
     * Saturates at MAX_PURCHASES instead of wrapping.
     */
    public void incrementPurchases() {
        this.attributePurchases = Math.min(MAX_PURCHASES, this.attributePurchases + 1);
    }

    public SpiritType spiritType() {
        return this.spiritType;
    }

    /**
     * Null resets to SWEET_DOUGH, so spiritType.name() in serialize always has a value.
     */
    public void setSpiritType(final SpiritType spiritType) {
        this.spiritType = spiritType == null ? SpiritType.SWEET_DOUGH : spiritType;
    }

    public SpiritStats stats() {
        return this.stats;
    }

    public SkillLoadout loadout() {
        return this.loadout;
    }

    public int potionPity() {
        return this.potionPity;
    }

    public void setPotionPity(final int v) {
        this.potionPity = clamp(v, 0, MAX_PITY);
    }

    /**
     * Unknown or missing tiers read as 0.
     */
    public int getChallengeTicketCount(final String tier) {
        return this.challengeTicketCounts.getOrDefault(tier, 0);
    }

    /**
     * Only the MAX_TICKETS cap is applied here. There is no lower bound, so a negative amount
     * lowers the count, and deserialize clamps it to 0..MAX_TICKETS on the next load.
     */
    public void addChallengeTicket(final String tier, final int amount) {
        final int cur = this.challengeTicketCounts.getOrDefault(tier, 0);
        this.challengeTicketCounts.put(tier, Math.min(MAX_TICKETS, cur + amount));
    }

    /**
     * Returns false, changing nothing, when the tier holds 0 or is absent. Otherwise it removes
     * exactly one ticket.
     */
    public boolean consumeChallengeTicket(final String tier) {
        final int cur = this.challengeTicketCounts.getOrDefault(tier, 0);
        if (cur <= 0) return false;
        this.challengeTicketCounts.put(tier, cur - 1);
        return true;
    }

    public List<SpiritSkill> learnedSkills() {
        return this.loadout.getLearnedSkills();
    }

    public List<SpiritPassive> passives() {
        return this.loadout.getLearnedPassives();
    }

    public boolean learnSkill(final SpiritSkill skill) {
        return this.loadout.learnSkill(skill);
    }

    public boolean learnPassive(final SpiritPassive passive) {
        return this.loadout.learnPassive(passive);
    }

    // 旧 getter → 新属性映射
    public int power() {
        return this.stats.getAtk();
    }

    public int speed() {
        return this.stats.getSpd();
    }

    /**
     * Crit rate is scaled by 1000 and truncated toward zero, e.g. 0.0567 gives 56.
     */
    public int luck() {
        return (int) (this.stats.getCr() * 1000.0);  // 暴击率转分数
    }

    public int baking() {
        return this.stats.getDef();
    }

    /**
     * This is the one path by which level and unspent points reach SpiritStats. Callers that
     * change either one need it to run afterward.
     */
    private void recalculate() {
        this.stats.recalculate(this.level, this.availablePoints);
    }

    @Override
    public void serialize(final ValueOutput output) {
        output.putBoolean(KEY_UNLOCKED, this.unlocked);
        output.putBoolean(KEY_SUMMONED, this.summoned);
        output.putBoolean(KEY_HIDDEN, this.hidden);
        // The key is left out when null. deserialize then reads a blank string and skips the UUID.
        if (this.spiritUuid != null) {
            output.putString(KEY_SPIRIT_UUID, this.spiritUuid.toString());
        }
        output.putInt(KEY_LEVEL, this.level);
        output.putLong(KEY_EXP, this.exp);
        output.putInt(KEY_POINTS, this.availablePoints);
        output.putString(KEY_SKIN, this.skinId);
        output.putString(KEY_CUSTOM_NAME, this.customName);
        output.putInt(KEY_PURCHASES, this.attributePurchases);
        // Saved by constant name and read back through SpiritType.parse.
        output.putString(KEY_TYPE, this.spiritType.name());
        output.putInt(KEY_POTION_PITY, this.potionPity);
        output.putBoolean(KEY_STARTER_GRANTED, this.receivedStarterPoints);
        saveStatMap(output, KEY_ALLOC, this.stats.getAllocPointsMap());
        saveStatMap(output, KEY_POTION, this.stats.getPotionBonusMap());
        saveSkillLvMap(output, KEY_SKILL_LV, this.loadout.getSkillLevelsMap());
        savePassiveLvMap(output, KEY_PASSIVE_LV, this.loadout.getPassiveLevelsMap());
        saveSkillLvMap(output, KEY_SKILL_FEED, this.loadout.getSkillFeedMap());
        savePassiveLvMap(output, KEY_PASSIVE_FEED, this.loadout.getPassiveFeedMap());
        output.putString(KEY_SLOTS, this.loadout.serializeSlots());
        // Only the four fixed tiers are written, each under its own prefixed key.
        output.putInt(KEY_TICKETS + "_novice", this.getChallengeTicketCount("novice"));
        output.putInt(KEY_TICKETS + "_intermediate", this.getChallengeTicketCount("intermediate"));
        output.putInt(KEY_TICKETS + "_advanced", this.getChallengeTicketCount("advanced"));
        output.putInt(KEY_TICKETS + "_master", this.getChallengeTicketCount("master"));
    }

    /**
     * Every read supplies a default, so missing keys load as fresh values. recalculate runs last,
     * after level, points and the allocation maps are all restored.
     */
    @Override
    public void deserialize(final ValueInput input) {
        this.unlocked = input.getBooleanOr(KEY_UNLOCKED, false);
        this.summoned = input.getBooleanOr(KEY_SUMMONED, false);
        this.hidden = input.getBooleanOr(KEY_HIDDEN, false);
        final String uuidRaw = input.getStringOr(KEY_SPIRIT_UUID, "");
        // A blank value leaves the current spiritUuid unchanged, while a malformed one sets it to
        // null.
        if (!uuidRaw.isBlank()) {
            try {
                this.spiritUuid = UUID.fromString(uuidRaw);
            } catch (final IllegalArgumentException ignored) {
                this.spiritUuid = null;
            }
        }
        this.level = clamp(input.getIntOr(KEY_LEVEL, 1), 1, MAX_LEVEL);
        this.exp = Math.min(MAX_EXP, input.getLongOr(KEY_EXP, 0L));
        this.availablePoints = clamp(input.getIntOr(KEY_POINTS, 0), 0, MAX_POINTS);
        this.skinId = sanitizeSkinId(input.getStringOr(KEY_SKIN, DEFAULT_SKIN_ID));
        // Read as stored, without the trim and 16-char limit that setCustomName applies.
        this.customName = input.getStringOr(KEY_CUSTOM_NAME, "");
        this.attributePurchases = clamp(input.getIntOr(KEY_PURCHASES, 0), 0, MAX_PURCHASES);
        this.spiritType = SpiritType.parse(input.getStringOr(KEY_TYPE, SpiritType.SWEET_DOUGH.name()));
        this.potionPity = clamp(input.getIntOr(KEY_POTION_PITY, 0), 0, MAX_PITY);
        this.receivedStarterPoints = input.getBooleanOr(KEY_STARTER_GRANTED, false);
        this.stats.setAllocPointsMap(loadStatMap(input, KEY_ALLOC));
        this.stats.setPotionBonusMap(loadStatMap(input, KEY_POTION));
        this.loadout.setSkillLevelsMap(loadSkillLvMap(input, KEY_SKILL_LV));
        this.loadout.setPassiveLevelsMap(loadPassiveLvMap(input, KEY_PASSIVE_LV));
        this.loadout.setSkillFeedMap(loadSkillLvMap(input, KEY_SKILL_FEED));
        this.loadout.setPassiveFeedMap(loadPassiveLvMap(input, KEY_PASSIVE_FEED));
        // Slot layout comes from the loadout's own string form, written by serializeSlots.
        this.loadout.deserializeSlots(input.getStringOr(KEY_SLOTS, ""));
        this.challengeTicketCounts.put("novice", clamp(input.getIntOr(KEY_TICKETS + "_novice", 0), 0, MAX_TICKETS));
        this.challengeTicketCounts.put("intermediate", clamp(input.getIntOr(KEY_TICKETS + "_intermediate", 0), 0, MAX_TICKETS));
        this.challengeTicketCounts.put("advanced", clamp(input.getIntOr(KEY_TICKETS + "_advanced", 0), 0, MAX_TICKETS));
        this.challengeTicketCounts.put("master", clamp(input.getIntOr(KEY_TICKETS + "_master", 0), 0, MAX_TICKETS));
        // Needed here because the fields above were assigned directly, bypassing setLevel and
        // spendPoint.
        this.recalculate();
    }

    /**
     * Applying min last means min wins when the bounds cross, e.g. clamp(0, 1, 999999) returns 1.
     */
    private static int clamp(final int value, final int min, final int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Null or blank gives the default. Otherwise the id is trimmed, cut to 64 chars, and then must
     * consist only of letters, digits and _ . / : - or else the whole id is replaced by the
     * default rather than stripped. E.g. " mod:skin_a " becomes "mod:skin_a", and "skin a" becomes
     * the default.
     */
    private static String sanitizeSkinId(final String rawSkinId) {
        if (rawSkinId == null || rawSkinId.isBlank()) {
            return DEFAULT_SKIN_ID;
        }
        final String trimmed = rawSkinId.trim();
        final String limited = trimmed.length() > MAX_SKIN_ID_LENGTH
            ? trimmed.substring(0, MAX_SKIN_ID_LENGTH) : trimmed;
        if (!limited.matches("[a-zA-Z0-9_./:-]+")) {
            return DEFAULT_SKIN_ID;
        }
        return limited;
    }

    /**
     * Writes entries as NAME:value joined by commas, e.g. ATK:3,DEF:1, in the map's iteration
     * order. An empty map writes "", which the loaders treat as no entries. The format relies on
     * names and values containing neither ',' nor ':'.
     */
    private void saveStatMap(final ValueOutput out, final String key,
            final Map<SpiritStats.Stat, Integer> map) {
        final StringBuilder sb = new StringBuilder();
        for (final var e : map.entrySet()) {
            if (sb.length() > 0) sb.append(",");
            sb.append(e.getKey().name()).append(":").append(e.getValue());
        }
        out.putString(key, sb.toString());
    }

    /**
     * Entries that do not split into exactly two parts are skipped, and a non-integer value drops
     * just that entry. Later duplicates overwrite earlier ones through HashMap.put.
     */
    private Map<SpiritStats.Stat, Integer> loadStatMap(final ValueInput in, final String key) {
        final Map<SpiritStats.Stat, Integer> map = new HashMap<>();
        final String raw = in.getStringOr(key, "");
        if (raw.isBlank()) return map;
        for (final String entry : raw.split(",")) {
            final String[] kv = entry.split(":");
            if (kv.length == 2) {
                try {
                    map.put(SpiritStats.Stat.parse(kv[0]), Integer.parseInt(kv[1]));
                } catch (final NumberFormatException ignored) {}
            }
        }
        return map;
    }

    /**
     * Uses the same NAME:value format as saveStatMap, keyed by SpiritSkill name.
     */
    private void saveSkillLvMap(final ValueOutput out, final String key,
            final Map<SpiritSkill, Integer> map) {
        final StringBuilder sb = new StringBuilder();
        for (final var e : map.entrySet()) {
            if (sb.length() > 0) sb.append(",");
            sb.append(e.getKey().name()).append(":").append(e.getValue());
        }
        out.putString(key, sb.toString());
    }

    /**
     * Uses the same parsing rules as loadStatMap, with names resolved by SpiritSkill.parse.
     */
    private Map<SpiritSkill, Integer> loadSkillLvMap(final ValueInput in, final String key) {
        final Map<SpiritSkill, Integer> map = new HashMap<>();
        final String raw = in.getStringOr(key, "");
        if (raw.isBlank()) return map;
        for (final String entry : raw.split(",")) {
            final String[] kv = entry.split(":");
            if (kv.length == 2) {
                try {
                    map.put(SpiritSkill.parse(kv[0]), Integer.parseInt(kv[1]));
                } catch (final NumberFormatException ignored) {}
            }
        }
        return map;
    }

    /**
     * Uses the same NAME:value format, keyed by SpiritPassive name.
     */
    private void savePassiveLvMap(final ValueOutput out, final String key,
            final Map<SpiritPassive, Integer> map) {
        final StringBuilder sb = new StringBuilder();
        for (final var e : map.entrySet()) {
            if (sb.length() > 0) sb.append(",");
            sb.append(e.getKey().name()).append(":").append(e.getValue());
        }
        out.putString(key, sb.toString());
    }

    /**
     * SpiritPassive.parse maps any unrecognized name to FRESH_FROM_OVEN. So "BOGUS:2" stores 2
     * under FRESH_FROM_OVEN, overwriting an earlier value for it or being overwritten by a later
     * one.
     */
    private Map<SpiritPassive, Integer> loadPassiveLvMap(final ValueInput in, final String key) {
        final Map<SpiritPassive, Integer> map = new HashMap<>();
        final String raw = in.getStringOr(key, "");
        if (raw.isBlank()) return map;
        for (final String entry : raw.split(",")) {
            final String[] kv = entry.split(":");
            if (kv.length == 2) {
                try {
                    map.put(SpiritPassive.parse(kv[0]), Integer.parseInt(kv[1]));
                } catch (final NumberFormatException ignored) {}
            }
        }
        return map;
    }
}
