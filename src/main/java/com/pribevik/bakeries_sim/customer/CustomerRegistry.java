/*
 * Holds persistent customer profiles keyed by name in insertion order, and saves and loads them
 * through the game's value input and output as flat indexed keys. Callers look up a profile by
 * name, create it with registerNew if it is absent, and then change its counters through update,
 * which also stamps the last visit time. The number of profiles is capped at MAX_PROFILES, both
 * when registering and when loading. Each profile keeps its counters at zero or above through its
 * own setters.
 */
package com.pribevik.bakeries_sim.customer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

/**
 * 顾客档案持久化注册表。
 *
 * <p>维护每个顾客的持久档案（名字/皮肤/首访时间/末访时间/访问次数/
 * 总消费/好感度）。档案按顾客 {@link CustomerProfile#name()} 为 key 索引。</p>
 *
 * <p>档案总数达到 MAX_PROFILES 时拒绝注册新档案；读档时最多读入 MAX_PROFILES 条。</p>
 */
public final class CustomerRegistry implements ValueIOSerializable {

    public static final String LEGACY_KEY = "__legacy__";

    // ==================== 键 ====================
    private static final int MAX_PROFILES = 5_000;
    /**
     * Each profile i is stored under keys such as "profile_" + i + "_name", with a profile_count
     * entry telling deserialize how many indices to read.
     */
    private static final String KEY_PROFILE_COUNT = "profile_count";
    private static final String KEY_PROFILE_NAME_PREFIX = "profile_";
    private static final String KEY_PROFILE_FIELD_NAME = "_name";
    private static final String KEY_PROFILE_FIELD_SKIN = "_skin";
    private static final String KEY_PROFILE_FIELD_FIRST_VISIT = "_first_visit";
    private static final String KEY_PROFILE_FIELD_LAST_VISIT = "_last_visit";
    private static final String KEY_PROFILE_FIELD_VISIT_COUNT = "_visit_count";
    private static final String KEY_PROFILE_FIELD_TOTAL_SPENT = "_total_spent";
    private static final String KEY_PROFILE_FIELD_AFFINITY = "_affinity";

    /**
     * Insertion order fixes the save index of each profile and gives a stable tie order in
     * topBySpent.
     */
    private final Map<String, CustomerProfile> profiles = new LinkedHashMap<>();

    public CustomerRegistry() { }

    // ==================== CRUD ====================

    public Optional<CustomerProfile> findByName(String name) {
        if (name == null || name.isBlank()) return Optional.empty();
        return Optional.ofNullable(profiles.get(name));
    }

    /**
     * 注册新档案。若同名已存在直接覆盖（调用方需先用 findByName 判断）。
     * 档案数已满时抛 IllegalStateException。
     */
    public CustomerProfile registerNew(String name, String skinUsername) {
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(skinUsername, "skinUsername");
        // The cap is checked before the overwrite, so re-registering an existing name also throws
        // once the registry holds MAX_PROFILES profiles.
        if (profiles.size() >= MAX_PROFILES) {
            throw new IllegalStateException("CustomerRegistry full at " + MAX_PROFILES + " entries; refuse to register new");
        }
        // The first and last visit both start at the same instant, with one visit already counted.
        long now = System.currentTimeMillis();
        CustomerProfile profile = new CustomerProfile(name, skinUsername, now, now, 1, 0, 0f);
        profiles.put(name, profile);
        return profile;
    }

    /**
     * 改档案状态（访问次数 / 消费累加 / 好感度变化），并把末访时间设为当前时间。
     *
     * @param name    顾客名字
     * @param mutator 状态修改回调（接收当前档案）
     * @return true 若档案存在，false 若档案不存在
     */
    public boolean update(String name, java.util.function.Consumer<CustomerProfile> mutator) {
        // A null or unknown name returns false without calling the mutator.
        CustomerProfile profile = profiles.get(name);
        if (profile == null) return false;
        mutator.accept(profile);
        // Set directly after the mutator runs, so it replaces any last visit time the mutator set.
        profile.lastVisitTime = System.currentTimeMillis();
        return true;
    }

    public List<CustomerProfile> topBySpent(int n) {
        // Sorts by spending, highest first; the stable sort keeps insertion order among ties. A
        // negative n becomes 0 and gives an empty list.
        return profiles.values().stream()
            .sorted((a, b) -> Long.compare(b.totalSpent, a.totalSpent))
            .limit(Math.max(0, n))
            .toList();
    }

    public int size() { return profiles.size(); }

    // ==================== 持久化 ====================

    @Override
    public void serialize(ValueOutput output) {
        output.putInt(KEY_PROFILE_COUNT, profiles.size());
        // Indices run from 0 to size - 1 without gaps, matching the loop bound that deserialize
        // reads from profile_count.
        int i = 0;
        for (Map.Entry<String, CustomerProfile> entry : profiles.entrySet()) {
            String prefix = KEY_PROFILE_NAME_PREFIX + i;
            CustomerProfile p = entry.getValue();
            output.putString(prefix + KEY_PROFILE_FIELD_NAME, p.name);
            output.putString(prefix + KEY_PROFILE_FIELD_SKIN, p.skinUsername);
            output.putLong(prefix + KEY_PROFILE_FIELD_FIRST_VISIT, p.firstVisitTime);
            output.putLong(prefix + KEY_PROFILE_FIELD_LAST_VISIT, p.lastVisitTime);
            output.putInt(prefix + KEY_PROFILE_FIELD_VISIT_COUNT, p.visitCount);
            output.putLong(prefix + KEY_PROFILE_FIELD_TOTAL_SPENT, p.totalSpent);
            output.putFloat(prefix + KEY_PROFILE_FIELD_AFFINITY, p.affinity);
            i++;
        }
    }

    @Override
    public void deserialize(ValueInput input) {
        // Clearing first makes loading a full replacement rather than a merge.
        profiles.clear();
        // For example, a stored count of 7,000 reads only indices 0 to 4,999, and a negative count
        // reads nothing.
        int count = Math.max(0, Math.min(input.getIntOr(KEY_PROFILE_COUNT, 0), MAX_PROFILES));
        for (int i = 0; i < count; i++) {
            String prefix = KEY_PROFILE_NAME_PREFIX + i;
            String name = input.getStringOr(prefix + KEY_PROFILE_FIELD_NAME, "");
            // Blank names are skipped, so fewer profiles than the stored count may load; a
            // repeated name overwrites the profile from its earlier index.
            if (name.isBlank()) continue;
            String skin = input.getStringOr(prefix + KEY_PROFILE_FIELD_SKIN, "MHF_Steve");
            long firstVisit = Math.max(0L, input.getLongOr(prefix + KEY_PROFILE_FIELD_FIRST_VISIT, 0L));
            long lastVisit = Math.max(0L, input.getLongOr(prefix + KEY_PROFILE_FIELD_LAST_VISIT, 0L));
            int visitCount = Math.max(0, input.getIntOr(prefix + KEY_PROFILE_FIELD_VISIT_COUNT, 0));
            long totalSpent = Math.max(0L, input.getLongOr(prefix + KEY_PROFILE_FIELD_TOTAL_SPENT, 0L));
            // Affinity is loaded as stored; only setAffinity limits it to [-1, 1].
            float affinity = input.getFloatOr(prefix + KEY_PROFILE_FIELD_AFFINITY, 0f);
            profiles.put(name, new CustomerProfile(name, skin, firstVisit, lastVisit, visitCount, totalSpent, affinity));
        }
    }

    // ==================== 档案数据类 ====================

    /**
     * 顾客持久档案。
     *
     * <ul>
     *   <li>{@code name}：顾客名字（检索主键）</li>
     *   <li>{@code skinUsername}：皮肤用户名</li>
     *   <li>{@code firstVisitTime}：首次见面时间戳（ms）</li>
     *   <li>{@code lastVisitTime}：上次见面时间戳（ms）</li>
     *   <li>{@code visitCount}：总访问次数</li>
     *   <li>{@code totalSpent}：总消费（元）</li>
     *   <li>{@code affinity}：好感度（setAffinity 限制在 [-1, 1]）</li>
     * </ul>
     */
    public static final class CustomerProfile {
        private final String name;
        private final String skinUsername;
        private final long firstVisitTime;
        private long lastVisitTime;
        private int visitCount;
        private long totalSpent;
        private float affinity;

        public CustomerProfile(String name, String skinUsername, long firstVisitTime,
                               long lastVisitTime, int visitCount, long totalSpent, float affinity) {
            this.name = Objects.requireNonNull(name, "name");
            this.skinUsername = Objects.requireNonNull(skinUsername, "skinUsername");
            this.firstVisitTime = firstVisitTime;
            this.lastVisitTime = lastVisitTime;
            // Negative counts are raised to zero. Timestamps and affinity are accepted as given.
            this.visitCount = Math.max(0, visitCount);
            this.totalSpent = Math.max(0L, totalSpent);
            this.affinity = affinity;
        }

        public String name() { return name; }
        public String skinUsername() { return skinUsername; }
        public long firstVisitTime() { return firstVisitTime; }
        public long lastVisitTime() { return lastVisitTime; }
        public int visitCount() { return visitCount; }
        public long totalSpent() { return totalSpent; }
        public float affinity() { return affinity; }

        /**
         * Keeps the last visit no earlier than the first visit.
         */
        public void setLastVisitTime(long t) { this.lastVisitTime = Math.max(firstVisitTime, t); }
        public void setVisitCount(int n) { this.visitCount = Math.max(0, n); }
        /**
         * Floors the result at zero; for example, 3 plus -5 gives 0.
         */
        public void addVisitCount(int n) { this.visitCount = Math.max(0, this.visitCount + n); }
        public void setTotalSpent(long n) { this.totalSpent = Math.max(0, n); }
        public void addTotalSpent(long n) { this.totalSpent = Math.max(0, this.totalSpent + n); }
        public void setAffinity(float a) { this.affinity = Math.max(-1f, Math.min(1f, a)); }
    }
}
