/*
 * Keeps a JSON file of custom shop items in the config directory, turns it into ShopCustomEntry
 * values installed through ShopCustomRegistry.replace, and appends new entries back to it.
 * loadFromDisk writes a template if the file is absent, reads the file, and picks NBT ops, which
 * are registry-aware when a provider is given. It passes the text to parseAndInstall, which
 * abandons the load, leaving the registry as it was, only when the JSON or its items array is
 * unusable. Otherwise parseEntry validates each element; failures are collected as messages and
 * the valid entries replace the registry snapshot. appendEntry runs the reverse path, serializing
 * one entry through entryToJson into the existing file.
 */
package com.pribevik.bakeries_sim.shop.custom;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mojang.serialization.DynamicOps;
import com.pribevik.bakeries_sim.BakeriesSimulation;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.neoforged.fml.loading.FMLPaths;

/**
 * 自定义商店配置文件管理器。
 *
 * <p>职责:</p>
 * <ul>
 *   <li>首次启动时在配置目录 {@code bakeries_sim/shop_custom_items.json} 输出含注释的中文模板</li>
 *   <li>读取 JSON, 校验每条记录, 解析为 {@link ShopCustomEntry}</li>
 *   <li>错误条目跳过并记录到 WARN 日志, 不阻塞其他条目</li>
 *   <li>JSON 语法错 → 记 ERROR 日志, 沿用上次快照</li>
 *   <li>对外提供 {@link #appendEntry(ShopCustomEntry, DynamicOps)}, 以文件当前内容为 base 追加一条后回写文件</li>
 * </ul>
 *
 * <p>热重载入口: 调用 {@link #loadFromDisk()} 会自动写入
 * {@link ShopCustomRegistry#replace(ShopCustomRegistry.Snapshot)}.</p>
 */
public final class ShopCustomConfig {

    /** 物品 ID 合法性规则: {@code namespace:path} */
    private static final Pattern ID_PATTERN = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_/.-]+");

    /**
     * Pretty printing keeps the rewritten file readable by hand, and disabled HTML escaping keeps
     * characters such as '<', '=' and quotes in SNBT component strings unescaped.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    private static final String FILE_NAME = "shop_custom_items.json";

    private ShopCustomConfig() {}

    /**
     * Resolved from the FML config directory on every call, so loading and appending always target
     * the same file.
     */
    public static Path configPath() {
        return FMLPaths.CONFIGDIR.get().resolve("bakeries_sim").resolve(FILE_NAME);
    }

    /** {@code regAccess} 可为 null: 为 null 时使用静态 {@link NbtOps#INSTANCE}. */
    public static LoadResult loadFromDisk(@Nullable HolderLookup.Provider regAccess) {
        Path path = configPath();
        try {
            // The template is written only when the file is missing and is then read back like any
            // user file, so a first run installs the template items; an existing file is never
            // overwritten here.
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                Files.writeString(path, generateTemplate(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
                BakeriesSimulation.LOGGER.info("[ShopCustom] 首次启动, 生成模板 {}", path);
            }
            String content = Files.readString(path);
            // A provider wraps NbtOps in a registry-aware context so component values that
            // reference registry entries can be decoded; without one, plain NbtOps is used.
            DynamicOps<Tag> ops = regAccess != null
                    ? regAccess.createSerializationContext(NbtOps.INSTANCE)
                    : NbtOps.INSTANCE;
            return parseAndInstall(content, ops);
        } catch (IOException e) {
            BakeriesSimulation.LOGGER.error("[ShopCustom] 读文件失败: {}", path, e);
            return LoadResult.error("读文件失败: " + e.getMessage());
        }
    }

    /** 无注册表上下文的重载入口. */
    public static LoadResult loadFromDisk() {
        return loadFromDisk(null);
    }

    /**
     * 解析 JSON 结构; 逐条校验, 错的跳过. 根节点有效时, 无论是否部分成功, 结束时都写注册表.
     */
    public static LoadResult parseAndInstall(String jsonContent, DynamicOps<Tag> ops) {
        JsonObject root;
        try {
            // Gson returns null for empty or whitespace-only text, which the null check below
            // turns into an error.
            root = GSON.fromJson(jsonContent, JsonObject.class);
        } catch (JsonSyntaxException e) {
            BakeriesSimulation.LOGGER.error("[ShopCustom] JSON 语法错, 沿用旧快照: {}", e.getMessage());
            return LoadResult.error("JSON 语法错: " + e.getMessage());
        }
        // Both early returns happen before replace, so the previous snapshot stays active; past
        // this point the registry is always replaced.
        if (root == null || !root.has("items") || !root.get("items").isJsonArray()) {
            BakeriesSimulation.LOGGER.error("[ShopCustom] 根节点缺 items 数组, 沿用旧快照");
            return LoadResult.error("根节点缺 items 数组");
        }
        JsonArray items = root.getAsJsonArray("items");
        List<ShopCustomEntry> valid = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        // Entries are numbered from 1 in the messages, so the third element is reported as number
        // 3.
        for (int i = 0; i < items.size(); i++) {
            JsonElement el = items.get(i);
            if (!el.isJsonObject()) {
                failures.add("第 " + (i + 1) + " 条不是对象");
                continue;
            }
            try {
                var entry = parseEntry(el.getAsJsonObject(), i + 1, ops);
                valid.add(entry);
            } catch (ParseFail pf) {
                failures.add(pf.getMessage());
            }
        }
        // If every entry fails, an empty snapshot is installed and the previous items are cleared;
        // duplicate ids are not merged here.
        ShopCustomRegistry.replace(ShopCustomRegistry.Snapshot.of(valid));
        for (String f : failures) BakeriesSimulation.LOGGER.warn("[ShopCustom] {}", f);
        BakeriesSimulation.LOGGER.info("[ShopCustom] 加载完成: 有效 {} 条, 失败 {} 条", valid.size(), failures.size());
        // A null errorMessage marks a completed load even when failed is above zero.
        return new LoadResult(valid.size(), failures.size(), failures, null);
    }

    private static ShopCustomEntry parseEntry(JsonObject obj, int lineNo, DynamicOps<Tag> ops) throws ParseFail {
        // Checks run in order: id, id pattern, Identifier.parse, registry lookup, price, then the
        // optional fields; the first failure throws and drops only this entry.
        if (!obj.has("id") || !obj.get("id").isJsonPrimitive()) {
            throw new ParseFail("第 " + lineNo + " 条缺 id");
        }
        String idStr = obj.get("id").getAsString();
        // The pattern requires an explicit namespace, so a bare "dirt" is rejected before
        // Identifier.parse could default it.
        if (!ID_PATTERN.matcher(idStr).matches()) {
            throw new ParseFail("第 " + lineNo + " 条 id 格式非法: " + idStr);
        }
        Identifier rl;
        try {
            rl = Identifier.parse(idStr);
        } catch (Exception ex) {
            throw new ParseFail("第 " + lineNo + " 条 id parse 失败: " + idStr);
        }
        // Unknown ids yield an empty Optional, so an item from an absent mod fails only its own
        // entry.
        Item item = BuiltInRegistries.ITEM.getOptional(rl)
                .orElseThrow(() -> new ParseFail("第 " + lineNo + " 条物品不存在 (mod 未装/id 拼错): " + idStr));

        if (!obj.has("price") || !obj.get("price").isJsonPrimitive()) {
            throw new ParseFail("第 " + lineNo + " 条缺 price");
        }
        int price;
        try {
            // A non-numeric string primitive throws NumberFormatException, which becomes a
            // per-entry failure.
            price = obj.get("price").getAsInt();
        } catch (NumberFormatException ex) {
            throw new ParseFail("第 " + lineNo + " 条 price 不是整数");
        }
        if (price < 0) throw new ParseFail("第 " + lineNo + " 条 price 必须 >= 0");

        // An absent or non-primitive stock stays 0, which means unlimited; negative values clamp
        // to 0 instead of failing as a negative price does.
        int stock = 0;
        if (obj.has("stock") && obj.get("stock").isJsonPrimitive()) {
            try {
                stock = Math.max(0, obj.get("stock").getAsInt());
            } catch (NumberFormatException ex) {
                throw new ParseFail("第 " + lineNo + " 条 stock 不是整数");
            }
        }
        String displayName = null;
        if (obj.has("display_name") && obj.get("display_name").isJsonPrimitive()) {
            displayName = obj.get("display_name").getAsString();
        }
        DataComponentPatch patch = DataComponentPatch.EMPTY;
        // Components must be a JSON string holding SNBT; a JSON object here is ignored and the
        // patch stays EMPTY.
        if (obj.has("components") && obj.get("components").isJsonPrimitive()) {
            String nbtStr = obj.get("components").getAsString();
            try {
                // SNBT text is parsed with plain NbtOps and only the codec decode uses the passed
                // ops; parser errors and the ParseFail from getOrThrow are both rewrapped below
                // with the entry number.
                TagParser<Tag> parser = TagParser.create(NbtOps.INSTANCE);
                Tag tag = parser.parseFully(nbtStr);
                patch = DataComponentPatch.CODEC.parse(ops, tag).getOrThrow(msg -> new ParseFail("components decode: " + msg));
            } catch (Exception ex) {
                throw new ParseFail("第 " + lineNo + " 条 components 解析失败: " + ex.getMessage());
            }
        }
        return new ShopCustomEntry(idStr, item, price, stock, displayName, patch);
    }

    /**
     * 将一条条目追加写入文件.
     * <p>做法: 读现有 JSON → 追加一条 → 回写. 若文件不存在, 以空骨架为起点.</p>
     */
    public static void appendEntry(ShopCustomEntry entry, DynamicOps<Tag> ops) throws IOException {
        Path path = configPath();
        Files.createDirectories(path.getParent());
        // A missing file starts from an empty items skeleton rather than the template.
        String existing = Files.exists(path) ? Files.readString(path) : "{\n  \"items\": []\n}";
        JsonObject root;
        try {
            root = GSON.fromJson(existing, JsonObject.class);
        } catch (JsonSyntaxException e) {
            // 文件已损坏 → 从空对象重新开始.
            root = new JsonObject();
        }
        if (root == null) root = new JsonObject();
        // A missing or non-array items is replaced with a new array, while other root keys such as
        // the "//" notes are carried over into the written file.
        JsonArray arr = root.has("items") && root.get("items").isJsonArray()
                ? root.getAsJsonArray("items") : new JsonArray();
        arr.add(entryToJson(entry, ops));
        root.add("items", arr);
        // The registry is not reloaded here; the new entry takes effect only after the next
        // loadFromDisk.
        Files.writeString(path, GSON.toJson(root), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }

    /**
     * Mirrors parseEntry's defaults: stock is written only when positive and components only when
     * non-empty, stored as the tag's string form for TagParser to read back.
     */
    private static JsonObject entryToJson(ShopCustomEntry entry, DynamicOps<Tag> ops) {
        JsonObject o = new JsonObject();
        o.addProperty("id", entry.id());
        o.addProperty("price", entry.price());
        if (entry.stock() > 0) o.addProperty("stock", entry.stock());
        if (entry.displayName() != null) o.addProperty("display_name", entry.displayName());
        if (!entry.componentsPatch().isEmpty()) {
            Tag encoded = DataComponentPatch.CODEC.encodeStart(ops, entry.componentsPatch())
                    .getOrThrow(msg -> new IllegalStateException("components encode: " + msg));
            o.addProperty("components", encoded.toString());
        }
        return o;
    }

    /**
     * 首次启动生成的含注释中文模板. Gson 不支持注释, 所以用 {@code "//"} 前缀的 key
     * 充当注释 — parse 只取 id/price/stock/display_name/components 五个字段, 其他 key 都不读,
     * 天然忽略.
     */
    private static String generateTemplate() {
        // The "//" keys act as notes because parseEntry reads only its named fields; the two
        // sample entries load when both items exist.
        return """
                {
                  "//": "特供商品配置 · Bakeries Simulation",
                  "//1": "字段: id (必填) · price (必填,RMB) · stock (可选,0=无限) · display_name (可选) · components (可选,SNBT数据组件)",
                  "//2": "用 /bakeries shop export_hand 序列化手持物品(带NBT), 复制到此处; 或 /bakeries shop add_hand <price> [stock] 一键追加",
                  "items": [
                    {
                      "id": "minecraft:ancient_debris",
                      "price": 5000,
                      "display_name": "远古残骸"
                    },
                    {
                      "id": "minecraft:netherite_ingot",
                      "price": 8000,
                      "stock": 3
                    }
                  ]
                }
                """;
    }

    /**
     * error() carries zero counts, an empty failure list and a non-null message, which is the only
     * sign the registry was not replaced.
     */
    public record LoadResult(int success, int failed, List<String> failures, @Nullable String errorMessage) {
        public static LoadResult error(String msg) {
            return new LoadResult(0, 0, List.of(), msg);
        }
    }

    /**
     * A checked exception that carries a ready-made per-entry message; it is also produced through
     * orElseThrow and getOrThrow.
     */
    private static final class ParseFail extends Exception {
        ParseFail(String msg) { super(msg); }
    }
}
