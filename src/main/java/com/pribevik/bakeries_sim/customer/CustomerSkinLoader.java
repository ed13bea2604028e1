/*
 * Supplies customer skin PNGs from a local folder and never touches the network. A static factory
 * reads the JSON config or creates it, copies the bundled default skins into the local skins
 * folder, and scans that folder into a fixed name pool. When the scan finds nothing, it uses a
 * hardcoded name list instead. At run time a name is drawn from the pool, and loadSkinSync
 * resolves it to a file in the cache folder, copying from the local folder when the cached copy is
 * missing or stale and otherwise trying the fallback name. The cache index and state maps are
 * concurrent because loadSkinAsync runs the same lookup on a two-thread pool, which shutdown
 * stops.
 */
package com.pribevik.bakeries_sim.customer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribevik.bakeries_sim.util.DevLogger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraft.IdentifierException;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

/**
 * 顾客皮肤加载：本地 PNG 池。
 *
 * <p>加载某个皮肤名时 → 先查 cacheDir，未命中则在 localSkinsDir 找同名 .png 拷贝到 cacheDir。
 *
 * <p>默认 localSkinsDir = config/bakeries_sim/customer_skins/，
 * 启动时自动创建。模组自带的默认皮肤
 * (assets/bakeries_sim/textures/entity/manager/manager_NNN.png) 自动解压到该目录。
 *
 * <p>不联网。用户可放入任意数量的自定义 PNG（文件名即皮肤名），
 * 重启游戏后自动扫描。
 */
public final class CustomerSkinLoader {

    /**
     * Subfolder under the config root that holds the config file, the skin cache and the default
     * local skins folder.
     */
    private static final String CONFIG_SUBDIR = "bakeries_sim";
    private static final String CONFIG_FILE = "customer_skins.json";
    private static final String CONFIG_LOCAL_SKINS_DIR = "local_skins_dir";
    /** 默认本地皮肤目录名，位于 config/bakeries_sim/customer_skins/。 */
    private static final String DEFAULT_LOCAL_SKINS_SUBDIR = "customer_skins";
    /**
     * Used as the fallback name when the config has no fallback_username key, and also written
     * into a newly created config.
     */
    public static final String FALLBACK_USERNAME = "MHF_Steve";

    /** 内置 87 人硬编码玩家名池（本地皮肤目录为空时的兜底）。 */
    private static final int DEFAULT_POOL_SIZE = 87;
    /**
     * Hardcoded name list used only when the local skins folder yields no PNG. Because of it,
     * neither factory path ever builds a loader with an empty pool.
     */
    private static final List<String> DEFAULT_POOL = List.of(
            "Notch", "jeb_", "Dinnerbone", "Dokucraft", "Hypnotizad",
            "MHF_Steve", "MHF_Alex", "JVC_Maverick", "MaximusV", "Tricky_Tricks",
            "SnapCrack", "PopCorn", "uuzee", "Vechs", "Direwolf20",
            "CaptainSparklez", "SkythekidRS", "JeromeASF", "JeromeAC", "Deadlox",
            "Mipstone", "StrauberryJam", "Rythian", "Zoeya", "Honeydew",
            "Xephos", "Lalna", "NanoShaco", "NanoAlice", "NinjaPromo",
            "Capslocker", "xXSLAYERXx", "PwnCookie", "PwnStar",
            "SkyrimLover", "RealDuke", "MrMessiah", "JackFrostbones",
            "Epidot", "LordDarkHelm", "Blackvein", "AcidicHit",
            "Epicshounez", "Ironhide", "StripedShirt", "Dreambird", "Ygritte",
            "DripSweat", "PyroFeverer", "BathrobeNinja", "BubbleGum", "BionicBowtie",
            "PastelPink", "AuburnFlow", "PearlWhite", "JetStream", "SnowDrift",
            "CoralReef", "OceanFloor", "DeepSea", "LavaCave", "SandStorm",
            "DuneRider", "VolcanoKing", "Frostbite", "IcyMountain", "Spring",
            "Meadow", "FlowerBed", "RoseBush", "LilyPad", "DaisyChain",
            "VioletIris", "GoldenHour", "InfernoMinecrafter", "StressMonster101",
            "Welsknight", "Vikkstar123", "IHasCupquake", "Technoblade",
            "Dream", "Philza", "TommyInnit", "Tubbo", "Ranboo", "Quackity", "KarlJacobs"
    );

    /**
     * Pretty printing keeps the generated config file readable for users who edit it by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Copied once in the constructor, so the pool can't change after construction.
     * pickRandomUsername relies on it being non-empty.
     */
    private final List<String> skinPool;
    /**
     * Maps a sanitized name to its file in cacheDir. It is filled at startup by indexExistingCache
     * and on every successful lookup, and evictIfFull removes entries whose file it deletes.
     */
    private final Map<String, Path> cacheIndex = new ConcurrentHashMap<>();
    /**
     * Keyed by sanitized name, like cacheIndex. Only CACHED is ever stored in the shown code.
     */
    private final Map<String, DownloadState> downloadStates = new ConcurrentHashMap<>();
    private final Path cacheDir;
    /**
     * Byte limit used by evictIfFull. The config stores it in MiB, so the default of 200 becomes
     * 209715200 bytes.
     */
    private final long cacheMaxSizeBytes;
    private final String fallbackUsername;
    /**
     * True only when the loader was built by parsing an existing config file; the fallback to
     * defaults after a parse error leaves it false.
     */
    private final boolean loadedFromConfig;
    /** 本地皮肤源目录；为 null 时按无本地源处理。 */
    private final Path localSkinsDir;
    /**
     * Runs loadSkinAsync jobs. The threads are daemon threads, so a pool that is never shut down
     * does not keep the JVM alive.
     */
    private final ExecutorService asyncExecutor;

    /**
     * CACHED means a usable copy exists in cacheDir. FAILED is declared but never assigned here.
     */
    public enum DownloadState { UNKNOWN, CACHED, FAILED }

    /**
     * Private; only defaultHardcoded and parseFromJson call it, after they have resolved every
     * path and the pool.
     */
    private CustomerSkinLoader(List<String> skinPool, Path cacheDir, long cacheMaxSizeBytes,
                               String fallbackUsername, boolean loadedFromConfig,
                               Path localSkinsDir) {
        this.skinPool = List.copyOf(skinPool);
        this.cacheDir = cacheDir;
        this.cacheMaxSizeBytes = cacheMaxSizeBytes;
        this.fallbackUsername = fallbackUsername;
        this.loadedFromConfig = loadedFromConfig;
        this.localSkinsDir = localSkinsDir;
        this.asyncExecutor = Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "bakeries-sim-skin-async");
            t.setDaemon(true);
            return t;
        });
        // If the cache folder can't be created, the error is printed and the loader is still
        // returned with an empty index. Later lookups then fail their copies and fall back.
        try {
            Files.createDirectories(cacheDir);
            indexExistingCache();
        } catch (IOException ex) {
            System.err.println("[CustomerSkinLoader] cache dir create failed: " + ex.getMessage());
        }
    }

    /**
     * Needs the NeoForge config path, so it only works once the loader environment is up;
     * configPath has no fallback.
     */
    public static CustomerSkinLoader loadDefault() {
        return loadFrom(configPath());
    }

    /**
     * 从指定 config 文件加载。文件不存在则生成默认 config + 扫描默认本地皮肤源目录构造。
     * 文件存在但解析失败则降级默认值（不抛），config 仅本地池设置用，缺省可用。
     */
    public static CustomerSkinLoader loadFrom(Path path) {
        CustomerSkinLoader result;
        // When the file is missing, the default config is written to disk after the loader is
        // built, so the file records the scanned pool and the absolute local skins path. A failed
        // write is only printed, and the loader is still returned.
        if (!Files.exists(path)) {
            result = defaultHardcoded();
            try {
                writeDefaultConfig(path, result);
            } catch (IOException ex) {
                System.err.println("[CustomerSkinLoader] config_write_failed: " + ex.getClass().getSimpleName());
            }
        } else {
            try {
                String raw = Files.readString(path, StandardCharsets.UTF_8);
                // Any exception, including bad JSON or a value of the wrong type, is caught below
                // and replaced with the defaults, so loading never throws.
                result = parseFromJson(raw, true);
            } catch (Exception ex) {
                result = defaultHardcoded();
                System.err.println("[CustomerSkinLoader] config_load_failed: " + ex.getClass().getSimpleName() + " fallback to default");
            }
        }
        com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.info(
                "[BakeriesSim] CustomerSkinLoader BOOT cacheDir={} pool={} existingCache={} fallback={} localSkinsDir={}",
                result.cacheDir, result.skinPool.size(), result.cacheIndex.size(),
                result.fallbackUsername, result.localSkinsDir);
        return result;
    }

    /**
     * Builds a loader with default paths and limits, using the scanned local PNG names as the pool
     * when there are any.
     */
    private static CustomerSkinLoader defaultHardcoded() {
        Path cacheDir = defaultCacheDir();
        Path localSkinsDir = defaultLocalSkinsDir();
        // 先把 bundled 默认皮肤解压到 config 目录，使下面扫描能找到它们
        extractBundledDefaults(localSkinsDir);
        // The scan runs after the extraction, so the bundled PNGs are already on disk and counted
        // on a first run.
        List<String> pool = scanLocalSkins(localSkinsDir);
        if (pool.isEmpty()) {
            // bundled 解压失败（IO 错）或源目录被清空，最终兜底：用硬编码池
            com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.warn(
                    "[CustomerSkinLoader] defaultHardcoded localSkinsDir {} empty, fallback DEFAULT_POOL (no PNG available)", localSkinsDir);
            pool = new ArrayList<>(DEFAULT_POOL);
        } else {
            com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.info(
                    "[CustomerSkinLoader] defaultHardcoded scanned {} skins from {}", pool.size(), localSkinsDir);
        }
        // 200 MiB, the same value parseFromJson uses when cache_max_size_mb is absent.
        long cacheMaxSizeBytes = 200L * 1024L * 1024L;
        return new CustomerSkinLoader(pool, cacheDir, cacheMaxSizeBytes, FALLBACK_USERNAME, false, localSkinsDir);
    }

    /**
     * Of the keys that writeDefaultConfig writes, only local_skins_dir, cache_max_size_mb and
     * fallback_username are read back. The pool is always rescanned from disk and the cache folder
     * is always the default one.
     */
    private static CustomerSkinLoader parseFromJson(String raw, boolean loadedFromConfig) {
        JsonObject root = JsonParser.parseString(raw).getAsJsonObject();
        // A local_skins_dir given in the config replaces the default folder, and the bundled skins
        // are extracted into that folder too.
        Path localSkinsDir = root.has(CONFIG_LOCAL_SKINS_DIR)
                ? Paths.get(root.get(CONFIG_LOCAL_SKINS_DIR).getAsString()) : defaultLocalSkinsDir();
        // 解压 bundled 默认皮肤到源目录（已有文件不覆盖）
        extractBundledDefaults(localSkinsDir);
        List<String> pool = scanLocalSkins(localSkinsDir);
        boolean usedLocal = !pool.isEmpty();
        if (!usedLocal) {
            com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.warn(
                    "[CustomerSkinLoader] local_skins_dir {} is empty, fallback to DEFAULT_POOL (no download since v1.288)", localSkinsDir);
            pool = new ArrayList<>(DEFAULT_POOL);
        } else {
            com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.info(
                    "[CustomerSkinLoader] scanned {} skins from {}", pool.size(), localSkinsDir);
        }
        Path cacheDir = defaultCacheDir();
        // Read as whole MiB and multiplied by 1024 twice. For example, 50 gives 52428800 bytes.
        long mb = root.has("cache_max_size_mb") ? root.get("cache_max_size_mb").getAsLong() : 200L;
        String fallback = root.has("fallback_username")
                ? root.get("fallback_username").getAsString() : FALLBACK_USERNAME;
        return new CustomerSkinLoader(pool, cacheDir, mb * 1024L * 1024L, fallback, loadedFromConfig, localSkinsDir);
    }

    /**
     * Catches Throwable so that, when the NeoForge path lookup fails, the code falls back to a
     * relative config/bakeries_sim/skin_cache under the working directory.
     */
    public static Path defaultCacheDir() {
        try {
            return net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get()
                    .resolve(CONFIG_SUBDIR).resolve("skin_cache");
        } catch (Throwable ignored) {
            return Paths.get("config", CONFIG_SUBDIR, "skin_cache");
        }
    }

    /**
     * Same fallback rule as defaultCacheDir, resolving to config/bakeries_sim/customer_skins.
     */
    public static Path defaultLocalSkinsDir() {
        try {
            return net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get()
                    .resolve(CONFIG_SUBDIR).resolve(DEFAULT_LOCAL_SKINS_SUBDIR);
        } catch (Throwable ignored) {
            return Paths.get("config", CONFIG_SUBDIR, DEFAULT_LOCAL_SKINS_SUBDIR);
        }
    }

    /**
     * 把 bakeries_sim 打包的默认皮肤（assets/.../manager_NNN.png，最多 200 张）解压到 targetDir，
     * 让顾客皮肤系统能直接扫到模组自带的素材图，无需用户手动放图。
     *
     * <p>targetDir 已有同名文件（任何内容）→ 跳过不覆盖。这样用户替换成自己的素材后
     * 不会被这里覆盖。
     *
     * <p>已解压过至少一张后遇到缺失的资源即停止尝试。
     */
    private static void extractBundledDefaults(Path targetDir) {
        // A null target is ignored, so callers don't need to check for it.
        if (targetDir == null) return;
        com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.info(
                "[CustomerSkinLoader] extractBundledDefaults target={}", targetDir);
        try {
            Files.createDirectories(targetDir);
        } catch (IOException ex) {
            com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.warn(
                    "[CustomerSkinLoader] extractBundledDefaults mkdir failed: {}", ex.toString());
            return;
        }
        // Resources are read through this class's loader, so they come from the mod's own assets.
        // The system loader is used only when the class has none.
        ClassLoader cl = CustomerSkinLoader.class.getClassLoader();
        if (cl == null) cl = ClassLoader.getSystemClassLoader();
        int extracted = 0, skipped = 0, failed = 0;
        // Tries names manager_000.png to manager_199.png. %03d pads with zeros, so i = 7 gives
        // manager_007.png.
        for (int i = 0; i < 200; i++) {
            String name = String.format("manager_%03d.png", i);
            Path dst = targetDir.resolve(name);
            // Files that already exist count as skipped, not extracted. On a second run with all
            // 50 files present, extracted stays 0, so a missing resource at index 50 does not stop
            // the loop and all 200 names are probed.
            if (Files.exists(dst)) { skipped++; continue; }
            String resourcePath = "/assets/bakeries_sim/textures/entity/manager/" + name;
            try (java.io.InputStream is = cl.getResourceAsStream(resourcePath)) {
                if (is == null) {
                    // On a first run with resources 000 to 049, fifty files are written and the
                    // loop stops at 050. Gaps before the first resource found are stepped over.
                    if (extracted > 0) break;  // 已解压过一些但下一张没了 → 停止
                    continue;                   // 还没解压过任何一张 → 继续尝试下一张
                }
                byte[] bytes = is.readAllBytes();
                // Rejects data shorter than 67 bytes, or data that does not start with the PNG
                // signature bytes 0x89 'P' 'N' 'G'. Such an image is counted as failed and nothing
                // is written for it.
                if (bytes.length < 67 || bytes[0] != (byte) 0x89 || bytes[1] != 'P'
                        || bytes[2] != 'N' || bytes[3] != 'G') {
                    com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.warn(
                            "[CustomerSkinLoader] {} not valid PNG ({} bytes), skip", name, bytes.length);
                    failed++;
                    continue;
                }
                // Written without REPLACE_EXISTING; the exists check above already skipped any
                // file that was present.
                Files.write(dst, bytes);
                extracted++;
            } catch (IOException ex) {
                com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.warn(
                        "[CustomerSkinLoader] extract {} failed: {}", name, ex.toString());
                failed++;
            }
        }
        com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.info(
                "[CustomerSkinLoader] bundled defaults done: extracted={} skipped={} failed={}",
                extracted, skipped, failed);
    }

    /**
     * 店长专属皮肤（去 .png 后的文件名 stem）。默认剔除——它们不进顾客皮肤池。
     * stem 即去 .png 后的文件名（如 "store_manager.png" → "store_manager"）。
     */
    public static final java.util.Set<String> MANAGER_ONLY_SKIN_STEMS = java.util.Set.of(
            "store_manager");

    /**
     * 扫描本地皮肤源目录下所有 .png 文件，文件名（去 .png）作为皮肤名池。
     * 目录不存在返回空列表（caller fallback DEFAULT_POOL）。
     *
     * <p>跳过店长专属皮肤（{@link #MANAGER_ONLY_SKIN_STEMS}）。
     */
    private static List<String> scanLocalSkins(Path dir) {
        // The returned list is mutable and starts empty; a null or non-directory folder returns it
        // as is, and the caller then uses DEFAULT_POOL.
        List<String> names = new ArrayList<>();
        if (dir == null || !Files.isDirectory(dir)) return names;
        try (Stream<Path> stream = Files.list(dir)) {
            // The extension check ignores case, so "Baker.PNG" is accepted and becomes the stem
            // "Baker". The list follows directory order, which Files.list does not define.
            stream.filter(p -> p.getFileName().toString().toLowerCase().endsWith(".png"))
                  .forEach(p -> {
                      String n = p.getFileName().toString();
                      // Removes the last four characters, which the filter above guarantees are
                      // the extension.
                      String stem = n.substring(0, n.length() - 4);
                      // 店长专属皮肤不进顾客池（顾客只从普通池抽）
                      if (MANAGER_ONLY_SKIN_STEMS.contains(stem)) {
                          com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.debug(
                                  "[CustomerSkinLoader] 跳过店长专属皮肤 stem={} (顾客池不抽取)", stem);
                          return;
                      }
                      names.add(stem);
                  });
        } catch (IOException e) {
            // An IOException from opening the folder is logged and returns whatever names were
            // collected, usually none.
            com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.warn(
                    "[CustomerSkinLoader] scanLocalSkins failed for {}: {}", dir, e.toString());
        }
        return names;
    }

    /**
     * Creates the parent folders first, because on a first launch neither the config folder nor
     * the subfolder may exist.
     */
    private static void writeDefaultConfig(Path path, CustomerSkinLoader def) throws IOException {
        Files.createDirectories(path.getParent());
        JsonObject root = new JsonObject();
        root.addProperty("version", 5);
        root.addProperty("note", "v1.288 纯本地皮肤池（无网络下载）。扫描 local_skins_dir 下的 *.png 文件作为皮肤池。bundled 默认皮肤（assets/.../manager_XXX.png）首次启动时由 extractBundledDefaults 自动解压到该目录。");
        // Stored as an absolute path, so a later launch reads the same folder even if the working
        // directory differs.
        root.addProperty(CONFIG_LOCAL_SKINS_DIR, def.localSkinsDir.toAbsolutePath().toString());
        JsonArray pool = new JsonArray();
        for (String s : def.skinPool) pool.add(s);
        root.add("skin_pool", pool);
        root.addProperty("cache_dir", def.cacheDir.toString());
        root.addProperty("cache_max_size_mb", def.cacheMaxSizeBytes / (1024L * 1024L));
        root.addProperty("fallback_username", def.fallbackUsername);
        Files.writeString(path, GSON.toJson(root), StandardCharsets.UTF_8);
    }

    /**
     * Rebuilds the index from files left by earlier sessions, keyed by the file name without
     * ".png". That name was already sanitized when it was written.
     */
    private void indexExistingCache() throws IOException {
        if (!Files.isDirectory(cacheDir)) return;
        try (Stream<Path> stream = Files.list(cacheDir)) {
            stream.filter(p -> p.toString().endsWith(".png"))
                  .forEach(p -> {
                      String name = p.getFileName().toString();
                      if (name.endsWith(".png")) {
                          String username = name.substring(0, name.length() - 4);
                          cacheIndex.put(username, p);
                          downloadStates.put(username, DownloadState.CACHED);
                      }
                  });
        }
    }

    /**
     * Uniform pick over the pool. The factories never pass an empty pool, so nextInt always gets a
     * positive bound.
     */
    public String pickRandomUsername(RandomSource random) {
        return skinPool.get(random.nextInt(skinPool.size()));
    }

    /**
     * Draws from a new RandomSource seeded from ThreadLocalRandom, then uses the RandomSource
     * overload.
     */
    public String pickRandomUsername(java.util.random.RandomGenerator random) {
        return pickRandomUsername(RandomSource.create(ThreadLocalRandom.current().nextLong()));
    }

    /**
     * 主入口：按「本地 PNG 池」语义加载皮肤。
     * <ol>
     *   <li>cacheDir/{username}.png 命中 → 直接返回</li>
     *   <li>local_skins_dir/{username}.png 命中 → 拷贝到 cacheDir 然后返回</li>
     *   <li>都 miss → 返回 fallbackUsername 的皮肤（也走本地池）或 null</li>
     * </ol>不联网。
     */
    @Nullable
    public Path loadSkinSync(String username) {
        // A null or blank name goes straight to the fallback skin and may return null.
        if (username == null || username.isBlank()) return loadFallbackSkin();
        // Cache files use the sanitized name, but the local source below is looked up by the raw
        // name. So a user file "a.b.png" is copied to cache as "a_b.png".
        String sanitized = sanitize(username);
        Path cachePath = cacheDir.resolve(sanitized + ".png");
        // 1) cacheDir 命中（用户曾加载此皮肤 / 上次会话留下的拷贝）
        if (Files.exists(cachePath) && safeFileSize(cachePath) > 100
                && !localSourceChanged(username, cachePath)) {
            // A cache hit is at least 101 bytes and no older and no different in size than its
            // local source. Files of 100 bytes or fewer are treated as absent.
            cacheIndex.put(sanitized, cachePath);
            downloadStates.put(sanitized, DownloadState.CACHED);
            return cachePath;
        }
        // 2) local_skins_dir 命中（用户放入新图后第一次抽中此名）
        if (localSkinsDir != null && Files.isDirectory(localSkinsDir)) {
            // An exact-name lookup; a name never drawn from the pool can still resolve if a
            // matching file exists.
            Path localSource = localSkinsDir.resolve(username + ".png");
            if (Files.exists(localSource) && safeFileSize(localSource) > 100) {
                try {
                    // REPLACE_EXISTING overwrites a stale or too-small cache copy, which is how
                    // edits to the local PNG reach the cache.
                    Files.copy(localSource, cachePath, StandardCopyOption.REPLACE_EXISTING);
                    cacheIndex.put(sanitized, cachePath);
                    downloadStates.put(sanitized, DownloadState.CACHED);
                    com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.info(
                            "[CustomerSkinLoader] local copy OK user={} src={} dst={}", username, localSource, cachePath);
                    return cachePath;
                } catch (IOException ex) {
                    com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.warn(
                            "[CustomerSkinLoader] local copy FAIL user={} ex={}", username, ex.toString());
                }
            } else {
                com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.debug(
                        "[CustomerSkinLoader] local miss user={} (no {}.png in {})",
                        username, username, localSkinsDir);
            }
        }
        // 3) miss → fallback
        return loadFallbackSkin();
    }

    /** 本地池下异步版等价于 sync（无网络），在后台线程执行。 */
    public CompletableFuture<Path> loadSkinAsync(String username) {
        // Runs on one of the two pool threads; calling this after shutdown makes supplyAsync throw
        // RejectedExecutionException.
        return CompletableFuture.supplyAsync(() -> loadSkinSync(username), asyncExecutor);
    }

    @Nullable
    private Path loadFallbackSkin() {
        // Same two-step lookup as loadSkinSync, but for the configured fallback name, and a failed
        // copy here is not retried.
        Path fbPath = cacheDir.resolve(sanitize(fallbackUsername) + ".png");
        if (Files.exists(fbPath) && safeFileSize(fbPath) > 100 && !localSourceChanged(fallbackUsername, fbPath)) return fbPath;
        if (localSkinsDir != null && Files.isDirectory(localSkinsDir)) {
            Path localFb = localSkinsDir.resolve(fallbackUsername + ".png");
            if (Files.exists(localFb) && safeFileSize(localFb) > 100) {
                try {
                    Files.copy(localFb, fbPath, StandardCopyOption.REPLACE_EXISTING);
                    cacheIndex.put(sanitize(fallbackUsername), fbPath);
                    downloadStates.put(sanitize(fallbackUsername), DownloadState.CACHED);
                    return fbPath;
                } catch (IOException ex) {
                    com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.warn(
                            "[CustomerSkinLoader] fallback local copy FAIL: {}", ex.toString());
                }
            }
        }
        // Returns null when the fallback name has no usable cached or local PNG, so callers of
        // loadSkinSync must handle null.
        return null;
    }

    public static String sanitize(String username) {
        // Null and empty both map to "", which the loaders never pass here because of their own
        // blank checks.
        if (username == null || username.isEmpty()) return "";
        // Each character outside letters, digits, underscore and hyphen becomes an underscore, so
        // "a.b" and "a b" both map to "a_b" and share one cache file.
        return username.replaceAll("[^A-Za-z0-9_-]", "_");
    }

    /** Identifier 路径必须小写：先 sanitize 再转小写；仍非法时记录并返回 null。 */
    public static Identifier skinResourceLocation(String username) {
        // Returns null for blank names, and for names that are still not valid after this
        // conversion.
        if (username == null || username.isBlank()) return null;
        try {
            // Lowercased with the root locale, so the result does not depend on the system
            // language. "Mr.Bread" becomes textures/customer_skin/mr_bread under the bakeriessim
            // namespace.
            return Identifier.fromNamespaceAndPath(
                    "bakeriessim",
                    "textures/customer_skin/" + sanitize(username).toLowerCase(java.util.Locale.ROOT));
        } catch (IdentifierException ex) {
            DevLogger.warn("[CustomerSkinLoader] invalid skin id '" + username + "': " + ex.getMessage());
            return null;
        }
    }

    /** 本地源目录中的同名 PNG 比缓存更新或大小不同 → true。 */
    private boolean localSourceChanged(String username, Path cachePath) {
        // With no local folder, or with a source that is missing or 100 bytes or fewer, the cache
        // copy is kept as it is.
        if (localSkinsDir == null) return false;
        Path src = localSkinsDir.resolve(username + ".png");
        if (!Files.exists(src) || safeFileSize(src) <= 100) return false;
        try {
            // Stale if the sizes differ or the source is strictly newer. safeFileSize returns -1
            // for an unreadable file, which also counts as a size difference.
            return safeFileSize(src) != safeFileSize(cachePath)
                    || Files.getLastModifiedTime(src).compareTo(Files.getLastModifiedTime(cachePath)) > 0;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * The -1 result lets callers compare against 100 without handling exceptions.
     */
    private static long safeFileSize(Path path) {
        try {
            return Files.size(path);
        } catch (IOException ex) {
            return -1;
        }
    }

    /**
     * Deletes the oldest cached PNGs until the total falls below cacheMaxSizeBytes. It is
     * package-private and not called from the shown lookup paths.
     */
    void evictIfFull() throws IOException {
        if (!Files.isDirectory(cacheDir)) return;
        long totalSize;
        try (Stream<Path> stream = Files.list(cacheDir)) {
            totalSize = stream.filter(file -> file.toString().endsWith(".png"))
                    .mapToLong(file -> {
                        try {
                            return Files.size(file);
                        } catch (IOException ex) {
                            return 0;
                        }
                    })
                    .sum();
        }
        // A total exactly equal to the limit still triggers eviction, because only a strictly
        // smaller total returns early.
        if (totalSize < cacheMaxSizeBytes) return;
        // 淘汰最早修改的文件
        List<Path> files;
        // Sorted by modification time, oldest first; files whose time can't be read compare as
        // equal.
        try (Stream<Path> stream = Files.list(cacheDir)) {
            files = stream.filter(file -> file.toString().endsWith(".png"))
                    .sorted((first, second) -> {
                        try {
                            return Files.getLastModifiedTime(first).compareTo(Files.getLastModifiedTime(second));
                        } catch (IOException ex) {
                            return 0;
                        }
                    })
                    .toList();
        }
        // With a 200 MiB limit and 205 MiB cached, deleting a 3 MiB oldest file leaves 202 MiB, so
        // the loop keeps going until the total is under 200.
        for (Path p : files) {
            if (totalSize < cacheMaxSizeBytes) break;
            long size = Files.size(p);
            Files.deleteIfExists(p);
            totalSize -= size;
            // Drops every index entry pointing at the deleted file, so later lookups don't report
            // a path that no longer exists.
            cacheIndex.entrySet().removeIf(e -> e.getValue().equals(p));
        }
    }

    public int poolSize() { return skinPool.size(); }
    public Path cacheDir() { return cacheDir; }
    public long cacheMaxSizeBytes() { return cacheMaxSizeBytes; }
    public String fallbackUsername() { return fallbackUsername; }
    public boolean loadedFromConfig() { return loadedFromConfig; }
    public int cacheIndexSize() { return cacheIndex.size(); }

    /**
     * Config file path under the NeoForge config folder; loadDefault reads from it.
     */
    public static Path configPath() {
        return net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get()
                .resolve(CONFIG_SUBDIR).resolve(CONFIG_FILE);
    }

    /** 以给定根目录代替 FMLPaths 配置目录的 config 路径 */
    public static Path configPathDefault(Path rootDir) {
        // Same layout as configPath but under a given root, which lets callers work without the
        // NeoForge path.
        return rootDir.resolve(CONFIG_SUBDIR).resolve(CONFIG_FILE);
    }

    /**
     * Stops accepting async jobs and waits up to 10 seconds for running ones, then interrupts
     * whatever is left.
     */
    public void shutdown() {
        asyncExecutor.shutdown();
        try {
            if (!asyncExecutor.awaitTermination(10, TimeUnit.SECONDS)) {
                asyncExecutor.shutdownNow();
            }
        } catch (InterruptedException ex) {
            asyncExecutor.shutdownNow();
            // Restores the interrupt flag so that the caller still sees the interruption after the
            // forced stop.
            Thread.currentThread().interrupt();
        }
    }
}
