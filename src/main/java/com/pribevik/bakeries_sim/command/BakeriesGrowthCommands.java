/*
 * Registers the /bakeries growth debug command tree and implements its four subcommands over shop
 * growth data keyed by a cash register position. info, set and praise first run the pos argument
 * through cashRegisterPos, which rejects any block that is not the cash register computer. They
 * then read or change the ShopGrowthData returned by ShopGrowthService.get. list reads this
 * dimension's ShopGrowthRegistry together with the shops known to FurnitureCounterTicker and
 * FurnitureBonusCache. Each handler returns a number as the command result: total level, upgrade
 * flag or shop count.
 */
package com.pribevik.bakeries_sim.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.compat.BakeriesIds;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.shop.growth.FurnitureBonusCache;
import com.pribevik.bakeries_sim.shop.growth.FurnitureCounterTicker;
import com.pribevik.bakeries_sim.shop.growth.ShopGrowthData;
import com.pribevik.bakeries_sim.shop.growth.ShopGrowthFormula;
import com.pribevik.bakeries_sim.shop.growth.ShopGrowthRegistry;
import com.pribevik.bakeries_sim.shop.growth.ShopGrowthService;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * 店铺成长调试命令（{@code /bakeries growth ...}）。整棵命令树需要 LEVEL_GAMEMASTERS 权限。
 *
 * <p>子命令：
 * <ul>
 *   <li>{@code /bakeries growth info <pos>} — 查看该收银电脑的星级 / 等级 / 好评与各项上限、家具加成</li>
 *   <li>{@code /bakeries growth set <pos> <star> <level>} — 强制设置星级与等级（跳过好评）</li>
 *   <li>{@code /bakeries growth praise <pos> <amount>} — 加好评值（走正常升级播报，播报给执行者）</li>
 *   <li>{@code /bakeries growth list} — 列出已登记成长数据的店铺与家具扫描中的店铺</li>
 * </ul>
 */
public final class BakeriesGrowthCommands {

    private BakeriesGrowthCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check on the root literal covers every subcommand. Brigadier checks the
        // argument ranges before any handler runs: star from 0 to MAX_STAR, level from 1 to
        // MAX_LEVEL_PER_STAR, and amount at least 1, so set and praise never see values outside
        // these.
        var root = Commands.literal("bakeries")
                .requires(src -> Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(src))
                .then(Commands.literal("growth")
                        .then(Commands.literal("info")
                                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                        .executes(BakeriesGrowthCommands::info)))
                        .then(Commands.literal("set")
                                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                        .then(Commands.argument("star", IntegerArgumentType.integer(0, ShopGrowthFormula.MAX_STAR))
                                                .then(Commands.argument("level", IntegerArgumentType.integer(1, ShopGrowthFormula.MAX_LEVEL_PER_STAR))
                                                        .executes(BakeriesGrowthCommands::set)))))
                        .then(Commands.literal("praise")
                                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                        .then(Commands.argument("amount", LongArgumentType.longArg(1L))
                                                .executes(BakeriesGrowthCommands::praise))))
                        .then(Commands.literal("list")
                                .executes(BakeriesGrowthCommands::list)));
        dispatcher.register(root);
    }

    // ─── 子命令实现 ───

    private static int info(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerLevel level = ctx.getSource().getLevel();
        BlockPos pos = cashRegisterPos(ctx);
        // cashRegisterPos has already sent the failure message, and the result 0 marks the command
        // as having done nothing; set and praise follow the same pattern.
        if (pos == null) return 0;
        ShopGrowthData g = ShopGrowthService.get(level, pos);
        // The bonus is keyed by dimension plus position, so the same coordinates in another
        // dimension count as a different shop.
        int bonus = FurnitureBonusCache.get(new FurnitureBonusCache.ShopKey(level.dimension(), pos));
        // The praise figure is shown against the threshold praiseThresholdForLevel gives for the
        // current level. The false flag keeps the report to the executor alone rather than echoing
        // it to other operators.
        ctx.getSource().sendSuccess(() -> Component.literal(
                "§6[成长] " + pos.toShortString() + " §f" + g.starLevel() + "★ Lv" + g.currentLevel()
                        + " §7(累计 Lv" + g.totalLevel() + ")"
                        + "\n§7好评: §f" + g.praiseValue() + "/" + ShopGrowthFormula.praiseThresholdForLevel(g.currentLevel())
                        + " §7历史: §f" + g.totalPraiseEver()
                        + "\n§7上限: 货架 §f" + ShopGrowthService.rackLimit(level, pos)
                        + " §7茶几 §f" + ShopGrowthService.coffeeTableLimit(level, pos)
                        + " §7沙发 §f" + ShopGrowthService.coffeeChairLimit(level, pos)
                        + " §7容客 §f" + ShopGrowthService.guestCapacity(level, pos)
                        + "\n§7家具加成: §f" + bonus), false);
        // The total level becomes the command result, so /execute store or a command block can
        // read it.
        return g.totalLevel();
    }

    private static int set(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerLevel level = ctx.getSource().getLevel();
        BlockPos pos = cashRegisterPos(ctx);
        if (pos == null) return 0;
        int star = IntegerArgumentType.getInteger(ctx, "star");
        int lv = IntegerArgumentType.getInteger(ctx, "level");
        ShopGrowthData g = ShopGrowthService.get(level, pos);
        // set goes straight to forceSet and never through addPraise, so no upgrade broadcast runs
        // and the praise value is not raised.
        g.forceSet(star, lv);
        BakeriesSimulation.LOGGER.info("[BakeriesSim] [ShopGrowth] forceSet {} -> {}★ Lv{} by {}",
                pos, star, lv, ctx.getSource().getTextName());
        // Unlike info and list, true here echoes the change to other operators and to the server
        // log.
        ctx.getSource().sendSuccess(() -> Component.literal(
                "§a[成长] " + pos.toShortString() + " 已设为 " + star + "★ Lv" + lv
                        + " §7(累计 Lv" + g.totalLevel() + ")"), true);
        return g.totalLevel();
    }

    private static int praise(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerLevel level = ctx.getSource().getLevel();
        // getPlayerOrException fails for sources that are not players, such as the console,
        // because addPraise is handed the player.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        BlockPos pos = cashRegisterPos(ctx);
        if (pos == null) return 0;
        long amount = LongArgumentType.getLong(ctx, "amount");
        boolean changed = ShopGrowthService.addPraise(level, pos, player, amount);
        // The data is fetched again after addPraise, so the message shows the state after any
        // upgrade.
        ShopGrowthData g = ShopGrowthService.get(level, pos);
        ctx.getSource().sendSuccess(() -> Component.literal(
                "§a[成长] +" + amount + " 好评 → " + g.starLevel() + "★ Lv" + g.currentLevel()
                        + " §7好评 " + g.praiseValue() + (changed ? " §6(已升级)" : "")), true);
        // 1 means addPraise reported a change and 0 means it did not, whatever amount was added.
        return changed ? 1 : 0;
    }

    private static int list(CommandContext<CommandSourceStack> ctx) {
        ServerLevel level = ctx.getSource().getLevel();
        // The registry is a data attachment on the executor's level, so the shop section lists
        // only shops in that dimension.
        ShopGrowthRegistry registry = level.getData(ModDataAttachments.SHOP_GROWTH_REGISTRY.get());
        StringBuilder sb = new StringBuilder("§6[成长] 本维度店铺 " + registry.size() + " 家");
        for (BlockPos pos : registry.knownPositions()) {
            ShopGrowthData g = registry.peek(pos);
            sb.append("\n§7- §f").append(pos.toShortString()).append(" §7")
                    .append(g.starLevel()).append("★ Lv").append(g.currentLevel())
                    .append(" 历史好评 ").append(g.totalPraiseEver());
        }
        sb.append("\n§7家具扫描中: §f").append(FurnitureCounterTicker.knownShopCount())
                .append(" §7家, 加成缓存 §f").append(FurnitureBonusCache.size()).append(" §7条");
        for (FurnitureBonusCache.ShopKey key : FurnitureCounterTicker.knownShopsSnapshot()) {
            // Each furniture key carries its own dimension, so every line prints the dimension id
            // next to the position.
            sb.append("\n§7- §f").append(key.dim().identifier()).append(' ')
                    .append(key.cashRegisterPos().toShortString())
                    .append(" §7加成 §f").append(FurnitureBonusCache.get(key));
        }
        String text = sb.toString();
        ctx.getSource().sendSuccess(() -> Component.literal(text), false);
        // The result counts only the growth registry entries, not the furniture keys listed below
        // them.
        return registry.size();
    }

    /** 读取 pos 参数并校验是收银电脑；不是则报错返回 null。 */
    private static BlockPos cashRegisterPos(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // getLoadedBlockPos raises a command error for a position that is not loaded, before the
        // block check is reached.
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
        if (!BakeriesIds.isCashRegisterComputer(ctx.getSource().getLevel().getBlockState(pos).getBlock())) {
            ctx.getSource().sendFailure(Component.literal("§c[成长] 目标位置不是收银电脑 bakeries:cash_register_computer。"));
            return null;
        }
        // immutable() ensures that the position handed to the services and used in cache keys
        // cannot change afterwards.
        return pos.immutable();
    }
}
