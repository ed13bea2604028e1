/*
 * Registers and implements the /bakeries shop command tree for a server-side custom shop. register
 * binds each literal to a private handler. Each handler reads the command source, calls
 * ShopCustomConfig, the two registries, the stock data or the static purchase methods, then
 * replies with chat components; its return value is the command result. export_hand and add_hand
 * both read the main-hand item and its component patch: the first only prints a JSON snippet,
 * while the second writes the entry to the config file and reloads it. The list commands print
 * clickable lines that run the matching buy command with each entry's key.
 */
package com.pribevik.bakeries_sim.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.network.BuyShopCustomItemPacket;
import com.pribevik.bakeries_sim.network.BuyShopDecorationItemPacket;
import com.pribevik.bakeries_sim.network.ShopCustomListPacket;
import com.pribevik.bakeries_sim.shop.custom.ShopCustomConfig;
import com.pribevik.bakeries_sim.shop.custom.ShopCustomEntry;
import com.pribevik.bakeries_sim.shop.custom.ShopCustomRegistry;
import com.pribevik.bakeries_sim.shop.custom.ShopCustomStockData;
import com.pribevik.bakeries_sim.shop.custom.ShopDecorationRegistry;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * 特供商城相关命令（{@code /bakeries shop ...}）。整棵命令树需要 LEVEL_GAMEMASTERS 权限。
 *
 * <p>子命令：
 * <ul>
 *   <li>{@code /bakeries shop reload} — 重载 {@code shop_custom_items.json}</li>
 *   <li>{@code /bakeries shop export_hand} — 导出主手物品的特殊 components 为 JSON 片段（含 components 时报含 components 字段，便于复制粘贴到 json）</li>
 *   <li>{@code /bakeries shop add_hand <price> [<stock>]} — 直接把主手物品（连同其组件）追加到 {@code shop_custom_items.json}</li>
 *   <li>{@code /bakeries shop list} — 列出当前已加载条目 + 剩余库存</li>
 *   <li>{@code /bakeries shop buy <key>} — 服务端模拟购买（点击商品条目使用）</li>
 *   <li>{@code /bakeries shop decolist} — 列出装饰商品项</li>
 *   <li>{@code /bakeries shop buydeco <key>} — 服务端模拟购买装饰</li>
 *   <li>{@code /bakeries shop send} — 立即推送商城快照到当前玩家客户端</li>
 * </ul>
 */
public final class BakeriesShopCustomCommands {

    /**
     * Every member is static, so instances are never needed.
     */
    private BakeriesShopCustomCommands() {}

    /**
     * Brigadier checks a node's requires predicate before its children are reached, so the check
     * on the root already gates every subcommand; reload, export_hand and add_hand carry the same
     * predicate again.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // price and stock parse with a minimum of 0, so Brigadier rejects negative numbers before
        // any handler runs. add_hand without a stock argument calls addHand with 0. buy and
        // buydeco take a greedy string, so the key is the whole rest of the line, spaces included.
        var root = Commands.literal("bakeries")
                .requires(src -> Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(src))
                .then(Commands.literal("shop")
                        .then(Commands.literal("reload")
                                .requires(src -> Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(src))
                                .executes(BakeriesShopCustomCommands::reload))
                        .then(Commands.literal("export_hand")
                                .requires(src -> Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(src))
                                .executes(BakeriesShopCustomCommands::exportHand))
                        .then(Commands.literal("add_hand")
                                .requires(src -> Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(src))
                                .then(Commands.argument("price", IntegerArgumentType.integer(0))
                                        .executes(ctx -> addHand(ctx, 0))
                                        .then(Commands.argument("stock", IntegerArgumentType.integer(0))
                                                .executes(ctx -> addHand(ctx, IntegerArgumentType.getInteger(ctx, "stock"))))))
                        .then(Commands.literal("list")
                                .executes(BakeriesShopCustomCommands::listCustom))
                        .then(Commands.literal("buy")
                                .then(Commands.argument("key", StringArgumentType.greedyString())
                                        .executes(BakeriesShopCustomCommands::buyCustom)))
                        .then(Commands.literal("decolist")
                                .executes(BakeriesShopCustomCommands::listDeco))
                        .then(Commands.literal("buydeco")
                                .then(Commands.argument("key", StringArgumentType.greedyString())
                                        .executes(BakeriesShopCustomCommands::buyDeco)))
                        .then(Commands.literal("send")
                                .executes(BakeriesShopCustomCommands::sendSnapshot)));
        dispatcher.register(root);
    }

    // ─── 子命令实现 ───

    private static int reload(CommandContext<CommandSourceStack> ctx) {
        var r = ShopCustomConfig.loadFromDisk(ctx.getSource().registryAccess());
        // A non-null errorMessage aborts with result 0; otherwise success and failed are the
        // accepted and rejected entry counts.
        if (r.errorMessage() != null) {
            ctx.getSource().sendFailure(Component.literal("§c[商城] reload 失败: " + r.errorMessage()));
            return 0;
        }
        // The true flag also broadcasts to other operators. Example: 7 accepted and 2 rejected
        // prints 7 plus a grey note about 2 invalid entries; with 0 rejected the note is left out.
        // The command result is the accepted count.
        ctx.getSource().sendSuccess(() -> Component.literal(
                "§a[商城] 重载完成: §f" + r.success() + " §a条特供商品生效"
                        + (r.failed() > 0 ? "§8, §c" + r.failed() + " §8条无效(详情看日志)" : "")), true);
        return r.success();
    }

    private static int exportHand(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // getPlayerOrException throws CommandSyntaxException when no player runs the command, such
        // as from the console, and Brigadier reports it as an error.
        var p = ctx.getSource().getPlayerOrException();
        ItemStack stack = p.getItemInHand(InteractionHand.MAIN_HAND);
        if (stack.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("§c手上没物品"));
            return 0;
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The patch holds only components that differ from the item's defaults, so a plain item
        // gives an empty patch and no components field.
        DataComponentPatch patch = stack.getComponentsPatch();

        // 手拼 JSON 片段（方便玩家直接复制粘贴到 shop_custom_items.json）。
        StringBuilder sb = new StringBuilder();
        sb.append("    {\n");
        sb.append("      \"id\": \"").append(id).append("\",\n");
        // price is a 0 placeholder for the admin to fill in; the trailing comma assumes a
        // components field follows.
        sb.append("      \"price\": 0,\n");
        if (!patch.isEmpty()) {
            // Registry-aware NBT ops are used so that components referring to registry entries can
            // be encoded.
            RegistryOps<Tag> ops = p.registryAccess().createSerializationContext(NbtOps.INSTANCE);
            Tag t;
            try {
                // getOrThrow turns a codec error into an IllegalStateException, which is caught so
                // the player sees the codec message and gets result 0.
                t = DataComponentPatch.CODEC.encodeStart(ops, patch)
                        .getOrThrow(m -> new IllegalStateException("components encode: " + m));
            } catch (Exception e) {
                ctx.getSource().sendFailure(Component.literal("§c[商城] 序列化失败: " + e.getMessage()));
                return 0;
            }
            // An NBT tag's toString gives SNBT text, which goes into the JSON as one escaped
            // string value, not as a nested JSON object.
            String snbt = t.toString();
            sb.append("      \"components\": ").append(quoteJsonString(snbt)).append("\n");
        } else {
            // 删除末尾逗号的简单处理：若没 components，去掉刚才 append 的 ",\n"。
            sb.setLength(sb.length() - 2);
            sb.append('\n');
        }
        sb.append("    }");
        String snippet = sb.toString();
        // The snippet is shown as text and also carries a copy-to-clipboard click event; false
        // keeps it out of the operator broadcast.
        ctx.getSource().sendSuccess(() -> Component.literal(
                "§a[商城] 已生成 JSON 片段 (复制到 shop_custom_items.json, 填 price 后 /bakeries shop reload):\n§f")
                .append(Component.literal(snippet).setStyle(Style.EMPTY
                        .withClickEvent(new ClickEvent.CopyToClipboard(snippet)))), false);

        BakeriesSimulation.LOGGER.info("[ShopCustom] export_hand by {}: {}", p.getName().getString(), id);
        return 1;
    }

    private static int addHand(CommandContext<CommandSourceStack> ctx, int stock) throws CommandSyntaxException {
        var p = ctx.getSource().getPlayerOrException();
        // price is read from the context here, while stock arrives as a parameter because it is an
        // optional node.
        int price = IntegerArgumentType.getInteger(ctx, "price");
        ItemStack stack = p.getItemInHand(InteractionHand.MAIN_HAND);
        if (stack.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("§c手上没物品"));
            return 0;
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        DataComponentPatch patch = stack.getComponentsPatch();

        // The entry takes the held item and its full component patch; the stack's count is not
        // passed.
        ShopCustomEntry entry = new ShopCustomEntry(id.toString(),
                stack.getItem(), price, stock, null, patch);
        // Any exception while writing aborts before the reload, with result 0.
        try {
            RegistryOps<Tag> ops = p.registryAccess().createSerializationContext(NbtOps.INSTANCE);
            ShopCustomConfig.appendEntry(entry, ops);
        } catch (Exception e) {
            ctx.getSource().sendFailure(Component.literal("§c[商城] 写文件失败: " + e.getMessage()));
            return 0;
        }
        // 重载生效
        var r = ShopCustomConfig.loadFromDisk(p.registryAccess());
        // The reload above makes the new entry live. A stock above 0 is shown as a limit and 0 as
        // unlimited; the total is the success count from that reload.
        ctx.getSource().sendSuccess(() -> Component.literal(
                "§a[商城] 已追加 §f" + id + " §aprice=§f" + price
                        + (stock > 0 ? " §astock=§f" + stock : " §a无限购")
                        + "§8, 共 §f" + r.success() + " §8条生效"), true);
        BakeriesSimulation.LOGGER.info("[ShopCustom] add_hand by {}: {} price={} stock={}",
                p.getName().getString(), id, price, stock);
        return 1;
    }

    private static int listCustom(CommandContext<CommandSourceStack> ctx) {
        var snap = ShopCustomRegistry.current();
        if (snap.entries().isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.literal(
                    "§e[商城] 特供商品列表为空"), false);
            return 0;
        }
        // Stock data is read from the player's ServerLevel; from the console it stays null, and
        // limited entries then show ? as remaining.
        ShopCustomStockData stock = null;
        if (ctx.getSource().getPlayer() != null
                && ctx.getSource().getPlayer().level() instanceof ServerLevel sl) {
            stock = ShopCustomStockData.get(sl);
        }
        ctx.getSource().sendSuccess(() -> Component.literal(
                "§6=== 特供商品 (" + snap.entries().size() + " 条) ==="), false);
        int idx = 0;
        for (ShopCustomEntry e : snap.entries()) {
            idx++;
            // Unlimited entries never query stock data.
            String rem = e.isUnlimited()
                    ? "§a无限"
                    : (stock == null ? "?" : "§f" + stock.remaining(e));
            Component dnComp = e.displayName() != null
                    ? Component.literal(e.displayName())
                    : Component.translatable(e.item().getDescriptionId());
            // Clicking [买] runs this command, so a click and a typed buy command follow the same
            // path.
            String buyCmd = "/bakeries shop buy " + e.key();
            // The message lambda can capture only effectively final locals, and idx changes on
            // each pass, so a fresh copy is made.
            final int idxFinal = idx;
            ctx.getSource().sendSuccess(() -> Component.literal("§7#" + idxFinal + " §f")
                    .append(dnComp)
                    .append(Component.literal(" §7(§f¥" + e.price() + "§7, 剩 " + rem + "§7)"))
                    .append(Component.literal(" §b[买]").setStyle(Style.EMPTY
                            .withClickEvent(new ClickEvent.RunCommand(buyCmd)))), false);
        }
        // Result is the number of listed entries; the empty case above returns 0.
        return snap.entries().size();
    }

    private static int buyCustom(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        var p = ctx.getSource().getPlayerOrException();
        // Returns 0 without any message when the player's level is not a ServerLevel.
        if (!(p.level() instanceof ServerLevel sl)) return 0;
        String key = StringArgumentType.getString(ctx, "key");
        // The boolean from purchase becomes result 1 or 0; any messages to the player come from
        // inside purchase.
        return BuyShopCustomItemPacket.purchase(p, sl, key) ? 1 : 0;
    }

    private static int listDeco(CommandContext<CommandSourceStack> ctx) {
        // Decoration entries have no stock column because no stock data is read here.
        List<ShopCustomEntry> entries = ShopDecorationRegistry.entries();
        if (entries.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.literal(
                    "§e[装饰商品] 列表为空"), false);
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.literal(
                "§6=== 装饰商品 (" + entries.size() + " 条) ==="), false);
        int idx = 0;
        for (ShopCustomEntry e : entries) {
            idx++;
            Component dnComp = e.displayName() != null
                    ? Component.literal(e.displayName())
                    : Component.translatable(e.item().getDescriptionId());
            String buyCmd = "/bakeries shop buydeco " + e.key();
            final int idxFinal = idx;
            ctx.getSource().sendSuccess(() -> Component.literal("§7#" + idxFinal + " §f")
                    .append(dnComp)
                    .append(Component.literal(" §7(§f¥" + e.price() + "§7)"))
                    .append(Component.literal(" §b[买]").setStyle(Style.EMPTY
                            .withClickEvent(new ClickEvent.RunCommand(buyCmd)))), false);
        }
        return entries.size();
    }

    private static int buyDeco(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        var p = ctx.getSource().getPlayerOrException();
        // Same as buyCustom, but routed to the decoration purchase method.
        if (!(p.level() instanceof ServerLevel sl)) return 0;
        String key = StringArgumentType.getString(ctx, "key");
        return BuyShopDecorationItemPacket.purchase(p, sl, key) ? 1 : 0;
    }

    private static int sendSnapshot(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        var p = ctx.getSource().getPlayerOrException();
        // Only the player who ran the command receives the snapshot.
        ShopCustomListPacket.sendTo(p);
        ctx.getSource().sendSuccess(() -> Component.literal(
                "§a[商城] 快照已推送到客户端"), false);
        return 1;
    }

    /** JSON 字符串转义（只处理引号、反斜杠和换行、回车、制表符）。 */
    private static String quoteJsonString(String s) {
        // Example: the SNBT {a:"b"} becomes "{a:\"b\"}", with the outer quotes added here and at
        // the end.
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"'  -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default   -> sb.append(c);
            }
        }
        sb.append('"');
        return sb.toString();
    }
}
