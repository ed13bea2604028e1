/*
 * Loads per-item shop price overrides from a JSON file in the config directory and answers price
 * lookups against them. loadFromDisk writes a template if the file is absent, then keeps each
 * numeric, non-negative entry whose key is not a "//" note. It swaps the result into a volatile
 * unmodifiable map, which priceOf and snapshot read without locking. Until a load succeeds, the
 * map is empty and every lookup returns the caller's fallback.
 */
package com.pribevik.bakeries_sim.shop.custom;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.pribevik.bakeries_sim.BakeriesSimulation;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

/**
 * 烘焙坊商城商品价格覆盖 — config/bakeries_sim/shop_prices.json.
 *
 * 结构: { "bakeries_sim:red_lantern": 500, "baking_insight": 100, ... }
 * 数字为 RMB, 缺失项使用调用方传入的默认价格.
 *
 * 首次启动若不存在则自动生成模板 (常规商城 + 装饰商城默认商品全列出).
 */
public final class ShopPriceOverrides {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final String FILE_NAME = "shop_prices.json";

    /** 当前生效的覆盖映射 (key=系统内部 id, value=最终价格). immutable. */
    private static volatile Map<String, Long> OVERRIDES = Collections.emptyMap();

    private ShopPriceOverrides() {}

    public static Path configPath() {
        return FMLPaths.CONFIGDIR.get().resolve("bakeries_sim").resolve(FILE_NAME);
    }

    /**
     * 读取配置文件 → 更新 OVERRIDES. 若文件不存在先写模板.
     *
     * @return 加载的覆盖条数, 读取失败返回 -1 (OVERRIDES 置为空, 调用方走默认价)
     */
    public static int loadFromDisk() {
        Path path = configPath();
        try {
            // On first run this creates the config folder and writes the template, so the read
            // below finds a file and the template prices take effect at once.
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                Files.writeString(path, generateTemplate(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
                BakeriesSimulation.LOGGER.info("[ShopPrice] 首次启动, 生成模板 {}", path);
            }
            String json = Files.readString(path);
            // An empty file parses to null, which leaves the override map empty instead of raising
            // an error.
            JsonObject obj = GSON.fromJson(json, JsonObject.class);
            Map<String, Long> parsed = new HashMap<>();
            if (obj != null) {
                for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                    String k = e.getKey();
                    // 跳过注释行 (// 开头的 key) 和空白 key
                    if (k == null || k.startsWith("//") || k.isBlank()) continue;
                    JsonElement v = e.getValue();
                    // Only JSON numbers count, so a quoted "500" or any nested value is skipped.
                    if (v == null || !v.isJsonPrimitive() || !v.getAsJsonPrimitive().isNumber()) continue;
                    long price = v.getAsLong();
                    // Negative prices are dropped. Zero is kept, so priceOf then returns 0 rather
                    // than the fallback.
                    if (price < 0) continue;
                    parsed.put(k, price);
                }
            }
            // The field is replaced in a single write, so a concurrent priceOf sees either the old
            // map or the new one, never a half-filled map.
            OVERRIDES = Collections.unmodifiableMap(parsed);
            BakeriesSimulation.LOGGER.info("[ShopPrice] 加载 {} 条价格覆盖 from {}", parsed.size(), path);
            return parsed.size();
        } catch (IOException | JsonSyntaxException e) {
            BakeriesSimulation.LOGGER.error("[ShopPrice] 读取失败, 走默认价. {}", path, e);
            // A failed reload also discards overrides loaded earlier, so every price uses its
            // fallback until a later load succeeds.
            OVERRIDES = Collections.emptyMap();
            return -1;
        }
    }

    /**
     * 查询某条商品的最终价格.
     *
     * @param key      系统内部 id ("bakeries_sim:xxx" / "baking_insight" 等)
     * @param fallback 配置未覆盖时返回的默认价
     */
    public static long priceOf(String key, long fallback) {
        Long p = OVERRIDES.get(key);
        // Example: with {"baking_insight": 80} loaded, priceOf("baking_insight", 100) returns 80,
        // and priceOf("stat_potion_small", 500) returns 500.
        return p != null ? p : fallback;
    }

    /** 暴露当前覆盖快照. */
    public static Map<String, Long> snapshot() {
        // Returns the map held at call time; a later reload swaps the field but leaves this
        // returned map unchanged.
        return OVERRIDES;
    }

    /** 内置模板. 以 // 开头的 key 作为说明行, 加载时跳过. */
    private static String generateTemplate() {
        // The last entry has no trailing comma, so the text stays valid JSON for the parser above.
        // These numbers only seed the file and are not the fallbacks that callers pass.
        return "{\n"
            + "  \"// 提示\": \"此文件用于自定义烘焙坊商城的商品价格.\",\n"
            + "  \"// 用法\": \"改数字即可, 保存后 /bakeries reload prices 或重启生效. 不改的商品走默认价.\",\n"
            + "  \"// 常规商城\": \"以下为常规商城默认价 (RMB):\",\n"
            + "  \"baking_insight\": 100,\n"
            + "  \"stat_potion_small\": 500,\n"
            + "  \"stat_potion_large\": 1000,\n"
            + "  \"skill_box_novice\": 100,\n"
            + "  \"skill_box_advanced\": 500,\n"
            + "  \"skill_box_ultimate\": 5000,\n"
            + "  \"challenge_ticket_novice\": 100,\n"
            + "  \"challenge_ticket_intermediate\": 500,\n"
            + "  \"challenge_ticket_advanced\": 2000,\n"
            + "  \"challenge_ticket_master\": 5000,\n"
            + "  \"// 装饰商城\": \"以下为装饰商城默认价 (RMB):\",\n"
            + "  \"bakeries_sim:red_lantern\": 500\n"
            + "}\n";
    }
}
