/*
 * Builds random Chinese customer names by joining one surname drawn from a surname pool with one
 * or more given-name entries, so that the total length stays within a clamped minimum and maximum.
 * The pools and length bounds are read from a JSON file under the game's config directory. If that
 * file is absent, the hardcoded defaults are written to it; if it cannot be read or parsed, the
 * defaults are used without touching the file. Callers get an instance from a factory and then
 * call generateOnce or generateUnique. Uniqueness relies on a caller-held set of used names, which
 * is only read here, never updated.
 */
package com.pribevik.bakeries_sim.customer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

import net.minecraft.util.RandomSource;
import net.neoforged.fml.loading.FMLPaths;

/**
 * 顾客姓名生成器。
 *
 * <p>抽取规则：姓氏池（单姓 + 复姓）抽 1 个 + 名字汉字池抽若干个拼接，
 * 总长在 [minLength, maxLength] 内。</p>
 *
 * <p>姓名池从 {@code config/bakeries_sim/customer_names.json} 加载；文件不存在时
 * 写入硬编码默认值。</p>
 *
 * <p>唯一性靠 {@link #generateUnique(RandomSource, Set)} — 调用方维护已用名集合，
 * 冲突后重新抽取（最多 50 次重试）。</p>
 */
public final class CustomerNameGenerator {

    /** 配置文件相对于 {@code GAME_ROOT/config/} 的子路径。 */
    private static final String CONFIG_SUBDIR = "bakeries_sim";
    /**
     * File name joined under CONFIG_SUBDIR by configPath and configPathDefault.
     */
    private static final String CONFIG_FILE = "customer_names.json";

    /** 生成唯一名时的最大重试次数。 */
    private static final int MAX_ATTEMPTS = 50;

    /**
     * Pretty printing makes the first-run config file readable and hand-editable.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Immutable copies made in the constructor; generateOnce indexes into these lists directly.
     */
    private final List<String> surnames;
    /**
     * Entries may be longer than one character, which is why generateOnce checks the final length
     * after joining.
     */
    private final List<String> givenChars;
    /**
     * Clamped in the constructor to at least 2, so a one-character surname always leaves room for
     * at least one given entry.
     */
    private final int maxLength;
    private final int minLength;
    private final String fallbackName;
    /**
     * True when the pools came from parsed JSON or after the defaults were successfully written;
     * false when loadFrom fell back to the hardcoded defaults.
     */
    private final boolean loadedFromConfig;

    private CustomerNameGenerator(List<String> surnames, List<String> givenChars,
                                   int maxLength, int minLength, String fallbackName,
                                   boolean loadedFromConfig) {
        // Copying detaches the pools from the caller's mutable lists, so the accessors below
        // expose lists that cannot be changed.
        this.surnames = List.copyOf(surnames);
        this.givenChars = List.copyOf(givenChars);
        this.maxLength = Math.max(2, maxLength);
        // Keeps minLength within [1, maxLength - 1]; for example, max 3 with min 5 becomes min 2,
        // and max 1 becomes max 2 with min 1.
        this.minLength = Math.max(1, Math.min(this.maxLength - 1, minLength));
        this.fallbackName = (fallbackName != null && !fallbackName.isBlank()) ? fallbackName : "顾客";
        this.loadedFromConfig = loadedFromConfig;
    }

    /** 工厂 — 从默认位置（GAME_ROOT/config/...）加载或首次写入。*/
    public static CustomerNameGenerator loadDefault() {
        return loadFrom(configPath());
    }

    /** 工厂 — 从指定 path 加载；不存在时写硬编码默认值到该 path。*/
    public static CustomerNameGenerator loadFrom(Path path) {
        // Any failure while reading or parsing is caught, including a JSON root that is not an
        // object. The hardcoded defaults are then returned, flagged as not loaded, and the
        // existing file is left as it is.
        if (Files.exists(path)) {
            try {
                String raw = Files.readString(path, StandardCharsets.UTF_8);
                return parseFromJson(raw, true);
            } catch (Exception ex) {
                CustomerNameGenerator fallback = defaultHardcoded(false);
                fallback.logStatus("config_load_failed: " + ex.getClass().getSimpleName() + " fallback=" + path);
                return fallback;
            }
        }
        // 首次启动：写出硬编码默认值
        CustomerNameGenerator def = defaultHardcoded(/*loadedFromConfig*/ false);
        try {
            // Returns a fresh instance flagged as loaded only after the write succeeds; on an
            // IOException the unflagged defaults are returned instead.
            writeDefaultConfig(path, def);
            // 写入成功后视为已从配置加载
            return new CustomerNameGenerator(def.surnames, def.givenChars,
                def.maxLength, def.minLength, def.fallbackName, true);
        } catch (IOException ex) {
            def.logStatus("config_write_failed: " + ex.getClass().getSimpleName());
            return def;
        }
    }

    /** 直接用 JSON 字符串构造（不落盘）。*/
    public static CustomerNameGenerator fromJson(String raw) {
        // Unlike loadFrom, this throws on malformed JSON instead of falling back.
        return parseFromJson(raw, true);
    }

    // ==================== 内部 JSON 解析 ====================

    private static CustomerNameGenerator parseFromJson(String raw, boolean loadedFromConfig) {
        // A missing array yields an empty pool, and missing length keys default to 3 and 2.
        // Out-of-range lengths are corrected later by the constructor's clamping.
        JsonObject root = JsonParser.parseString(raw).getAsJsonObject();
        JsonArray surnamesArr = root.getAsJsonArray("surnames");
        JsonArray givenArr = root.getAsJsonArray("given_chars");
        List<String> surnames = new ArrayList<>();
        List<String> given = new ArrayList<>();
        if (surnamesArr != null) for (int i = 0; i < surnamesArr.size(); i++) surnames.add(surnamesArr.get(i).getAsString());
        if (givenArr != null) for (int i = 0; i < givenArr.size(); i++) given.add(givenArr.get(i).getAsString());
        int maxLen = root.has("max_length") ? root.get("max_length").getAsInt() : 3;
        int minLen = root.has("min_length") ? root.get("min_length").getAsInt() : 2;
        String fallback = root.has("fallback_name") ? root.get("fallback_name").getAsString() : "顾客";
        return new CustomerNameGenerator(surnames, given, maxLen, minLen, fallback, loadedFromConfig);
    }

    private static void writeDefaultConfig(Path path, CustomerNameGenerator def) throws IOException {
        // Creates the config subdirectory on first run, before the write below, which would
        // otherwise fail.
        Files.createDirectories(path.getParent());
        JsonObject root = new JsonObject();
        root.addProperty("version", 1);
        root.addProperty("note", "Bakeries Simulation v1.256 顾客姓名池。姓池抽 1 个 + 名池抽 1~N 个字，总长 ≤ max_length。复姓算 2 字符 1 个姓。");
        root.addProperty("max_length", def.maxLength);
        root.addProperty("min_length", def.minLength);
        root.addProperty("fallback_name", def.fallbackName);
        JsonArray surArr = new JsonArray();
        for (String s : def.surnames) surArr.add(s);
        root.add("surnames", surArr);
        JsonArray givenArr = new JsonArray();
        for (String g : def.givenChars) givenArr.add(g);
        root.add("given_chars", givenArr);
        Files.writeString(path, GSON.toJson(root), StandardCharsets.UTF_8);
    }

    /** 硬编码默认值 — 仅用于首次启动写入与回退。*/
    private static CustomerNameGenerator defaultHardcoded(boolean loadedFromConfig) {
        // ---------- 姓氏池（单姓 + 复姓） ----------
        List<String> surnames = new ArrayList<>(List.of(
            // 常见单姓
            "李", "王", "张", "刘", "陈", "杨", "黄", "赵", "周", "吴", "徐", "孙", "朱", "马", "胡",
            "郭", "林", "何", "高", "罗", "郑", "梁", "谢", "宋", "唐", "许", "韩", "冯", "邓", "曹",
            "彭", "曾", "萧", "田", "董", "袁", "潘", "于", "蒋", "蔡", "余", "杜", "叶", "程", "苏",
            "魏", "吕", "丁", "任", "沈", "姚", "卢", "姜", "崔", "钟", "谭", "陆", "汪", "范", "金",
            "石", "廖", "贾", "夏", "韦", "付", "方", "白", "邹", "孟", "熊", "秦", "邱", "江", "尹",
            "薛", "闫", "段", "雷", "侯", "龙", "史", "陶", "黎", "贺", "顾", "毛", "郝", "龚", "邵",
            "万", "钱", "严", "覃", "武", "戴", "莫", "孔", "向", "汤",
            // 常见复姓
            "欧阳", "上官", "司马", "诸葛", "东方", "独孤", "南宫", "尉迟", "皇甫", "公孙",
            "慕容", "夏侯", "尉缭", "公羊", "赫连", "呼延", "宇文", "长孙", "慕容", "鲜于", "闾丘", "司徒", "司空", "亓官"
        ));

        // ---------- 名字汉字池（100+ 字） ----------
        List<String> givenChars = new ArrayList<>(List.of(
            "明", "华", "建", "国", "文", "武", "平", "安", "康", "乐",
            "志", "强", "军", "红", "梅", "丽", "娜", "秀", "英", "敏",
            "静", "洁", "慧", "巧", "美", "倩", "婷", "雪", "玲", "桂英",
            "春", "夏", "秋", "冬", "雨", "雪", "云", "风", "雷", "电",
            "海", "江", "河", "湖", "山", "石", "玉", "金", "银", "铜",
            "花", "草", "树", "木", "森", "林", "松", "柏", "竹", "梅",
            "燕", "莺", "蝶", "凤", "鹤", "鹏", "龙", "虎", "豹", "熊",
            "天", "地", "人", "和", "顺", "兴", "旺", "达", "诚", "信",
            "义", "仁", "勇", "智", "礼", "孝", "谦", "诚", "德", "善",
            "福", "禄", "寿", "喜", "财", "宝", "珠", "珊", "瑚", "琪",
            "俊", "豪", "杰", "雄", "伟", "峰", "强", "勇", "刚", "毅",
            "芳", "芬", "莉", "萍", "翠", "青", "红", "紫", "蓝", "白"
        ));

        // Max 3 and min 2 give names like surname plus one or two characters, or a compound
        // surname plus one.
        return new CustomerNameGenerator(surnames, givenChars, 3, 2, "顾客", loadedFromConfig);
    }

    // ==================== 主路径 API（RandomSource） ====================

    /**
     * 生成一个唯一名。
     *
     * @param random    随机源
     * @param usedNames 已用名集合（nullable）
     * @return 唯一 name 或 null（重试 50 次仍冲突）
     */
    public String generateUnique(RandomSource random, Set<String> usedNames) {
        // A null set is treated as empty. Each null from generateOnce uses up one of the
        // MAX_ATTEMPTS tries, so with a nearly full set the method can return null even though
        // free names remain.
        if (random == null) throw new IllegalArgumentException("random");
        if (usedNames == null) usedNames = Collections.emptySet();
        for (int attempt = 0; attempt < MAX_ATTEMPTS; attempt++) {
            String name = generateOnce(random);
            if (name != null && !usedNames.contains(name)) return name;
        }
        return null;
    }

    /**
     * 单次生成一个新名（不去重）。
     *
     * <p>按配置 {@link #maxLength} / {@link #minLength} 抽取：
     * 1) 随机选姓（单姓/复姓）；2) 在剩余长度预算内随机决定名字汉字数 ∈
     * [{@link #minLength} - surnameLen, {@link #maxLength} - surnameLen]（至少 1 个）；
     * 3) 从名字汉字池随机组合。总长超出边界时返回 null。</p>
     */
    public String generateOnce(RandomSource random) {
        // Each surname entry is equally likely, so the pool's makeup sets the ratio of single to
        // compound surnames.
        String surname = surnames.get(random.nextInt(surnames.size()));
        int surnameLen = surname.length();

        // With the defaults (max 3, min 2), a one-character surname allows 1 to 2 given entries,
        // and a two-character compound surname allows exactly 1.
        int maxNameChars = Math.max(1, maxLength - surnameLen);
        int minNameChars = Math.max(1, Math.min(maxNameChars, minLength - surnameLen));
        if (minNameChars > maxNameChars) {
            // 无法放下名字，返回 null
            return null;
        }
        // The count is uniform over the inclusive range; for the range [1, 2], nextInt(2) adds 0
        // or 1.
        int n = minNameChars + random.nextInt(maxNameChars - minNameChars + 1);

        StringBuilder sb = new StringBuilder(surname);
        for (int i = 0; i < n; i++) {
            sb.append(givenChars.get(random.nextInt(givenChars.size())));
        }
        // 最终长度保护
        int totalLen = sb.length();
        // Catches multi-character given entries that overshoot the limits; for example, a compound
        // surname plus a two-character given entry totals 4 under a max of 3, so the result is
        // null.
        if (totalLen < minLength || totalLen > maxLength) return null;
        return sb.toString();
    }

    // ==================== 信息 / 兼容旧签名（@Deprecated） ====================

    /** 姓氏池大小。*/
    public int surnamePoolSize() { return surnames.size(); }
    /**
     * Accessors return the values after clamping; the lists come from List.copyOf and cannot be
     * modified.
     */
    public int givenPoolSize() { return givenChars.size(); }
    public List<String> surnames() { return surnames; }
    public List<String> givenChars() { return givenChars; }
    public int maxLength() { return maxLength; }
    public int minLength() { return minLength; }
    public String fallbackName() { return fallbackName; }
    public boolean loadedFromConfig() { return loadedFromConfig; }

    /** 估算总组合数（姓 × 名汉字组合）。*/
    public long estimatedUniqueCombos() {
        // A rough upper bound that counts only one- and two-character surnames and ignores
        // repeated entries. For example, 100 single surnames, 20 compound surnames and 120 given
        // entries give 12,000 + 1,440,000 + 2,400 = 1,454,400.
        long givenCount = givenChars.size();
        // 粗估：单姓 × 名 1 个 + 单姓 × 名 2 个 + 复姓 × 名 1 个
        long surname1 = surnames.stream().filter(s -> s.length() == 1).count();
        long surname2 = surnames.stream().filter(s -> s.length() == 2).count();
        return surname1 * givenCount + surname1 * givenCount * givenCount
            + surname2 * givenCount;
    }

    // ==================== log 辅助 ====================

    private void logStatus(String status) {
        // Written to stderr rather than a logger, and only used on the load and write failure
        // paths.
        System.err.println("[CustomerNameGenerator] " + status);
    }

    public static Path configPath() {
        // Resolves against the mod loader's config directory, so it only works once that directory
        // is available.
        return FMLPaths.CONFIGDIR.get().resolve(CONFIG_SUBDIR).resolve(CONFIG_FILE);
    }

    /** 以自定义根路径拼出配置文件路径。*/
    public static Path configPathDefault(Path rootDir) {
        // Same layout as configPath but under a caller-chosen root, which lets loadFrom run
        // without the game's paths.
        return rootDir.resolve(CONFIG_SUBDIR).resolve(CONFIG_FILE);
    }

    // ==================== @Deprecated 兼容旧调用 ====================

    @Deprecated
    public String generateUnique(RandomGenerator random, Set<String> usedNames) {
        return generateUnique(net.minecraft.util.RandomSource.create(ThreadLocalRandom.current().nextLong()), usedNames);
    }

    @Deprecated
    public String generateOnce(RandomGenerator random) {
        return generateOnce(net.minecraft.util.RandomSource.create(ThreadLocalRandom.current().nextLong()));
    }

    @Deprecated
    public String generateUnique(Random random, Set<String> usedNames) {
        // A new RandomSource is seeded from one nextLong of the caller's Random, so each call
        // advances that Random exactly once.
        return generateUnique(RandomSource.create(random.nextLong()), usedNames);
    }

    @Deprecated
    public String generateOnce(Random random) {
        // Same seeding as the overload above, producing a single draw.
        return generateOnce(RandomSource.create(random.nextLong()));
    }
}
