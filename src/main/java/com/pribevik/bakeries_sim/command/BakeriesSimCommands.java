/*
 * Registers game-master command trees for spirits, battles, trading and the bakery shop simulation
 * with Brigadier, and implements each command as a private static handler. Each handler reads its
 * parsed arguments and checks the target block, player or UUID. It then calls a shop, branch,
 * license, economy, battle or spirit service and reports through the source's success or failure
 * channel. No persistent state is held here: branch records come from StoreBranchSavedData,
 * permits from BranchLicenseSavedData, rack data from the SHOP_BINDING block-entity attachment,
 * and managers from the owner's STORE_MANAGER attachment. The branch-status handlers share the
 * WHITE and ALERT_BOLD styles and a small set of component builders for their coloured chat lines.
 */
package com.pribevik.bakeries_sim.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.renyigesai.bakeries.common.blocks.bread_rack.GlassBreadRackBlock;
import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.battle.ranking.PowerRankingService;
import com.pribevik.bakeries_sim.battle.service.BattleService;
import com.pribevik.bakeries_sim.challenger.ChallengerDifficulty;
import com.pribevik.bakeries_sim.compat.BakeriesIds;
import com.pribevik.bakeries_sim.config.BakeriesSimConfig;
import com.pribevik.bakeries_sim.customer.CustomerEntity;
import com.pribevik.bakeries_sim.customer.CustomerSpawner;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.economy.EconomyResult;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.item.SpiritSkillBookItem;
import com.pribevik.bakeries_sim.manager.data.ManagerEntry;
import com.pribevik.bakeries_sim.manager.data.StoreManagerData;
import com.pribevik.bakeries_sim.menu.BakeriesCashRegisterMenu;
import com.pribevik.bakeries_sim.menu.BakeriesRackMenu;
import com.pribevik.bakeries_sim.menu.TradeMenu;
import com.pribevik.bakeries_sim.network.BuyBakingInsightPacket;
import com.pribevik.bakeries_sim.network.OpenSpiritSkinShopPacket;
import com.pribevik.bakeries_sim.order.CustomerOrder;
import com.pribevik.bakeries_sim.order.OrderGenerator;
import com.pribevik.bakeries_sim.registry.ModEntityTypes;
import com.pribevik.bakeries_sim.registry.ModItems;
import com.pribevik.bakeries_sim.service.RackTradeService;
import com.pribevik.bakeries_sim.service.TradeResult;
import com.pribevik.bakeries_sim.shop.RackOfferInspector;
import com.pribevik.bakeries_sim.shop.RackPurchaseService;
import com.pribevik.bakeries_sim.shop.ShopAdviceService;
import com.pribevik.bakeries_sim.shop.ShopBindingData;
import com.pribevik.bakeries_sim.shop.ShopBindingService;
import com.pribevik.bakeries_sim.shop.ShopContainerProfiles;
import com.pribevik.bakeries_sim.shop.ShopPopularityService;
import com.pribevik.bakeries_sim.shop.branch.BranchLicenseSavedData;
import com.pribevik.bakeries_sim.shop.branch.BranchLicenseService;
import com.pribevik.bakeries_sim.shop.branch.BranchUnlockGate;
import com.pribevik.bakeries_sim.shop.branch.StoreBranch;
import com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData;
import com.pribevik.bakeries_sim.shop.branch.StoreBranchSummaryService;
import com.pribevik.bakeries_sim.spirit.data.SkillBookMapping;
import com.pribevik.bakeries_sim.spirit.data.SpiritPassive;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkill;
import com.pribevik.bakeries_sim.spirit.data.SpiritStat;
import com.pribevik.bakeries_sim.spirit.data.SpiritType;
import com.pribevik.bakeries_sim.spirit.service.SpiritService;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Static holder for the command wiring with no per-instance state. Handlers return the Brigadier
 * result value, where 0 marks a rejected or unsuccessful run and 1 a completed one.
 */
public final class BakeriesSimCommands {
    // 分店状态指令统一风格：关键数词白色、诊断词红色粗体、零数不显示。
    private static final Style WHITE = Style.EMPTY.applyFormat(ChatFormatting.WHITE);

    /**
     * Private constructor. The class exposes only static members, so an instance would serve no
     * purpose.
     */
    private BakeriesSimCommands() {
    }

    /**
     * Builds four root literals, each gated by Commands.LEVEL_GAMEMASTERS through requires(), so
     * sources below that level neither see nor run any of them. Numeric bounds live in the
     * argument types (rounds 1 to 1000, rack slot 0 to 3, count 1 to 64, quality 0 to 4), so
     * Brigadier rejects out-of-range input before any handler runs and the handlers can rely on
     * those ranges. buildContext is needed only by ItemArgument, which resolves item ids against
     * the server's registries.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext buildContext) {
        // Root /spirit tree. Most subcommands resolve their target through
        // EntityArgument.player(), which matches exactly one online player. open_gui instead acts
        // on the executor. The simple actions (unlock, summon, recall, hide, show, buy_point) all
        // route to spiritAction with a fixed string key. A key added here also needs a matching
        // case in that method's switch, or it falls through to the unknown-action message while
        // still returning 1.
        dispatcher.register(Commands.literal("spirit")
                .requires(source -> Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(source))
                .then(Commands.literal("status")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> spiritStatus(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("unlock")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> spiritAction(context.getSource(), EntityArgument.getPlayer(context, "player"), "unlock"))))
                .then(Commands.literal("summon")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> spiritAction(context.getSource(), EntityArgument.getPlayer(context, "player"), "summon"))))
                .then(Commands.literal("recall")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> spiritAction(context.getSource(), EntityArgument.getPlayer(context, "player"), "recall"))))
                .then(Commands.literal("hide")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> spiritAction(context.getSource(), EntityArgument.getPlayer(context, "player"), "hide"))))
                .then(Commands.literal("show")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> spiritAction(context.getSource(), EntityArgument.getPlayer(context, "player"), "show"))))
                .then(Commands.literal("level")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("level", IntegerArgumentType.integer(1, 100))
                                        .executes(context -> spiritLevel(context.getSource(), EntityArgument.getPlayer(context, "player"), IntegerArgumentType.getInteger(context, "level"))))))
                .then(Commands.literal("levelup")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1, 99))
                                        .executes(context -> spiritLevelUp(context.getSource(), EntityArgument.getPlayer(context, "player"), IntegerArgumentType.getInteger(context, "amount"))))))
                .then(Commands.literal("power")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> spiritPower(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("list")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> spiritList(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("skin")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("skin", StringArgumentType.word())
                                        .executes(context -> spiritSkin(context.getSource(), EntityArgument.getPlayer(context, "player"), StringArgumentType.getString(context, "skin"))))))
                .then(Commands.literal("type")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("type", StringArgumentType.word())
                                        .executes(context -> spiritType(context.getSource(), EntityArgument.getPlayer(context, "player"), StringArgumentType.getString(context, "type"))))))
                .then(Commands.literal("learn_skill")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("skill", StringArgumentType.word())
                                        .executes(context -> spiritLearnSkill(context.getSource(), EntityArgument.getPlayer(context, "player"), StringArgumentType.getString(context, "skill"))))))
                .then(Commands.literal("learn_passive")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("passive", StringArgumentType.word())
                                        .executes(context -> spiritLearnPassive(context.getSource(), EntityArgument.getPlayer(context, "player"), StringArgumentType.getString(context, "passive"))))))
                .then(Commands.literal("add_stat")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("stat", StringArgumentType.word())
                                        .executes(context -> spiritAddStat(context.getSource(), EntityArgument.getPlayer(context, "player"), StringArgumentType.getString(context, "stat"))))))
                .then(Commands.literal("buy_point")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> spiritAction(context.getSource(), EntityArgument.getPlayer(context, "player"), "buy_point"))))
                .then(Commands.literal("give_skill_book")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("skill", StringArgumentType.word())
                                        .executes(context -> spiritGiveSkillBook(context.getSource(), EntityArgument.getPlayer(context, "player"), StringArgumentType.getString(context, "skill"))))))
                .then(Commands.literal("open_gui")
                        .executes(context -> openSpiritMenu(context.getSource())))
                // 强制对目标玩家触发一次 respawnAfterDeath；要求玩家此前已 unlocked，未领取时返回失败提示。
                .then(Commands.literal("force_respawn")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> spiritForceRespawn(context.getSource(), EntityArgument.getPlayer(context, "player")))))
        );

        // Root /battle tree. Both wager arguments are capped at 4.5e18, a little under half of
        // Long.MAX_VALUE (about 9.22e18), so the sum of two maximal wagers still fits in a long.
        // pvp_request, pvp_accept and pvp_decline act for the executing player. Accept and decline
        // take the request id as one word, which the handlers parse as a UUID.
        dispatcher.register(Commands.literal("battle")
                .requires(source -> Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(source))
                .then(Commands.literal("simulate")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("rounds", IntegerArgumentType.integer(1, 1000))
                                        .executes(context -> battleSimulate(context.getSource(), EntityArgument.getPlayer(context, "player"), IntegerArgumentType.getInteger(context, "rounds"))))))
                .then(Commands.literal("pve")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("difficulty", StringArgumentType.word())
                                        .then(Commands.argument("wager", LongArgumentType.longArg(0L, 4_500_000_000_000_000_000L))
                                                .executes(context -> battlePve(context.getSource(), EntityArgument.getPlayer(context, "player"), StringArgumentType.getString(context, "difficulty"), LongArgumentType.getLong(context, "wager")))))))
                .then(Commands.literal("pvp_request")
                        .then(Commands.argument("target", EntityArgument.player())
                                .then(Commands.argument("wager", LongArgumentType.longArg(0L, 4_500_000_000_000_000_000L))
                                        .executes(context -> battlePvpRequest(context.getSource(), EntityArgument.getPlayer(context, "target"), LongArgumentType.getLong(context, "wager"))))))
                .then(Commands.literal("pvp_accept")
                        .then(Commands.argument("request_id", StringArgumentType.word())
                                .executes(context -> battlePvpAccept(context.getSource(), StringArgumentType.getString(context, "request_id")))))
                .then(Commands.literal("pvp_decline")
                        .then(Commands.argument("request_id", StringArgumentType.word())
                                .executes(context -> battlePvpDecline(context.getSource(), StringArgumentType.getString(context, "request_id")))))
                // 实力排行榜 & 战斗调试状态简读
                .then(Commands.literal("ranking")
                        .executes(context -> battleRanking(context.getSource())))
                .then(Commands.literal("debug_status")
                        .executes(context -> battleDebugStatus(context.getSource())))
        );

        // Root /trade tree with one open subcommand. The same handler is also reachable as
        // /bakersim phase2 phase3 open_trade.
        dispatcher.register(Commands.literal("trade")
                .requires(source -> Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(source))
                .then(Commands.literal("open")
                        .executes(context -> openTradeMenu(context.getSource())))
        );

        // Root /bakersim tree. The economy branch repeats the permission test and also requires
        // ENABLE_DEBUG_ECONOMY_COMMANDS, read from the live config each time the requirement is
        // checked, so turning the flag off refuses the whole subtree. Its amount arguments reach
        // 9e18, but change() applies the tighter DEBUG_COMMAND_MAX_AMOUNT cap afterwards.
        // Everything else sits under phase2, which re-registers the spirit and battle subcommands
        // against the same handlers. That copy has no force_respawn, so a new spirit or battle
        // subcommand must be added to both trees to keep them in step.
        dispatcher.register(Commands.literal("bakersim")
                .requires(source -> Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(source))
                // /bakersim economy ... — 仅在开启 ENABLE_DEBUG_ECONOMY_COMMANDS 时可用
                .then(Commands.literal("economy")
                        .requires(source -> Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(source)
                                && BakeriesSimConfig.ENABLE_DEBUG_ECONOMY_COMMANDS.get())
                        .then(Commands.literal("get")
                                .executes(context -> getSelf(context.getSource()))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> getOther(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                        .then(Commands.literal("add")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("amount", LongArgumentType.longArg(1L, 9_000_000_000_000_000_000L))
                                                .executes(context -> change(context.getSource(), EntityArgument.getPlayer(context, "player"), LongArgumentType.getLong(context, "amount"), Operation.ADD)))))
                        .then(Commands.literal("subtract")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("amount", LongArgumentType.longArg(1L, 9_000_000_000_000_000_000L))
                                                .executes(context -> change(context.getSource(), EntityArgument.getPlayer(context, "player"), LongArgumentType.getLong(context, "amount"), Operation.SUBTRACT)))))
                        .then(Commands.literal("set")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("amount", LongArgumentType.longArg(0L, 9_000_000_000_000_000_000L))
                                                .executes(context -> change(context.getSource(), EntityArgument.getPlayer(context, "player"), LongArgumentType.getLong(context, "amount"), Operation.SET))))))
                // /bakersim branches — 查看自己的分店状态
                .then(Commands.literal("branches")
                        .executes(context -> branchesStatus(context.getSource(), null)))
                // /bakersim phase2 ...
            .then(Commands.literal("phase2")
                .requires(source -> Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(source))
                .then(Commands.literal("bind_cash_register")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("player", EntityArgument.player())
                            .executes(context -> bindCashRegister(
                                context.getSource(),
                                BlockPosArgument.getLoadedBlockPos(context, "pos"),
                                EntityArgument.getPlayer(context, "player")))))
                )
                .then(Commands.literal("bind_cash_register_uuid")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("uuid", StringArgumentType.word())
                            .executes(context -> bindCashRegisterUuid(
                                context.getSource(),
                                BlockPosArgument.getLoadedBlockPos(context, "pos"),
                                StringArgumentType.getString(context, "uuid")))))
                )
                .then(Commands.literal("open_cash_register")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .executes(context -> openCashRegister(
                            context.getSource(),
                            BlockPosArgument.getLoadedBlockPos(context, "pos"))))
                )
                .then(Commands.literal("open_cash_register_page")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("page", StringArgumentType.word())
                            .executes(context -> openCashRegisterPage(
                                context.getSource(),
                                BlockPosArgument.getLoadedBlockPos(context, "pos"),
                                StringArgumentType.getString(context, "page")))))
                )
                .then(Commands.literal("rack_insert")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("item", ItemArgument.item(buildContext))
                            .then(Commands.argument("count", IntegerArgumentType.integer(1, 64))
                                .executes(context -> rackInsert(
                                    context.getSource(),
                                    BlockPosArgument.getLoadedBlockPos(context, "pos"),
                                    ItemArgument.getItem(context, "item").createItemStack(
                                        IntegerArgumentType.getInteger(context, "count")))))))
                )
                .then(Commands.literal("spawn_customer")
                    .then(Commands.argument("rack", BlockPosArgument.blockPos())
                        .then(Commands.argument("owner", EntityArgument.player())
                            .executes(context -> spawnCustomer(
                                context.getSource(),
                                BlockPosArgument.getLoadedBlockPos(context, "rack"),
                                EntityArgument.getPlayer(context, "owner")))))
                )
                .then(Commands.literal("open_rack")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .executes(context -> openRackMenu(
                            context.getSource(),
                            BlockPosArgument.getLoadedBlockPos(context, "pos"))))
                )
                .then(Commands.literal("quick_take_rack")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("slot", IntegerArgumentType.integer(0, 8))
                            .executes(context -> quickTakeRack(
                                context.getSource(),
                                BlockPosArgument.getLoadedBlockPos(context, "pos"),
                                IntegerArgumentType.getInteger(context, "slot")))))
                )
                .then(Commands.literal("quick_put_rack")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("hotbarSlot", IntegerArgumentType.integer(0, 8))
                            .executes(context -> quickPutRack(
                                context.getSource(),
                                BlockPosArgument.getLoadedBlockPos(context, "pos"),
                                IntegerArgumentType.getInteger(context, "hotbarSlot")))))
                )
                .then(Commands.literal("force_buy")
                    .then(Commands.argument("buyer", EntityArgument.player())
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                            .then(Commands.argument("slot", IntegerArgumentType.integer(0, 3))
                                .executes(context -> forceBuyRack(
                                    context.getSource(),
                                    EntityArgument.getPlayer(context, "buyer"),
                                    BlockPosArgument.getLoadedBlockPos(context, "pos"),
                                    IntegerArgumentType.getInteger(context, "slot")))))))
                .then(Commands.literal("npc_preview_order")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .executes(context -> npcPreviewOrder(
                            context.getSource(),
                            BlockPosArgument.getLoadedBlockPos(context, "pos"))))
                )
                .then(Commands.literal("npc_spawn_once")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .executes(context -> npcSpawnOnce(
                            context.getSource(),
                            BlockPosArgument.getLoadedBlockPos(context, "pos"))))
                )
                .then(Commands.literal("npc_force_sell")
                    .then(Commands.argument("owner", EntityArgument.player())
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                            .then(Commands.argument("item", ItemArgument.item(buildContext))
                                .then(Commands.argument("count", IntegerArgumentType.integer(1, 64))
                                    .then(Commands.argument("price", LongArgumentType.longArg(1L, 9999L))
                                        .executes(ctx -> npcForceSell(ctx.getSource(),
                                            EntityArgument.getPlayer(ctx, "owner"),
                                            BlockPosArgument.getLoadedBlockPos(ctx, "pos"),
                                            BuiltInRegistries.ITEM.getKey(ItemArgument.getItem(ctx, "item").item().value()),
                                            IntegerArgumentType.getInteger(ctx, "count"),
                                            LongArgumentType.getLong(ctx, "price"))))))))
                )
                .then(Commands.literal("npc_sell_ready")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .executes(context -> npcSellReady(
                            context.getSource(),
                            BlockPosArgument.getLoadedBlockPos(context, "pos"))))
                )
                .then(Commands.literal("baker_add_exp")
                    .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("amount", IntegerArgumentType.integer(0, 100_000))
                            .executes(context -> bakerAddExp(
                                context.getSource(),
                                EntityArgument.getPlayer(context, "player"),
                                IntegerArgumentType.getInteger(context, "amount")))))
                )
                .then(Commands.literal("buy_insight")
                    .then(Commands.argument("player", EntityArgument.player())
                        .executes(context -> buyInsight(
                            context.getSource(),
                            EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("force_bind_rack")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("player", EntityArgument.player())
                            .executes(context -> forceBindRack(context.getSource(),
                                BlockPosArgument.getLoadedBlockPos(context, "pos"),
                                EntityArgument.getPlayer(context, "player"))))))
                .then(Commands.literal("set_rack_quality")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("slot", IntegerArgumentType.integer(0, 3))
                            .then(Commands.argument("quality", IntegerArgumentType.integer(0, 4))
                                .executes(context -> setRackQuality(context.getSource(),
                                    BlockPosArgument.getLoadedBlockPos(context, "pos"),
                                    IntegerArgumentType.getInteger(context, "slot"),
                                    IntegerArgumentType.getInteger(context, "quality")))))))
                .then(Commands.literal("set_quality")
                    .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("quality", IntegerArgumentType.integer(0, 4))
                            .executes(context -> setQuality(context.getSource(),
                                EntityArgument.getPlayer(context, "player"),
                                IntegerArgumentType.getInteger(context, "quality"))))))
                .then(Commands.literal("roll_quality")
                    .then(Commands.argument("level", IntegerArgumentType.integer(1, 5))
                        .then(Commands.argument("samples", IntegerArgumentType.integer(1, 100000))
                            .executes(context -> rollQuality(context.getSource(),
                                IntegerArgumentType.getInteger(context, "level"),
                                IntegerArgumentType.getInteger(context, "samples"))))))
                .then(Commands.literal("test_whitelist")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .executes(context -> testWhitelist(context.getSource(),
                            BlockPosArgument.getLoadedBlockPos(context, "pos"))))
                )
                .then(Commands.literal("debug_access")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .executes(context -> debugAccess(context.getSource(),
                            BlockPosArgument.getLoadedBlockPos(context, "pos"))))
                )
                .then(Commands.literal("shop_apply_tag")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .executes(context -> shopApplyTag(context.getSource(),
                            BlockPosArgument.getLoadedBlockPos(context, "pos"), false))
                        .then(Commands.literal("shift")
                            .executes(context -> shopApplyTag(context.getSource(),
                                BlockPosArgument.getLoadedBlockPos(context, "pos"), true))))
                )
                .then(Commands.literal("shop_status")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .executes(context -> shopStatus(context.getSource(),
                            BlockPosArgument.getLoadedBlockPos(context, "pos"))))
                )
                .then(Commands.literal("shop_product_report")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .executes(context -> shopProductReport(context.getSource(),
                            BlockPosArgument.getLoadedBlockPos(context, "pos"))))
                )
                .then(Commands.literal("shop_production_plan")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .executes(context -> shopProductionPlan(context.getSource(),
                            BlockPosArgument.getLoadedBlockPos(context, "pos"))))
                )
                .then(Commands.literal("shop_offers")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .executes(context -> shopOffers(context.getSource(),
                            BlockPosArgument.getLoadedBlockPos(context, "pos"))))
                )
                .then(Commands.literal("shop_profile")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .executes(context -> shopProfile(context.getSource(),
                            BlockPosArgument.getLoadedBlockPos(context, "pos"))))
                )
                .then(Commands.literal("branch_status")
                    .then(Commands.argument("owner", EntityArgument.player())
                        .executes(context -> branchStatus(context.getSource(),
                            EntityArgument.getPlayer(context, "owner"), null))
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                            .executes(context -> branchStatus(context.getSource(),
                                EntityArgument.getPlayer(context, "owner"),
                                BlockPosArgument.getLoadedBlockPos(context, "pos"))))))
                // 按 UUID 查看分店状态，不要求玩家在线
                .then(Commands.literal("branch_status_uuid")
                    .then(Commands.argument("uuid", StringArgumentType.word())
                        .executes(context -> branchStatusUuid(context.getSource(),
                            StringArgumentType.getString(context, "uuid"), null))
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                            .executes(context -> branchStatusUuid(context.getSource(),
                                StringArgumentType.getString(context, "uuid"),
                                BlockPosArgument.getLoadedBlockPos(context, "pos"))))))
                // 无参时与 /bakersim branches 同义；带 owner 时查看指定玩家
                .then(Commands.literal("branches_status")
                    .executes(context -> branchesStatus(context.getSource(), null))
                    .then(Commands.argument("owner", EntityArgument.player())
                        .executes(context -> branchesStatus(context.getSource(),
                            EntityArgument.getPlayer(context, "owner").getUUID()))))
                // 按 UUID 查看分店总览，供服务器控制台使用
                .then(Commands.literal("branches_status_uuid")
                    .then(Commands.argument("uuid", StringArgumentType.word())
                        .executes(context -> branchesStatusUuidWrapper(context.getSource(),
                            StringArgumentType.getString(context, "uuid")))))
                // GM 调试：直接创建分店，不校验许可证
                .then(Commands.literal("branch_create")
                    .then(Commands.argument("owner", EntityArgument.player())
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                            .executes(context -> branchCreate(context.getSource(),
                                EntityArgument.getPlayer(context, "owner").getUUID(),
                                BlockPosArgument.getLoadedBlockPos(context, "pos"))))))
                .then(Commands.literal("branch_create_uuid")
                    .then(Commands.argument("uuid", StringArgumentType.word())
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                            .executes(context -> branchCreateUuid(context.getSource(),
                                StringArgumentType.getString(context, "uuid"),
                                BlockPosArgument.getLoadedBlockPos(context, "pos"))))))
                // GM 调试：按许可证规则创建分店（首店免证，第二家起扣一张许可证）。
                .then(Commands.literal("branch_create_permit")
                    .then(Commands.argument("owner", EntityArgument.player())
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                            .executes(context -> branchCreateWithPermit(context.getSource(),
                                EntityArgument.getPlayer(context, "owner"),
                                BlockPosArgument.getLoadedBlockPos(context, "pos"))))))
                // 按 id 删除指定分店：两步确认，不退许可证。
                .then(Commands.literal("branch_remove")
                    .then(Commands.argument("owner", EntityArgument.player())
                        .then(Commands.argument("branchId", IntegerArgumentType.integer(1, 99999))
                            .executes(context -> branchRemovePreview(context.getSource(),
                                EntityArgument.getPlayer(context, "owner"),
                                IntegerArgumentType.getInteger(context, "branchId")))
                            .then(Commands.literal("confirm")
                                .executes(context -> branchRemoveConfirm(context.getSource(),
                                    EntityArgument.getPlayer(context, "owner"),
                                    IntegerArgumentType.getInteger(context, "branchId")))))))
                // 一键清空：两步确认，移除该 owner 全部分店；不退许可证；不重置 nextId。
                .then(Commands.literal("branch_remove_all")
                    .then(Commands.argument("owner", EntityArgument.player())
                        .executes(context -> branchRemoveAllPreview(context.getSource(),
                            EntityArgument.getPlayer(context, "owner")))
                        .then(Commands.literal("confirm")
                            .executes(context -> branchRemoveAllConfirm(context.getSource(),
                                EntityArgument.getPlayer(context, "owner"))))))
                // 一键重置：两步确认，移除该 owner 全部分店；世界全空时重置 nextId，否则保持不动并显示 reason=worldNotEmpty。
                .then(Commands.literal("branch_reset")
                    .then(Commands.argument("owner", EntityArgument.player())
                        .executes(context -> branchResetPreview(context.getSource(),
                            EntityArgument.getPlayer(context, "owner")))
                        .then(Commands.literal("confirm")
                            .executes(context -> branchResetConfirm(context.getSource(),
                                EntityArgument.getPlayer(context, "owner"))))))
                .then(Commands.literal("branch_license")
                    .then(Commands.literal("status")
                        .then(Commands.argument("owner", EntityArgument.player())
                            .executes(context -> branchLicenseStatus(context.getSource(),
                                EntityArgument.getPlayer(context, "owner")))))
                    .then(Commands.literal("buy")
                        .executes(context -> branchLicenseBuy(context.getSource())))
                    .then(Commands.literal("grant")
                        .then(Commands.argument("owner", EntityArgument.player())
                            .then(Commands.argument("count", IntegerArgumentType.integer(1, 64))
                                .executes(context -> branchLicenseGrant(context.getSource(),
                                    EntityArgument.getPlayer(context, "owner"),
                                    IntegerArgumentType.getInteger(context, "count")))))))
                .then(Commands.literal("shop_clear_tag")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .executes(context -> shopClearTag(context.getSource(),
                            BlockPosArgument.getLoadedBlockPos(context, "pos"))))
                )
                .then(Commands.literal("shop_set_price")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("slot", IntegerArgumentType.integer(0, 3))
                            .then(Commands.argument("price", LongArgumentType.longArg(0, 9999))
                                .executes(context -> shopSetPrice(context.getSource(),
                                    BlockPosArgument.getLoadedBlockPos(context, "pos"),
                                    IntegerArgumentType.getInteger(context, "slot"),
                                    LongArgumentType.getLong(context, "price")))))))
                .then(Commands.literal("shop_set_owner_uuid")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("uuid", StringArgumentType.word())
                            .executes(context -> shopSetOwnerUuid(context.getSource(),
                                BlockPosArgument.getLoadedBlockPos(context, "pos"),
                                StringArgumentType.getString(context, "uuid"))))))
                // /bakersim phase2 phase3 ...
                .then(Commands.literal("phase3")
                    .requires(source -> Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(source))
                    .then(Commands.literal("open_trade")
                        .executes(context -> openTradeMenu(context.getSource())))
                )
                // /bakersim phase2 spirit ...
                .then(Commands.literal("spirit")
                        .requires(source -> Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(source))
                        .then(Commands.literal("status")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> spiritStatus(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                        .then(Commands.literal("unlock")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> spiritAction(context.getSource(), EntityArgument.getPlayer(context, "player"), "unlock"))))
                        .then(Commands.literal("summon")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> spiritAction(context.getSource(), EntityArgument.getPlayer(context, "player"), "summon"))))
                        .then(Commands.literal("recall")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> spiritAction(context.getSource(), EntityArgument.getPlayer(context, "player"), "recall"))))
                        .then(Commands.literal("hide")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> spiritAction(context.getSource(), EntityArgument.getPlayer(context, "player"), "hide"))))
                        .then(Commands.literal("show")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> spiritAction(context.getSource(), EntityArgument.getPlayer(context, "player"), "show"))))
                        .then(Commands.literal("buy_point")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> spiritAction(context.getSource(), EntityArgument.getPlayer(context, "player"), "buy_point"))))
                        .then(Commands.literal("add_stat")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("stat", StringArgumentType.word())
                                                .executes(context -> spiritAddStat(context.getSource(), EntityArgument.getPlayer(context, "player"), StringArgumentType.getString(context, "stat"))))))
                        .then(Commands.literal("level")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("level", IntegerArgumentType.integer(1, 100))
                                                .executes(context -> spiritLevel(context.getSource(), EntityArgument.getPlayer(context, "player"), IntegerArgumentType.getInteger(context, "level"))))))
                        .then(Commands.literal("skin")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("skin", StringArgumentType.word())
                                                .executes(context -> spiritSkin(context.getSource(), EntityArgument.getPlayer(context, "player"), StringArgumentType.getString(context, "skin"))))))
                        .then(Commands.literal("type")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("type", StringArgumentType.word())
                                                .executes(context -> spiritType(context.getSource(), EntityArgument.getPlayer(context, "player"), StringArgumentType.getString(context, "type"))))))
                        .then(Commands.literal("learn_skill")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("skill", StringArgumentType.word())
                                                .executes(context -> spiritLearnSkill(context.getSource(), EntityArgument.getPlayer(context, "player"), StringArgumentType.getString(context, "skill"))))))
                        .then(Commands.literal("learn_passive")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("passive", StringArgumentType.word())
                                                .executes(context -> spiritLearnPassive(context.getSource(), EntityArgument.getPlayer(context, "player"), StringArgumentType.getString(context, "passive"))))))
                        .then(Commands.literal("list")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> spiritList(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                        .then(Commands.literal("levelup")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(1, 99))
                                                .executes(context -> spiritLevelUp(context.getSource(), EntityArgument.getPlayer(context, "player"), IntegerArgumentType.getInteger(context, "amount"))))))
                        .then(Commands.literal("power")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> spiritPower(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                        .then(Commands.literal("give_skill_book")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("skill", StringArgumentType.word())
                                                .executes(context -> spiritGiveSkillBook(context.getSource(), EntityArgument.getPlayer(context, "player"), StringArgumentType.getString(context, "skill"))))))
                        .then(Commands.literal("open_gui")
                                .executes(context -> openSpiritMenu(context.getSource())))
                )
                // /bakersim phase2 battle ...
                .then(Commands.literal("battle")
                        .requires(source -> Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(source))
                        .then(Commands.literal("simulate")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("rounds", IntegerArgumentType.integer(1, 1000))
                                                .executes(context -> battleSimulate(context.getSource(), EntityArgument.getPlayer(context, "player"), IntegerArgumentType.getInteger(context, "rounds"))))))
                        .then(Commands.literal("pve")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("difficulty", StringArgumentType.word())
                                                .then(Commands.argument("wager", LongArgumentType.longArg(0L, 4_500_000_000_000_000_000L))
                                                        .executes(context -> battlePve(context.getSource(), EntityArgument.getPlayer(context, "player"), StringArgumentType.getString(context, "difficulty"), LongArgumentType.getLong(context, "wager")))))))
                        .then(Commands.literal("pvp_request")
                                .then(Commands.argument("target", EntityArgument.player())
                                        .then(Commands.argument("wager", LongArgumentType.longArg(0L, 4_500_000_000_000_000_000L))
                                                .executes(context -> battlePvpRequest(context.getSource(), EntityArgument.getPlayer(context, "target"), LongArgumentType.getLong(context, "wager"))))))
                        .then(Commands.literal("pvp_accept")
                                .then(Commands.argument("request_id", StringArgumentType.word())
                                        .executes(context -> battlePvpAccept(context.getSource(), StringArgumentType.getString(context, "request_id")))))
                        .then(Commands.literal("pvp_decline")
                                .then(Commands.argument("request_id", StringArgumentType.word())
                                        .executes(context -> battlePvpDecline(context.getSource(), StringArgumentType.getString(context, "request_id")))))
                        .then(Commands.literal("ranking")
                                .executes(context -> battleRanking(context.getSource())))
                        .then(Commands.literal("debug_status")
                                .executes(context -> battleDebugStatus(context.getSource())))
                )
            )
        );
    }

    /**
     * Binds a cash register to an online player. A false result from bindCashRegisterOwner is
     * reported as a wrong block type, the only failure this command distinguishes. On success the
     * message is also broadcast to operators, because the second sendSuccess argument is true.
     */
    private static int bindCashRegister(CommandSourceStack source, BlockPos pos, ServerPlayer player) {
        ServerLevel level = source.getLevel();
        if (!ShopBindingService.bindCashRegisterOwner(level, pos, player)) {
            source.sendFailure(Component.literal("目标位置不是 Bakeries 原收银电脑 bakeries:cash_register_computer。"));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("已绑定 Bakeries 收银电脑 " + pos.toShortString() + " 给 " + player.getName().getString()), true);
        return 1;
    }

    /**
     * Same as bindCashRegister, but the owner is given as a raw UUID string, so that owner does
     * not have to be online. Parsing happens before any world access, so a malformed id fails
     * without touching the block.
     */
    private static int bindCashRegisterUuid(CommandSourceStack source, BlockPos pos, String uuidRaw) {
        ServerLevel level = source.getLevel();
        UUID ownerUuid;
        try {
            // UUID.fromString throws IllegalArgumentException for text that is not the hyphenated
            // hex form. The catch turns that into a chat failure and result 0 instead of an
            // uncaught command error.
            ownerUuid = UUID.fromString(uuidRaw);
        } catch (IllegalArgumentException ex) {
            source.sendFailure(Component.literal("UUID 格式不正确：" + uuidRaw));
            return 0;
        }
        if (!ShopBindingService.bindCashRegisterOwner(level, pos, ownerUuid)) {
            source.sendFailure(Component.literal("目标位置不是 Bakeries 原收银电脑 bakeries:cash_register_computer。"));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("已绑定 Bakeries 收银电脑 " + pos.toShortString() + " 给 UUID " + ownerUuid), true);
        return 1;
    }

    /**
     * Shortcut that opens the overview on its home page.
     */
    private static int openCashRegister(CommandSourceStack source, BlockPos pos) {
        return openCashRegisterPage(source, pos, "home");
    }

    /**
     * Opens the cash register overview for the executing player, checking only the block type at
     * pos, not who owns the register. The page name is normalized first. The same initialPage
     * value goes to the server-side menu constructor and to the buffer writer that sends client
     * data, so both sides start on the same page.
     */
    private static int openCashRegisterPage(CommandSourceStack source, BlockPos pos, String page) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("这个命令只能由玩家执行。"));
            return 0;
        }
        ServerLevel level = source.getLevel();
        if (!BakeriesIds.isCashRegisterComputer(level.getBlockState(pos).getBlock())) {
            source.sendFailure(Component.literal("目标位置不是 Bakeries 原收银电脑 bakeries:cash_register_computer。"));
            return 0;
        }
        String initialPage = normalizeCashRegisterPage(page);
        // NeoForge's openMenu overload with a buffer consumer writes extra data for the
        // client-side menu factory. An empty OptionalInt means no menu was opened, which is
        // reported as a failure with result 0.
        OptionalInt menuId = player.openMenu(new SimpleMenuProvider(
                        (containerId, inventory, ignored) -> new BakeriesCashRegisterMenu(containerId, inventory, pos, initialPage),
                        Component.literal("收银电脑 · 经营总览")),
                buffer -> BakeriesCashRegisterMenu.writeClientData(buffer, player, pos, initialPage));
        if (menuId.isEmpty()) {
            source.sendFailure(Component.literal("openMenu 返回空：服务端没有成功创建收银电脑经营总览。"));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("已打开收银电脑经营总览：" + pos.toShortString() + " page=" + initialPage + " menuId=" + menuId.getAsInt()), true);
        return 1;
    }

    private static String normalizeCashRegisterPage(String raw) {
        if (raw == null || raw.isBlank()) {
            return "home";
        }
        String key = raw.trim().toLowerCase(Locale.ROOT);
        return switch (key) {
            case "home", "store", "shop", "spirit", "ranking", "staff", "product", "restock" -> key;
            case "products", "report" -> "product";
            case "prepare", "todo" -> "restock";
            default -> "home";
        };
    }

    /**
     * Debug insert of an item stack into a sellable display container. The stack must fit the
     * container's allowed category, and is then spread over the sale slots only: matching stacks
     * are topped up and the first empty slot takes the rest. With four sale slots where slot 0
     * holds 60 of the same bread (max 64), inserting 10 moves 4 into slot 0 and puts the other 6
     * into empty slot 1. If the sale slots cannot absorb everything, remaining stays non-empty and
     * the command reports failure.
     */
    private static int rackInsert(CommandSourceStack source, BlockPos pos, ItemStack stack) {
        ServerLevel level = source.getLevel();
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // The pattern variable rack stays in scope after this if statement because the negated
        // branch returns. The sellable-profile test on the block state runs only once the block
        // entity is known to be a Container.
        if (!(blockEntity instanceof Container rack) || !ShopContainerProfiles.isSellableContainer(level.getBlockState(pos).getBlock())) {
            source.sendFailure(Component.literal("目标位置不是 Bakeries 可售展示容器。"));
            return 0;
        }
        if (!ShopContainerProfiles.allowsItem(level.getBlockState(pos).getBlock(), stack)) {
            source.sendFailure(Component.literal("这个商品不适合放在" + ShopContainerProfiles.displayName(level.getBlockState(pos).getBlock()) + "售卖；允许类别：" + ShopContainerProfiles.allowedCategoryName(level.getBlockState(pos).getBlock())));
            return 0;
        }
        // Work on a copy, so stack keeps its original count for the success message.
        ItemStack remaining = stack.copy();
        // Limits the loop to the profile's sale slots and never past the container's real size, in
        // case the profile reports more slots than the block entity has.
        int saleSlots = Math.min(ShopContainerProfiles.saleSlotCount(level.getBlockState(pos).getBlock()), rack.getContainerSize());
        for (int slot = 0; slot < saleSlots && !remaining.isEmpty(); slot++) {
            ItemStack current = rack.getItem(slot);
            // An empty slot takes the whole remainder at once and ends the loop, so later slots
            // are not touched.
            if (current.isEmpty()) {
                rack.setItem(slot, remaining.copy());
                remaining.setCount(0);
                break;
            }
            // A matching item with room receives the smaller of what remains and the free space.
            // For example, 10 remaining into a stack of 60 out of 64 moves 4.
            if (ItemStack.isSameItemSameComponents(current, remaining) && current.getCount() < current.getMaxStackSize()) {
                int move = Math.min(remaining.getCount(), current.getMaxStackSize() - current.getCount());
                current.grow(move);
                remaining.shrink(move);
                rack.setItem(slot, current);
            }
        }
        if (!remaining.isEmpty()) {
            source.sendFailure(Component.literal("售卖容器可售槽位空间不足，放入失败。"));
            return 0;
        }
        // Marks the container dirty so the changed contents are saved.
        rack.setChanged();
        source.sendSuccess(() -> Component.literal("已放入 " + ShopContainerProfiles.displayName(level.getBlockState(pos).getBlock()) + "：" + stack.getCount() + " x " + stack.getHoverName().getString()), true);
        return 1;
    }

    /**
     * Opens the rack menu either for the shop owner or for a nearby buyer. A nearby cash register,
     * if one is found, is bound to the rack first, so the access checks that follow see the rack
     * with that binding in place. Owner access comes from canUseShopEntry. Buyer access needs the
     * shop to be active and the player within 8 blocks of the block centre.
     */
    private static int openRackMenu(CommandSourceStack source, BlockPos pos) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("这个命令只能由玩家执行。"));
            return 0;
        }
        ServerLevel level = source.getLevel();
        if (!(level.getBlockEntity(pos) instanceof Container) || !ShopContainerProfiles.isSellableContainer(level.getBlockState(pos).getBlock())) {
            source.sendFailure(Component.literal("目标位置不是 Bakeries 原面包架/玻璃面包架。"));
            return 0;
        }
        ShopBindingService.findNearbyCashRegister(level, pos).ifPresent(cash -> ShopBindingService.bindEntryToCashRegister(level, pos, cash));
        boolean ownerAccess = ShopBindingService.canUseShopEntry(player, pos);
        // Compares the squared distance to the block centre with 8 squared, avoiding a square
        // root. A player 7.9 blocks away gives about 62.4, which is at most 64 and passes; 8.1
        // blocks gives about 65.6 and fails.
        boolean buyerAccess = ShopBindingService.isShopActive(level, pos)
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 8.0D * 8.0D;
        if (!ownerAccess && !buyerAccess) {
            source.sendFailure(Component.literal("只有店主可以打开管理库存；售货状态下，附近路人可以打开购买界面。"));
            return 0;
        }
        // The same pos goes to the server-side menu and to the client data writer, so both menus
        // refer to the same rack.
        OptionalInt menuId = player.openMenu(new SimpleMenuProvider(
                        (containerId, inventory, ignored) -> new BakeriesRackMenu(containerId, inventory, pos),
                        Component.translatable("container.bakeries_sim.bakeries_rack")),
                buffer -> BakeriesRackMenu.writeClientData(buffer, player, pos));
        if (menuId.isEmpty()) {
            source.sendFailure(Component.literal("openMenu 返回空：服务端没有成功创建 Bakeries 原面包架经营库存。"));
            return 0;
        }
        // Not broadcast to operators (false), unlike most commands in this class.
        source.sendSuccess(() -> Component.literal("已打开 Bakeries 原面包架经营库存：" + pos.toShortString() + " menuId=" + menuId.getAsInt()), false);
        return 1;
    }

    /**
     * Emulates a shift-click on a rack slot by opening a fresh BakeriesRackMenu and calling its
     * quickMoveStack for that slot. Only the owner path through canUseShopEntry is accepted, not
     * buyer access. The slot argument allows 0 to 8, but a menu may have fewer rack slots, so it
     * is checked against rackSlots() once the menu exists.
     */
    private static int quickTakeRack(CommandSourceStack source, BlockPos pos, int slot) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("这个命令只能由玩家执行。"));
            return 0;
        }
        ServerLevel level = source.getLevel();
        if (!(level.getBlockEntity(pos) instanceof Container) || !ShopContainerProfiles.isSellableContainer(level.getBlockState(pos).getBlock())) {
            source.sendFailure(Component.literal("目标位置不是 Bakeries 原面包架/玻璃面包架。"));
            return 0;
        }
        ShopBindingService.findNearbyCashRegister(level, pos).ifPresent(cash -> ShopBindingService.bindEntryToCashRegister(level, pos, cash));
        if (!ShopBindingService.canUseShopEntry(player, pos)) {
            source.sendFailure(Component.literal("只有在交互距离内、且是附近 Bakeries 收银电脑绑定店主的玩家可以执行 shift-click。"));
            return 0;
        }
        // Closes whatever menu the player has open, so the menu opened next becomes
        // player.containerMenu, which is read back below.
        player.closeContainer();
        OptionalInt menuId = player.openMenu(new SimpleMenuProvider(
                        (containerId, inventory, ignored) -> new BakeriesRackMenu(containerId, inventory, pos),
                        Component.translatable("container.bakeries_sim.bakeries_rack")),
                buffer -> BakeriesRackMenu.writeClientData(buffer, player, pos));
        if (menuId.isEmpty()) {
            source.sendFailure(Component.literal("openMenu 返回空：服务端没有成功创建货架菜单。"));
            return 0;
        }
        // openMenu reports only an id, so the live menu is fetched from the player. It must be a
        // BakeriesRackMenu before its rack-specific methods can be called.
        AbstractContainerMenu menu = player.containerMenu;
        if (!(menu instanceof BakeriesRackMenu rackMenu)) {
            source.sendFailure(Component.literal("玩家当前菜单不是 BakeriesRackMenu：" + (menu == null ? "null" : menu.getClass().getSimpleName())));
            return 0;
        }
        // For example, a menu with 4 rack slots rejects slot 6 with a message naming the 4 slots.
        if (slot >= rackMenu.rackSlots()) {
            source.sendFailure(Component.literal("货架只有 " + rackMenu.rackSlots() + " 个槽。"));
            return 0;
        }
        // Both states are copied because quickMoveStack changes the slot contents and the report
        // shows before, moved and after.
        ItemStack before = rackMenu.getSlot(slot).getItem().copy();
        ItemStack moved = rackMenu.quickMoveStack(player, slot);
        ItemStack after = rackMenu.getSlot(slot).getItem().copy();
        // Pushes the changed slots to the client, so an open screen shows the result.
        rackMenu.broadcastChanges();
        String beforeStr = before.getCount() + "x" + before.getHoverName().getString();
        String afterStr = after.isEmpty() ? "空" : after.getCount() + "x" + after.getHoverName().getString();
        String movedStr = moved.isEmpty() ? "空" : moved.getCount() + "x" + moved.getHoverName().getString();
        source.sendSuccess(() -> Component.literal("shift-click slot=" + slot + " before=" + beforeStr + " moved=" + movedStr + " after=" + afterStr), true);
        return 1;
    }

    /**
     * Counterpart of quickTakeRack that shift-clicks from the player's hotbar into the rack. It
     * uses the same validation, register rebinding, owner-only check and menu reopening. It then
     * converts the hotbar index into a menu slot index and reports what quickMoveStack moved.
     */
    private static int quickPutRack(CommandSourceStack source, BlockPos pos, int hotbarSlot) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("这个命令只能由玩家执行。"));
            return 0;
        }
        ServerLevel level = source.getLevel();
        if (!(level.getBlockEntity(pos) instanceof Container) || !ShopContainerProfiles.isSellableContainer(level.getBlockState(pos).getBlock())) {
            source.sendFailure(Component.literal("目标位置不是 Bakeries 原面包架/玻璃面包架。"));
            return 0;
        }
        ShopBindingService.findNearbyCashRegister(level, pos).ifPresent(cash -> ShopBindingService.bindEntryToCashRegister(level, pos, cash));
        if (!ShopBindingService.canUseShopEntry(player, pos)) {
            source.sendFailure(Component.literal("只有在交互距离内、且是附近 Bakeries 收银电脑绑定店主的玩家可以执行 shift-click。"));
            return 0;
        }
        player.closeContainer();
        OptionalInt menuId = player.openMenu(new SimpleMenuProvider(
                        (containerId, inventory, ignored) -> new BakeriesRackMenu(containerId, inventory, pos),
                        Component.translatable("container.bakeries_sim.bakeries_rack")),
                buffer -> BakeriesRackMenu.writeClientData(buffer, player, pos));
        if (menuId.isEmpty()) {
            source.sendFailure(Component.literal("openMenu 返回空：服务端没有成功创建货架菜单。"));
            return 0;
        }
        AbstractContainerMenu menu = player.containerMenu;
        if (!(menu instanceof BakeriesRackMenu rackMenu)) {
            source.sendFailure(Component.literal("玩家当前菜单不是 BakeriesRackMenu。"));
            return 0;
        }
        // 玩家物品栏紧接在货架槽之后，hotbar 在物品栏末尾 9 格
        int totalSlots = rackMenu.rackSlots() + 36;
        // With 4 rack slots the menu has 4 + 36 = 40 slots, so hotbar slots 0 to 8 map to menu
        // indexes 31 to 39.
        int targetIndex = totalSlots - 9 + hotbarSlot;
        ItemStack before = rackMenu.getSlot(targetIndex).getItem().copy();
        // An empty source slot is refused before anything moves, since shift-clicking nothing
        // would only report an empty move.
        if (before.isEmpty()) {
            source.sendFailure(Component.literal("快捷栏第 " + hotbarSlot + " 格为空，请先给玩家一些物品。"));
            return 0;
        }
        ItemStack moved = rackMenu.quickMoveStack(player, targetIndex);
        ItemStack after = rackMenu.getSlot(targetIndex).getItem().copy();
        rackMenu.broadcastChanges();
        String beforeStr = before.getCount() + "x" + before.getHoverName().getString();
        String afterStr = after.isEmpty() ? "空" : after.getCount() + "x" + after.getHoverName().getString();
        // Here an empty return from quickMoveStack is printed as refused, meaning nothing went
        // into the rack. The take command prints the same case as empty.
        String movedStr = moved.isEmpty() ? "拒绝" : moved.getCount() + "x" + moved.getHoverName().getString();
        source.sendSuccess(() -> Component.literal("shift-click hotbar=" + hotbarSlot + " before=" + beforeStr + " moved=" + movedStr + " after=" + afterStr), true);
        return 1;
    }

    /**
     * Generates a customer order from the container's contents using the level's random source,
     * and only prints it; nothing is sold or changed. The result is 1 only when the generated
     * order is valid, so the return value shows whether the rack could currently supply a
     * customer.
     */
    private static int npcPreviewOrder(CommandSourceStack source, BlockPos pos) {
        ServerLevel level = source.getLevel();
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null || !(blockEntity instanceof Container rack)) {
            source.sendFailure(Component.literal("目标位置没有可读取库存的方块实体。"));
            return 0;
        }
        CustomerOrder order = OrderGenerator.generateForRack(level.getRandom(), blockEntity, rack);
        source.sendSuccess(() -> Component.literal("[NpcPreviewOrder] pos=" + pos.toShortString()
                + " item=" + order.itemId()
                + " count=" + order.count()
                + " suggestedPrice=" + order.priceRmb()), true);
        return order.isValid() ? 1 : 0;
    }

    /**
     * Makes one immediate customer spawn attempt for the rack at pos. CustomerSpawner's message is
     * relayed as success or failure depending on whether a customer was spawned.
     */
    private static int npcSpawnOnce(CommandSourceStack source, BlockPos pos) {
        CustomerSpawner.SpawnResult result = CustomerSpawner.trySpawnForRackNow(source.getLevel(), pos);
        if (result.spawned()) {
            source.sendSuccess(() -> Component.literal("[NpcSpawnOnce] " + result.message()), true);
            return 1;
        }
        source.sendFailure(Component.literal("[NpcSpawnOnce] " + result.message()));
        return 0;
    }

    /**
     * Forces a sale of count items of itemId at the given price from the container at pos, with
     * the given owner passed to the trade. The item id comes from the ItemArgument through its
     * item registry key. The outcome is always posted as a success message carrying a success
     * flag; the command result, 1 or 0, is what tells success from failure.
     */
    private static int npcForceSell(CommandSourceStack source, ServerPlayer owner, BlockPos pos, Identifier itemId, int count, long price) {
        ServerLevel level = source.getLevel();
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof Container rack)) {
            source.sendFailure(Component.literal("目标位置没有可交易库存容器。"));
            return 0;
        }
        CustomerOrder order = new CustomerOrder(itemId, count, price);
        TradeResult result = RackTradeService.sellToCustomer(level, pos, rack, owner, order);
        source.sendSuccess(() -> Component.literal("[NpcForceSell] owner=" + owner.getName().getString()
                + " pos=" + pos.toShortString()
                + " item=" + itemId
                + " count=" + count
                + " price=" + price
                + " success=" + result.success()
                + " message=" + result.message()), true);
        return result.success() ? 1 : 0;
    }

    /**
     * Simulates one customer buying one unit of the first ready offer. It needs a container at
     * pos, a bound shop owner, and that owner online, because sellToCustomer takes a ServerPlayer.
     * The sales count and revenue totals are read before and after the trade and printed as
     * before->after pairs.
     */
    private static int npcSellReady(CommandSourceStack source, BlockPos pos) {
        ServerLevel level = source.getLevel();
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null || !(blockEntity instanceof Container rack)) {
            source.sendFailure(Component.literal("[NpcSellReady] 目标位置没有可交易库存容器。"));
            return 0;
        }
        UUID ownerUuid = ShopBindingService.rackShopOwner(level, pos).orElse(null);
        if (ownerUuid == null) {
            source.sendFailure(Component.literal("[NpcSellReady] 货架没有绑定店主。"));
            return 0;
        }

        // getPlayer returns null when the UUID belongs to no online player. That case is reported
        // together with the owner UUID.
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(ownerUuid);
        if (owner == null) {
            source.sendFailure(Component.literal("[NpcSellReady] 店主不在线，暂时不能模拟顾客购买。owner=" + ownerUuid));
            return 0;
        }

        List<RackOfferInspector.SlotOffer> offers = RackOfferInspector.inspect(blockEntity, rack);
        // Takes the first READY offer in the order inspect returns them; other ready slots are
        // left for later runs.
        RackOfferInspector.SlotOffer ready = offers.stream()
                .filter(offer -> offer.state() == RackOfferInspector.OfferState.READY)
                .findFirst()
                .orElse(null);
        if (ready == null || ready.itemId() == null) {
            source.sendFailure(Component.literal("[NpcSellReady] 当前没有可售商品：" + RackOfferInspector.formatCompact(offers)));
            return 0;
        }

        ShopBindingData before = blockEntity.getData(ModDataAttachments.SHOP_BINDING);
        // The totals are copied into long locals before the sale, so the before values stay fixed
        // even if the trade updates the same attachment object.
        long beforeCount = before.totalSalesCount();
        long beforeRmb = before.totalSalesRmb();
        // A one-unit order at the offer's own listed price.
        CustomerOrder order = new CustomerOrder(ready.itemId(), 1, ready.price());
        TradeResult result = RackTradeService.sellToCustomer(level, pos, rack, owner, order);
        ShopBindingData after = blockEntity.getData(ModDataAttachments.SHOP_BINDING);
        source.sendSuccess(() -> Component.literal("[NpcSellReady] owner=" + owner.getName().getString()
                + " pos=" + pos.toShortString()
                + " slot=" + (ready.slot() + 1)
                + " item=" + ready.itemId()
                + " price=" + ready.price()
                + " success=" + result.success()
                + " message=" + result.message()
                + " salesCount " + beforeCount + "->" + after.totalSalesCount()
                + " salesRmb " + beforeRmb + "->" + after.totalSalesRmb()), true);
        return result.success() ? 1 : 0;
    }

    /**
     * Runs RackPurchaseService.buyOne for the buyer against one slot (0 to 3) of the rack and
     * reports the boolean. The message is posted as success either way; the result value carries
     * the outcome.
     */
    private static int forceBuyRack(CommandSourceStack source, ServerPlayer buyer, BlockPos pos, int slot) {
        ServerLevel level = source.getLevel();
        boolean success = RackPurchaseService.buyOne(level, buyer, pos, slot);
        source.sendSuccess(() -> Component.literal("[ShopBuy] buyer=" + buyer.getName().getString()
                + " pos=" + pos.toShortString()
                + " slot=" + slot
                + " success=" + success), true);
        return success ? 1 : 0;
    }

    /**
     * Checks a fixed list of seven item ids against BakeriesIds.isTradeableFoodOrDrink and prints
     * allowed or refused for each. The position only has to be a sellable display container. The
     * verdicts come from that global food-or-drink test, not from the container's category
     * profile. Ids with no registered item are listed as unregistered instead of being tested.
     */
    private static int testWhitelist(CommandSourceStack source, BlockPos pos) {
        ServerLevel level = source.getLevel();
        if (!(level.getBlockEntity(pos) instanceof Container)
                || !ShopContainerProfiles.isSellableContainer(level.getBlockState(pos).getBlock())) {
            source.sendFailure(Component.literal("目标位置不是 Bakeries 原面包架/玻璃面包架。"));
            return 0;
        }
        List<String> samples = List.of(
                "bakeries:bagel",
                "bakeries:croissant",
                "bakeries:sweet_dough",
                "minecraft:stone",
                "minecraft:diamond_sword",
                "minecraft:wheat",
                "minecraft:bread");
        StringBuilder sb = new StringBuilder("whitelist test:");
        for (String idStr : samples) {
            Identifier location = Identifier.parse(idStr);
            Item item = BuiltInRegistries.ITEM.getValue(location);
            // The item registry is a defaulted registry that returns air for unknown ids, so air
            // is treated the same as null here.
            if (item == null || item == Items.AIR) {
                sb.append("\n - ").append(idStr).append(": 未注册");
                continue;
            }
            ItemStack stack = new ItemStack(item);
            boolean allow = BakeriesIds.isTradeableFoodOrDrink(stack);
            sb.append("\n - ").append(idStr).append(": ").append(allow ? "允许" : "拒绝");
        }
        String report = sb.toString();
        source.sendSuccess(() -> Component.literal(report), true);
        return 1;
    }

    /**
     * Spawns a customer entity at the executor's position, facing the executor's yaw, and points
     * it at the given rack and owner. The rack must be a sellable container. configure runs before
     * addFreshEntity, so the entity enters the world already holding its owner and target rack.
     */
    private static int spawnCustomer(CommandSourceStack source, BlockPos rackPos, ServerPlayer owner) {
        ServerLevel level = source.getLevel();
        if (!(level.getBlockEntity(rackPos) instanceof Container)
                || !ShopContainerProfiles.isSellableContainer(level.getBlockState(rackPos).getBlock())) {
            source.sendFailure(Component.literal("目标位置不是 Bakeries 原面包架/玻璃面包架。"));
            return 0;
        }
        // EntityType.create can return null, which is reported as a failure rather than passed on.
        CustomerEntity customer = ModEntityTypes.CUSTOMER.get().create(level, EntitySpawnReason.COMMAND);
        if (customer == null) {
            source.sendFailure(Component.literal("顾客实体创建失败。"));
            return 0;
        }
        customer.configure(level, owner.getUUID(), rackPos);
        // snapTo sets position and rotation together. Pitch is fixed at 0, and yaw is taken from
        // the command source's rotation.
        customer.snapTo(source.getPosition().x(), source.getPosition().y(), source.getPosition().z(), source.getRotation().y, 0.0F);
        level.addFreshEntity(customer);
        source.sendSuccess(() -> Component.literal("已生成顾客，目标面包架=" + rackPos.toShortString() + "，店主=" + owner.getName().getString()), true);
        return 1;
    }

    /**
     * Prints the ShopBindingService.debugAccess text for the executor and pos.
     * getPlayerOrException throws CommandSyntaxException when a non-player runs this, and
     * Brigadier reports that as a command error.
     */
    private static int debugAccess(CommandSourceStack source, BlockPos pos) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        source.sendSuccess(() -> Component.literal("[BakeriesSim Access] " + ShopBindingService.debugAccess(player, pos)), true);
        return 1;
    }

    /**
     * Runs the same tag interaction a main-hand right-click would, with shift chosen by the
     * optional literal, and prints the InteractionResult. The command result is always 1, so the
     * printed result is the only sign of whether the tag applied.
     */
    private static int shopApplyTag(CommandSourceStack source, BlockPos pos, boolean shift) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        InteractionResult result = ShopBindingService.handleTagInteraction(level, player, pos, InteractionHand.MAIN_HAND, shift);
        source.sendSuccess(() -> Component.literal("[ShopTag] shift=" + shift
                + " pos=" + pos.toShortString()
                + " result=" + result), true);
        return 1;
    }

    /**
     * Prints one long diagnostic line for the block at pos, with nothing validated first: without
     * a block entity only the active flag and owner appear. With one, it adds slot prices, sales
     * and complaint counters, product summaries, popularity figures, unlock effects and advice.
     * Two popularity values appear. popularity comes from the data alone and drives the tier,
     * unlock effects, rare goods and next-tier preview. multiPop also uses the owner's baker level
     * and the branch container count, and drives only the unlock hint.
     */
    private static int shopStatus(CommandSourceStack source, BlockPos pos) {
        ServerLevel level = source.getLevel();
        boolean active = ShopBindingService.isShopActive(level, pos);
        var owner = ShopBindingService.rackShopOwner(level, pos);
        BlockEntity be = level.getBlockEntity(pos);
        StringBuilder sb = new StringBuilder();
        sb.append("shopActive=").append(active);
        sb.append(", owner=").append(owner.map(UUID::toString).orElse("none"));
        if (be != null) {
            var data = be.getData(ModDataAttachments.SHOP_BINDING);
            sb.append(", prices=[");
            // One entry per slot index below ShopBindingData.RACK_SLOTS; with four slots and two
            // priced, the output looks like [12,0,8,0].
            for (int i = 0; i < ShopBindingData.RACK_SLOTS; i++) {
                if (i > 0) sb.append(',');
                sb.append(data.slotPrice(i));
            }
            sb.append("]");
            sb.append(", salesCount=").append(data.totalSalesCount());
            sb.append(", salesRmb=").append(data.totalSalesRmb());
            sb.append(", complaints=").append(data.complaintCount());
            sb.append(", fines=").append(data.fineRmb());
            sb.append(", reputationRecoveryProgress=").append(data.reputationRecoveryProgress()).append("/3");
            sb.append(", lastSaleGameTime=").append(data.lastSaleGameTime());
            sb.append(", lastSold=");
            // A blank last-sold id means no sale has been recorded, and it prints as none.
            if (data.lastSoldItem().isBlank()) {
                sb.append("none");
            } else {
                sb.append(data.lastSoldItem()).append(" x").append(data.lastSoldCount());
            }
            sb.append(", productSales=").append(data.productSalesSummary());
            sb.append(", productInsight=").append(data.productBusinessSummary());
            sb.append(", productPlan=").append(ShopAdviceService.productProductionPlan(be, data));
            int popularity = ShopPopularityService.popularityScore(data);
            sb.append(", popularity=").append(popularity).append("/").append(100);
            sb.append(", tier=").append(ShopPopularityService.tierName(popularity));
            sb.append(", rawPopularity=").append(ShopPopularityService.rawPopularityScore(data));
            sb.append(", complaintPenalty=").append(ShopPopularityService.complaintPenalty(data));
            sb.append(", complaintScoreCap=").append(ShopPopularityService.complaintScoreCap(data));
            sb.append(", customerCooldownTicks=").append(ShopPopularityService.customerCooldownTicks(data));
            sb.append(", maxCustomersNearRack=").append(ShopPopularityService.maxCustomersNearRack(data));
            // 多因子人气展示；分店规模按 1 计
            int ownerLevel = 0;
            if (owner.isPresent()) {
                ServerPlayer ownerPlayer = level.getServer().getPlayerList().getPlayer(owner.get());
                if (ownerPlayer != null) ownerLevel = com.pribevik.bakeries_sim.baker.BakerLevelProvider.getLevel(ownerPlayer);
            }
            int branchContainers = 1;
            // The bonuses printed next are computed from the same owner level and container count
            // passed here.
            int multiPop = ShopPopularityService.popularityScore(data, ownerLevel, branchContainers);
            sb.append(", qualityWeightedSales=").append(data.qualityWeightedSalesCount());
            sb.append(", lingerVisits=").append(data.lingerVisits());
            sb.append(", bakerLevelBonus=").append(ShopPopularityService.bakerLevelBonus(ownerLevel));
            sb.append(", lingerBonus=").append(ShopPopularityService.lingerBonus(data));
            sb.append(", branchScaleBonus=").append(ShopPopularityService.branchScaleBonus(branchContainers));
            sb.append(", multiFactorPopularity=").append(multiPop).append("/").append(100);
            sb.append(", unlockHint=").append(ShopPopularityService.unlockHint(multiPop));
            // Unlock tier, price acceptance, flow cooldown, rare unlock and next tier all use the
            // data-only popularity, not multiPop.
            sb.append(", unlockTier=").append(com.pribevik.bakeries_sim.shop.ShopUnlockEffects.tierName(popularity)).append("[").append(com.pribevik.bakeries_sim.shop.ShopUnlockEffects.currentEffectSummary(popularity)).append("]");
            sb.append(", priceAcceptM=").append(com.pribevik.bakeries_sim.shop.ShopUnlockEffects.priceAcceptanceMultiplier(popularity));
            sb.append(", flowCooldownM=").append(com.pribevik.bakeries_sim.shop.ShopUnlockEffects.flowCooldownMultiplier(popularity));
            sb.append(", rareUnlocked=").append(com.pribevik.bakeries_sim.shop.ShopUnlockEffects.rareUnlocked(popularity));
            sb.append(", rareGoods=").append(com.pribevik.bakeries_sim.shop.RareGoodsService.unlocked(popularity) ? com.pribevik.bakeries_sim.shop.RareGoodsService.catalog().size() + "款" : "未解锁");
            sb.append(", nextTier=").append(com.pribevik.bakeries_sim.shop.ShopUnlockEffects.nextTierPreview(popularity));
            sb.append(", advice=").append(ShopAdviceService.shopAdvice(be, data));
        }
        String detail = sb.toString();
        source.sendSuccess(() -> Component.literal("[ShopStatus] " + pos.toShortString() + " " + detail), true);
        return 1;
    }

    /**
     * Sends the product sales report and the production plan as one broadcast line. Each
     * per-quality line from productSalesByQuality then follows, indented by two spaces and not
     * broadcast.
     */
    private static int shopProductReport(CommandSourceStack source, BlockPos pos) {
        ServerLevel level = source.getLevel();
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null || !ShopContainerProfiles.isSellableContainer(level.getBlockState(pos).getBlock())) {
            source.sendFailure(Component.literal("目标位置不是 Bakeries 可售展示容器。"));
            return 0;
        }
        ShopBindingData data = be.getData(ModDataAttachments.SHOP_BINDING);
        source.sendSuccess(() -> Component.literal("[ProductReport] " + pos.toShortString() + " " + data.productSalesReport()
                + "；生产：" + ShopAdviceService.productProductionPlan(be, data)), true);
        // Each line is sent separately; an empty list leaves only the header line.
        for (String line : data.productSalesByQuality()) {
            source.sendSuccess(() -> Component.literal("  " + line), false);
        }
        return 1;
    }

    /**
     * Prints only the production plan that ShopAdviceService derives from the block entity and its
     * binding data.
     */
    private static int shopProductionPlan(CommandSourceStack source, BlockPos pos) {
        ServerLevel level = source.getLevel();
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null || !ShopContainerProfiles.isSellableContainer(level.getBlockState(pos).getBlock())) {
            source.sendFailure(Component.literal("目标位置不是 Bakeries 可售展示容器。"));
            return 0;
        }
        ShopBindingData data = be.getData(ModDataAttachments.SHOP_BINDING);
        source.sendSuccess(() -> Component.literal("[ProductionPlan] " + pos.toShortString() + " " + ShopAdviceService.productProductionPlan(be, data)), true);
        return 1;
    }

    /**
     * Lists the container's per-slot offers in compact form. The block must have a sellable
     * profile and the block entity must be a Container, checked in that order with different
     * messages. The result is 1 only when at least one offer is ready, so the value reports
     * whether the rack can sell right now.
     */
    private static int shopOffers(CommandSourceStack source, BlockPos pos) {
        ServerLevel level = source.getLevel();
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null || !ShopContainerProfiles.isSellableContainer(level.getBlockState(pos).getBlock())) {
            source.sendFailure(Component.literal("目标位置不是 Bakeries 原面包架/玻璃面包架。"));
            return 0;
        }
        if (!(be instanceof Container rack)) {
            source.sendFailure(Component.literal("目标货架没有可读取库存。"));
            return 0;
        }
        List<RackOfferInspector.SlotOffer> offers = RackOfferInspector.inspect(be, rack);
        source.sendSuccess(() -> Component.literal("[ShopOffers] " + pos.toShortString() + " " + RackOfferInspector.formatCompact(offers)), true);
        return RackOfferInspector.readyCount(offers) > 0L ? 1 : 0;
    }

    /**
     * Describes the sellable profile matched for the block state: its id, display name, sale slot
     * count, category and the real container size. A block with no profile fails. A profile match
     * without a Container block entity still succeeds and prints noContainer.
     */
    private static int shopProfile(CommandSourceStack source, BlockPos pos) {
        ServerLevel level = source.getLevel();
        BlockEntity be = level.getBlockEntity(pos);
        var profileOpt = ShopContainerProfiles.forState(level.getBlockState(pos));
        if (profileOpt.isEmpty()) {
            source.sendFailure(Component.literal("目标方块不是 Bakeries 可售展示容器：" + level.getBlockState(pos).getBlock().getName().getString()));
            return 0;
        }
        String containerInfo = be instanceof Container container
                ? "containerSize=" + container.getContainerSize()
                : "noContainer";
        source.sendSuccess(() -> Component.literal("[ShopProfile] " + pos.toShortString()
                + " id=" + profileOpt.get().id()
                + " name=" + profileOpt.get().displayName()
                + " saleSlots=" + profileOpt.get().saleSlotCount()
                + " category=" + profileOpt.get().category().displayName()
                + " " + containerInfo), true);
        return 1;
    }

    /** 按 UUID 直接创建分店（GM 调试用，不校验许可证）。 */
    private static int branchCreate(CommandSourceStack source, UUID ownerUuid, BlockPos pos) {
        // Creates the branch in the executor's current level at pos through createBranchExplicit
        // and prints its id, name, center and radius. The result is always 1.
        StoreBranch branch = StoreBranchSavedData.get(source.getLevel()).createBranchExplicit(source.getLevel(), ownerUuid, pos);
        source.sendSuccess(() -> Component.literal("[BranchCreate] owner=" + ownerUuid
                + " branch=#" + branch.id() + " " + branch.name()
                + " center=" + branch.center().toShortString()
                + " radius=" + branch.radius()), true);
        return 1;
    }

    /**
     * UUID front end for branchCreate. A malformed UUID string fails before any branch data is
     * read.
     */
    private static int branchCreateUuid(CommandSourceStack source, String uuidRaw, BlockPos pos) {
        UUID ownerUuid;
        try {
            ownerUuid = UUID.fromString(uuidRaw);
        } catch (IllegalArgumentException ex) {
            source.sendFailure(Component.literal("UUID 格式不正确：" + uuidRaw));
            return 0;
        }
        return branchCreate(source, ownerUuid, pos);
    }

    /**
     * 按许可证规则创建分店（GM 调试入口）：
     *   - 位置已在该 owner 的分店范围内 → 直接走 branchCreate，不扣证；
     *   - 该 owner 尚无任何分店（首店）→ 免证；
     *   - 第二家起 → 必须有分店许可证，消耗一张。
     */
    private static int branchCreateWithPermit(CommandSourceStack source, ServerPlayer owner, BlockPos pos) {
        // Worked cases: an owner with no branches gets one created without touching permits. An
        // owner with two branches and one permit passes the unlock gate, spends the permit and
        // ends with permitsLeft=0. The same owner with no permits passes the gate, fails at
        // consumeOne, and nothing is created. The permit count in the message is read again after
        // creation, so it shows the value after any consumption.
        ServerLevel level = source.getLevel();
        StoreBranchSavedData branchData = StoreBranchSavedData.get(level);

        // 位置已被覆盖则不扣证；否则看 owner 是否已有分店。
        if (branchData.findContaining(owner.getUUID(), level.dimension(), pos).isPresent()) {
            return branchCreate(source, owner.getUUID(), pos);
        }
        // The unlock gate and permits apply only from the second branch on; at zero branches both
        // are skipped.
        if (branchData.branchCount(owner.getUUID()) > 0) {
            // 链式解锁门槛先于扣证：被拦下时许可证不丢
            BranchUnlockGate.UnlockCheck gate = BranchUnlockGate.check(level, owner);
            if (!gate.allowed()) {
                source.sendFailure(Component.literal(gate.message()));
                return 0;
            }
            BranchLicenseSavedData permits = BranchLicenseSavedData.get(level);
            // consumeOne returns false when the owner has no permit left, and creation stops with
            // a hint to buy or grant one.
            if (!permits.consumeOne(owner.getUUID())) {
                source.sendFailure(Component.literal("没有可用分店许可证：请先在商城购买，或使用 branch_license grant 调试发放。"));
                return 0;
            }
        }

        // Reached only after every required check and any permit consumption has passed.
        StoreBranch branch = branchData.createBranchExplicit(level, owner.getUUID(), pos);
        int permitsLeft = BranchLicenseSavedData.get(level).permits(owner.getUUID());
        source.sendSuccess(() -> Component.literal("[BranchCreatePermit] owner=" + owner.getName().getString()
                + " branch=#" + branch.id() + " " + branch.name()
                + " center=" + branch.center().toShortString()
                + " radius=" + branch.radius()
                + " permitsLeft=" + permitsLeft), true);
        return 1;
    }

    /**
     * 按 id 删除指定分店。
     *   - 第一次只查该 owner 名下的这家分店，列出 name + center 让 GM 确认；
     *   - 第二次 confirm 真正执行删除，按 id 找不到或 owner 不匹配就失败。
     *   - 不退许可证；该 owner 名下其它分店保留。
     */
    private static int branchRemovePreview(CommandSourceStack source, ServerPlayer owner, int branchId) {
        // Read-only first step. It looks up the id among this owner's branches and reports
        // not-found if the id is absent or belongs to someone else. Otherwise it shows the branch
        // name and center, plus 0 or 1 for whether a manager would be unbound. No state is
        // recorded between the steps, so the confirm step repeats all checks itself.
        ServerLevel level = source.getLevel();
        StoreBranchSavedData branchData = StoreBranchSavedData.get(level);
        Optional<StoreBranch> target = branchData.branches().stream()
                .filter(b -> b.id() == branchId && b.ownerUuid().equals(owner.getUUID()))
                .findFirst();
        if (target.isEmpty()) {
            source.sendFailure(Component.literal("[BranchRemove] not-found owner=" + owner.getName().getString()
                    + " branchId=" + branchId));
            return 0;
        }
        StoreBranch b = target.get();
        int staffAssigned = owner.getData(ModDataAttachments.STORE_MANAGER.get()).hasManager(branchId) ? 1 : 0;
        source.sendSuccess(() -> Component.literal("[BranchRemove] 将删除 " + owner.getName().getString()
                + " 的 " + branchId + "号店（name=" + b.name()
                + " center=" + b.center().toShortString()
                + " 店长待解绑=" + staffAssigned + "）；再次执行 branch_remove " + owner.getName().getString()
                + " " + branchId + " confirm 确认。不退许可证，不复用 branchId。"), true);
        return 1;
    }

    /**
     * Second step: removes one branch and unbinds its manager from the owner's STORE_MANAGER data.
     * Ownership is checked before removal, so an id owned by another player fails with mismatch
     * and stays in place. For example, an id that no longer exists gives not-found, and an id
     * owned by another player gives mismatch with that player's UUID.
     */
    private static int branchRemoveConfirm(CommandSourceStack source, ServerPlayer owner, int branchId) {
        ServerLevel level = source.getLevel();
        StoreBranchSavedData branchData = StoreBranchSavedData.get(level);
        // 先核对归属，避免删掉别人的分店
        Optional<StoreBranch> existing = branchData.branches().stream()
                .filter(b -> b.id() == branchId)
                .findFirst();
        if (existing.isPresent() && !existing.get().ownerUuid().equals(owner.getUUID())) {
            source.sendFailure(Component.literal("[BranchRemove] mismatch owner=" + owner.getName().getString()
                    + " branchId=" + branchId + " actualOwner=" + existing.get().ownerUuid()));
            return 0;
        }
        // removeBranchById works by id alone; the ownership check above is what keeps other
        // owners' branches out of it.
        Optional<StoreBranch> removed = branchData.removeBranchById(branchId);
        // The removed branch is checked again. An empty result means not-found, and a present one
        // with another owner is reported as mismatch.
        if (removed.isEmpty() || !removed.get().ownerUuid().equals(owner.getUUID())) {
            if (removed.isPresent()) {
                source.sendFailure(Component.literal("[BranchRemove] mismatch owner=" + owner.getName().getString()
                        + " branchId=" + branchId + " actualOwner=" + removed.get().ownerUuid()));
            } else {
                source.sendFailure(Component.literal("[BranchRemove] not-found owner=" + owner.getName().getString()
                        + " branchId=" + branchId));
            }
            return 0;
        }
        // removeForBranch's boolean becomes the 0 or 1 in the message. Permits are not refunded.
        int unassigned = owner.getData(ModDataAttachments.STORE_MANAGER.get()).removeForBranch(branchId) ? 1 : 0;
        StoreBranch b = removed.get();
        source.sendSuccess(() -> Component.literal("[BranchRemove] owner=" + owner.getName().getString()
                + " branchId=" + branchId + " name=" + b.name() + " removed=true unassigned=" + unassigned), true);
        return 1;
    }

    /**
     * 一键清空 owner 全部分店：两步确认。
     *   - 第一步只展示待清空的 id 列表（按 id 升序）；无分店时直接提示。
     *   - 第二步 confirm 真正 removeAllForOwner。
     *   - 不退许可证、不改 nextId、不碰其它 owner。
     */
    private static int branchRemoveAllPreview(CommandSourceStack source, ServerPlayer owner) {
        // Read-only first step for clearing all of an owner's branches. Ids are sorted ascending,
        // so branches 5, 2 and 9 print as ids=2,5,9. The manager count is how many of those
        // branches currently have a manager. An owner with no branches gets a success message and
        // result 1.
        ServerLevel level = source.getLevel();
        StoreBranchSavedData branchData = StoreBranchSavedData.get(level);
        List<StoreBranch> targets = branchData.branches().stream()
                .filter(b -> b.ownerUuid().equals(owner.getUUID()))
                .sorted(Comparator.comparingInt(StoreBranch::id))
                .toList();
        if (targets.isEmpty()) {
            source.sendSuccess(() -> Component.literal("[BranchRemoveAll] " + owner.getName().getString()
                    + " 未拥有任何分店。"), true);
            return 1;
        }
        StringBuilder idList = new StringBuilder();
        for (int i = 0; i < targets.size(); i++) {
            if (i > 0) idList.append(",");
            idList.append(targets.get(i).id());
        }
        // Counts managed branches by asking the owner's STORE_MANAGER data about each branch id.
        int staffAssigned = (int) targets.stream().filter(t -> owner.getData(ModDataAttachments.STORE_MANAGER.get()).hasManager(t.id())).count();
        // Values used inside the message supplier are copied into effectively final locals, as
        // Java lambdas require.
        String idsForLambda = idList.toString();
        int targetCount = targets.size();
        source.sendSuccess(() -> Component.literal("[BranchRemoveAll] 将清空 " + owner.getName().getString()
                + " 的全部 " + targetCount + " 家分店（ids=" + idsForLambda
                + " 店长待解绑=" + staffAssigned + "）；再次执行 branch_remove_all " + owner.getName().getString()
                + " confirm 确认。不退许可证。"), true);
        return 1;
    }

    /**
     * Removes every branch of the owner and unbinds each branch's manager. The removed ids are
     * printed in the order removeAllForOwner returned them, unsorted here. Removing nothing still
     * counts as success, with removed=0.
     */
    private static int branchRemoveAllConfirm(CommandSourceStack source, ServerPlayer owner) {
        ServerLevel level = source.getLevel();
        StoreBranchSavedData branchData = StoreBranchSavedData.get(level);
        List<StoreBranch> removed = branchData.removeAllForOwner(owner.getUUID());
        if (removed.isEmpty()) {
            source.sendSuccess(() -> Component.literal("[BranchRemoveAll] owner=" + owner.getName().getString()
                    + " removed=0"), true);
            return 1;
        }
        int totalUnassigned = 0;
        StringBuilder idList = new StringBuilder();
        for (int i = 0; i < removed.size(); i++) {
            StoreBranch b = removed.get(i);
            // Each removed id is looked up in the owner's manager data; the sum counts managers
            // actually unbound.
            totalUnassigned += owner.getData(ModDataAttachments.STORE_MANAGER.get()).removeForBranch(b.id()) ? 1 : 0;
            if (i > 0) idList.append(",");
            idList.append(b.id());
        }
        // Effectively final copy of the running total, so the message lambda can capture it.
        int unassigned = totalUnassigned;
        String ids = idList.toString();
        int n = removed.size();
        source.sendSuccess(() -> Component.literal("[BranchRemoveAll] owner=" + owner.getName().getString()
                + " removed=" + n + " ids=" + ids
                + " unassigned=" + unassigned), true);
        return 1;
    }

    /**
     * 一键重置：两步确认。
     *   - 第一步只展示 ownerBranches / otherOwnersBranches / nextId 当前值，不改任何状态。
     *   - 第二步 confirm 执行 removeAllForOwner，并在全世界零分店时 resetNextIdIfEmpty。
     */
    private static int branchResetPreview(CommandSourceStack source, ServerPlayer owner) {
        // Read-only first step for a reset. It counts this owner's branches, the other owners'
        // branches (all branches minus the owner's), and reads the current nextId. For example, 5
        // branches in the world with 3 owned gives otherOwnersBranches=2. The confirm step would
        // then remove the 3 and keep nextId as it is.
        ServerLevel level = source.getLevel();
        StoreBranchSavedData branchData = StoreBranchSavedData.get(level);
        int ownerCount = (int) branchData.branches().stream()
                .filter(b -> b.ownerUuid().equals(owner.getUUID()))
                .count();
        int worldCount = branchData.branches().size();
        int otherCount = worldCount - ownerCount;
        int nextIdNow = branchData.nextIdValue();
        source.sendSuccess(() -> Component.literal("[BranchReset] 将重置 " + owner.getName().getString()
                + "：删除 ownerBranches=" + ownerCount
                + "，解绑该 owner 全部店长，清该 owner 离线收益。"
                + "resetNextId 需全世界零分店；otherOwnersBranches=" + otherCount + "，nextId=" + nextIdNow
                + "。再次执行 branch_reset " + owner.getName().getString() + " confirm 确认。"), true);
        return 1;
    }

    private static int branchResetConfirm(CommandSourceStack source, ServerPlayer owner) {
        ServerLevel level = source.getLevel();
        StoreBranchSavedData branchData = StoreBranchSavedData.get(level);
        // The owner's branches are removed before resetNextIdIfEmpty runs, so they never block the
        // reset; only other owners' branches can.
        List<StoreBranch> removed = branchData.removeAllForOwner(owner.getUUID());
        int removedCount = removed.size();
        int totalUnassigned = 0;
        for (StoreBranch b : removed) {
            totalUnassigned += owner.getData(ModDataAttachments.STORE_MANAGER.get()).removeForBranch(b.id()) ? 1 : 0;
        }
        int offlineCleared = 0;
        // 仅当全世界零分店时才重置 nextId
        boolean resetOk = branchData.resetNextIdIfEmpty();
        // Read after removal, so this count holds only other owners' branches. When resetOk is
        // false, it explains why nextId stayed.
        int otherCount = branchData.branches().size();
        int nextIdAfter = branchData.nextIdValue();
        // Both outcomes report success with result 1; resetNextId=true or false in the text tells
        // them apart.
        if (resetOk) {
            int unassigned = totalUnassigned;
            source.sendSuccess(() -> Component.literal("[BranchReset] owner=" + owner.getName().getString()
                    + " removed=" + removedCount
                    + " unassigned=" + unassigned
                    + " offlineCleared=" + offlineCleared
                    + " resetNextId=true nextId=" + nextIdAfter), true);
        } else {
            int unassigned = totalUnassigned;
            source.sendSuccess(() -> Component.literal("[BranchReset] owner=" + owner.getName().getString()
                    + " removed=" + removedCount
                    + " unassigned=" + unassigned
                    + " offlineCleared=" + offlineCleared
                    + " resetNextId=false reason=worldNotEmpty otherOwnersBranches=" + otherCount
                    + " nextId=" + nextIdAfter), true);
        }
        return 1;
    }

    private static int parseInspectionKind(String kind) {
        return switch (kind.toLowerCase()) {
            case "restock", "补货" -> 1;
            case "pricing", "price", "定价" -> 2;
            case "stock", "inventory", "盘点", "库存" -> 3;
            case "error", "check", "异常" -> 4;
            case "patrol", "巡店" -> 5;
            case "none", "clear" -> 0;
            default -> 0;
        };
    }

    /**
     * Read-only license report for the owner: permits held, next license price, branch count and
     * current balance.
     */
    private static int branchLicenseStatus(CommandSourceStack source, ServerPlayer owner) {
        ServerLevel level = source.getLevel();
        int permits = BranchLicenseService.permits(level, owner);
        long price = BranchLicenseService.nextPrice(level, owner);
        int branches = StoreBranchSavedData.get(level).branchCount(owner.getUUID());
        source.sendSuccess(() -> Component.literal("[BranchLicense] owner=" + owner.getName().getString()
                + " branches=" + branches
                + " permits=" + permits
                + " nextPrice=" + price
                + " balance=" + EconomyService.getBalance(owner)), true);
        return 1;
    }

    /**
     * Buys one branch license for the executing player through BranchLicenseService.buyOne.
     * Success and failure messages both include the price the service reported.
     */
    private static int branchLicenseBuy(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("这个命令只能由玩家执行。"));
            return 0;
        }
        var result = BranchLicenseService.buyOne(player);
        if (!result.success()) {
            source.sendFailure(Component.literal("[BranchLicenseBuy] 失败：" + result.message() + " price=" + result.price()));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("[BranchLicenseBuy] " + result.message() + " price=" + result.price()), true);
        return 1;
    }

    private static int branchLicenseGrant(CommandSourceStack source, ServerPlayer owner, int count) {
        // Adds count permits (1 to 64 from the argument) without charging money. The total shown
        // is read inside the message supplier, after the grant has run.
        BranchLicenseSavedData.get(source.getLevel()).grant(owner.getUUID(), count);
        source.sendSuccess(() -> Component.literal("[BranchLicenseGrant] owner=" + owner.getName().getString()
                + " grants=" + count
                + " permits=" + BranchLicenseSavedData.get(source.getLevel()).permits(owner.getUUID())), true);
        return 1;
    }

    /**
     * Online-player front end that passes the player's name and UUID to the shared status builder.
     */
    private static int branchStatus(CommandSourceStack source, ServerPlayer owner, BlockPos pos) {
        return branchStatus(source, owner.getName().getString(), owner.getUUID(), pos);
    }

    /** 按 UUID 查看分店状态（不要求玩家在线）。 */
    private static int branchStatusUuid(CommandSourceStack source, String uuidRaw, BlockPos pos) {
        // Front end that works for offline owners. The display name is the literal word uuid,
        // since no player object is available.
        UUID ownerUuid;
        try {
            ownerUuid = UUID.fromString(uuidRaw);
        } catch (IllegalArgumentException ex) {
            source.sendFailure(Component.literal("UUID 格式不正确：" + uuidRaw));
            return 0;
        }
        return branchStatus(source, "uuid", ownerUuid, pos);
    }

    /**
     * Prints every branch of the owner, from all dimensions, each with a compact summary. When pos
     * is given, it also shows which branch contains pos and the nearest branch with its horizontal
     * distance. The result is 0 when the owner has no branches, even though the report is still
     * sent.
     */
    private static int branchStatus(CommandSourceStack source, String ownerName, UUID ownerUuid, BlockPos pos) {
        ServerLevel level = source.getLevel();
        StoreBranchSavedData data = StoreBranchSavedData.get(level);
        List<StoreBranch> branches = data.branches().stream()
                .filter(branch -> branch.ownerUuid().equals(ownerUuid))
                .toList();
        StringBuilder sb = new StringBuilder();
        sb.append("owner=").append(ownerName)
                .append(" uuid=").append(ownerUuid)
                .append(" branches=").append(branches.size());
        for (StoreBranch branch : branches) {
            StoreBranchSummaryService.BranchSummary summary = StoreBranchSummaryService.summarize(level, branch);
            sb.append("; #").append(branch.id()).append(" ").append(branch.name())
                    .append(" dim=").append(branch.dimension().identifier())
                    .append(" center=").append(branch.center().toShortString())
                    .append(" radius=").append(branch.radius())
                    .append(" {summary: ").append(summary.compact()).append("}");
        }
        if (pos != null) {
            // Both lookups are limited to this owner and the executor's dimension, and print none
            // when nothing matches.
            Optional<StoreBranch> containing = data.findContaining(ownerUuid, level.dimension(), pos);
            Optional<StoreBranch> nearest = data.nearest(ownerUuid, level.dimension(), pos);
            sb.append("; queryPos=").append(pos.toShortString())
                    .append(" inBranch=").append(containing.map(branch -> "#" + branch.id()).orElse("none"))
                    .append(" nearest=").append(nearest.map(branch -> "#" + branch.id() + " dist=" + branch.distanceHorizontalBlocks(pos)).orElse("none"));
        }
        source.sendSuccess(() -> Component.literal("[BranchStatus] " + sb), true);
        return branches.isEmpty() ? 0 : 1;
    }

    /** /bakersim branches 入口：无参时查看执行者自己的分店，带参时按 UUID 查看；owner 在线则显示其名字，否则显示 UUID 前 8 位。 */
    private static int branchesStatus(CommandSourceStack source, UUID overrideOwnerUuid) {
        // Resolves the owner, then sends either a coloured overview of that owner's branches or,
        // if there are none, a short onboarding guide. Without an explicit UUID the executor must
        // be a player, so console and RCON callers need the owner or UUID variants. Branch data is
        // always read from the overworld's saved data, whatever level the command runs in.
        UUID ownerUuid = overrideOwnerUuid;
        String ownerName;
        if (ownerUuid == null) {
            ServerPlayer self = source.getPlayer();
            if (self == null) {
                source.sendFailure(Component.literal("无参 branches_status 必须由玩家执行；RCON 请用 branches_status <owner> 或 branches_status_uuid <uuid>。"));
                return 0;
            }
            ownerUuid = self.getUUID();
            ownerName = self.getName().getString();
        } else {
            ServerPlayer maybe = source.getServer().getPlayerList().getPlayer(ownerUuid);
            // Looked up only to choose a display name. An offline owner is shown by the first
            // eight characters of the UUID string, the hex block before the first hyphen.
            ownerName = maybe == null ? ownerUuid.toString().substring(0, 8) : maybe.getName().getString();
        }
        ServerLevel rootLevel = source.getServer().overworld();
        StoreBranchSavedData branchData = StoreBranchSavedData.get(rootLevel);
        ServerPlayer staffOwner = source.getServer().getPlayerList().getPlayer(ownerUuid);
        // Manager data lives on the online player. For an offline owner a newly constructed
        // StoreManagerData is used, so the lines do not reflect that owner's stored managers.
        StoreManagerData staffData = staffOwner == null ? new StoreManagerData() : staffOwner.getData(ModDataAttachments.STORE_MANAGER.get());
        // Effectively final copy of the resolved owner, for the stream filter and the message
        // suppliers.
        final UUID finalOwnerUuid = ownerUuid;
        // Sorted by id, so the header, overview and per-branch lines list branches in a stable
        // order.
        List<StoreBranch> myBranches = branchData.branches().stream()
                .filter(b -> b.ownerUuid().equals(finalOwnerUuid))
                .sorted((a, b) -> Integer.compare(a.id(), b.id()))
                .toList();
        // The header reads like [分店状态] name 共有 3 家店, with the count in aqua bold; the one-line
        // overview follows it.
        if (!myBranches.isEmpty()) {
            MutableComponent header = Component.literal("[分店状态] ").withStyle(Style.EMPTY.applyFormat(ChatFormatting.GOLD).applyFormat(ChatFormatting.BOLD));
            header.append(Component.literal(ownerName + " 共有 ").withStyle(WHITE));
            header.append(Component.literal(String.valueOf(myBranches.size())).withStyle(Style.EMPTY.applyFormat(ChatFormatting.AQUA).applyFormat(ChatFormatting.BOLD)));
            header.append(Component.literal(" 家店").withStyle(WHITE));
            source.sendSuccess(() -> header, true);
            source.sendSuccess(() -> buildBranchOverviewLine(source, staffData, myBranches, finalOwnerUuid), true);
        }
        // No branches: a five-part guide covering placing the cash register, its crafting recipe,
        // creating the first branch, licenses for later branches, and this command. The result is
        // 1 here, unlike branchStatus, which returns 0 for an owner without branches.
        if (myBranches.isEmpty()) {
            Style gold = Style.EMPTY.applyFormat(ChatFormatting.GOLD).applyFormat(ChatFormatting.BOLD);
            Style gray = Style.EMPTY.applyFormat(ChatFormatting.GRAY).applyFormat(ChatFormatting.BOLD);
            Style yellowBold = Style.EMPTY.applyFormat(ChatFormatting.YELLOW).applyFormat(ChatFormatting.BOLD);
            Style greenBold = Style.EMPTY.applyFormat(ChatFormatting.GREEN).applyFormat(ChatFormatting.BOLD);
            Style aquaUnderline = Style.EMPTY.applyFormat(ChatFormatting.AQUA).applyFormat(ChatFormatting.UNDERLINE);

            MutableComponent empty = Component.literal("[分店状态] ").withStyle(gold);
            empty.append(Component.literal(ownerName + " 还没有分店。").withStyle(WHITE));
            source.sendSuccess(() -> empty, true);

            MutableComponent step1 = Component.literal("[步骤] ").withStyle(gold);
            step1.append(Component.literal("1. 摆下并 ").withStyle(WHITE));
            step1.append(Component.literal("Shift+右键 收银电脑").withStyle(yellowBold));
            step1.append(Component.literal("，打开经营总览。").withStyle(WHITE));
            source.sendSuccess(() -> step1, true);

            MutableComponent recipe = Component.literal("[提示] ").withStyle(gray);
            recipe.append(Component.literal("没 ").withStyle(WHITE));
            recipe.append(Component.literal("收银电脑").withStyle(greenBold));
            recipe.append(Component.literal("？工作台合成：").withStyle(WHITE));
            recipe.append(Component.literal("5铁 + 红石 + 石英 + 2玻璃").withStyle(yellowBold));
            recipe.append(Component.literal("（也可查配方书/JEI）。").withStyle(WHITE));
            source.sendSuccess(() -> recipe, true);

            MutableComponent step2 = Component.literal("[步骤] ").withStyle(gold);
            step2.append(Component.literal("2. 在店铺页点 ").withStyle(WHITE));
            step2.append(Component.literal("\"创建分店\"").withStyle(yellowBold));
            step2.append(Component.literal("，先立第一家店（首店免许可证）。").withStyle(WHITE));
            source.sendSuccess(() -> step2, true);

            MutableComponent tip1 = Component.literal("[提示] ").withStyle(gray);
            tip1.append(Component.literal("第二家起：在收银电脑商城购买 ").withStyle(WHITE));
            tip1.append(Component.literal("分店许可证").withStyle(yellowBold));
            tip1.append(Component.literal("，再创建分店。").withStyle(WHITE));
            source.sendSuccess(() -> tip1, true);

            MutableComponent tip2 = Component.literal("[提示] ").withStyle(gray);
            tip2.append(Component.literal("立完店后，再输入 ").withStyle(WHITE));
            tip2.append(Component.literal("/bakersim branches").withStyle(aquaUnderline));
            tip2.append(Component.literal(" 查看分店总览。").withStyle(WHITE));
            source.sendSuccess(() -> tip2, true);
            return 1;
        }
        // Each branch gets a header line naming its manager and a body line with its stock
        // figures. Both suppliers capture staffData and the branch.
        for (StoreBranch branch : myBranches) {
            source.sendSuccess(() -> formatBranchHeaderLine(staffData, branch, finalOwnerUuid), true);
            source.sendSuccess(() -> formatBranchBodyLine(source, staffData, branch, finalOwnerUuid), true);
        }
        return 1;
    }

    /** 分店状态总览行：关键数词白色（不加粗），诊断词（未指派/有缺货）红色粗体，零数不显示。 */
    private static MutableComponent buildBranchOverviewLine(CommandSourceStack source, StoreManagerData staffData,
                                                            List<StoreBranch> myBranches, UUID ownerUuid) {
        // Puts each branch into exactly one bucket, checked in this order: no manager; dimension
        // level unavailable (also counted as unassigned); no containers; any empty offer; any
        // unpriced offer; otherwise operating. For example, four branches where one has no
        // manager, one has no racks and two are stocked and priced give 共4家：未指派1 / 待摆货架1 / 可营业2.
        // Only the unassigned and shortage counts are shown in red bold.
        int unassigned = 0, noRack = 0, hasShortage = 0, pendingPrice = 0, operating = 0;
        for (StoreBranch branch : myBranches) {
            Optional<ManagerEntry> manager = staffData.byBranch(branch.id());
            if (manager.isEmpty()) { unassigned++; continue; }
            ServerLevel branchLevel = source.getServer().getLevel(branch.dimension());
            if (branchLevel == null) { unassigned++; continue; }
            StoreBranchSummaryService.BranchSummary s = StoreBranchSummaryService.summarize(branchLevel, branch);
            if (s.containerCount() == 0) { noRack++; continue; }
            if (s.emptyOffers() > 0) { hasShortage++; continue; }
            if (s.noPriceOffers() > 0) { pendingPrice++; continue; }
            operating++;
        }
        MutableComponent line = Component.literal("[总览] ").withStyle(Style.EMPTY.applyFormat(ChatFormatting.GOLD).applyFormat(ChatFormatting.BOLD));
        line.append(Component.literal("共" + myBranches.size() + "家：").withStyle(WHITE));
        // A one-element array lets appendOverviewItem clear the first-item flag, since Java passes
        // booleans by value.
        boolean[] first = new boolean[]{true};
        appendOverviewItem(line, first, "未指派", unassigned, true);
        appendOverviewItem(line, first, "待摆货架", noRack, false);
        appendOverviewItem(line, first, "有缺货", hasShortage, true);
        appendOverviewItem(line, first, "待定价", pendingPrice, false);
        appendOverviewItem(line, first, "可营业", operating, false);
        // If no bucket was appended, the line ends with a plain normal-operation note.
        if (first[0]) {
            line.append(Component.literal("运营正常").withStyle(WHITE));
        }
        return line;
    }

    /**
     * Appends label followed by n and skips counts of zero or below. A dark gray slash goes before
     * every item except the first. alertWhenNonZero selects ALERT_BOLD instead of WHITE, so 未指派
     * and 有缺货 stand out whenever they appear.
     */
    private static void appendOverviewItem(MutableComponent line, boolean[] first, String label, int n, boolean alertWhenNonZero) {
        if (n <= 0) return;
        if (!first[0]) line.append(Component.literal(" / ").withStyle(Style.EMPTY.applyFormat(ChatFormatting.DARK_GRAY)));
        first[0] = false;
        Style itemStyle = alertWhenNonZero ? ALERT_BOLD : WHITE;
        line.append(Component.literal(label + n).withStyle(itemStyle));
    }

    /** /bakersim phase2 branches_status_uuid <uuid> 入口。 */
    private static int branchesStatusUuidWrapper(CommandSourceStack source, String uuidRaw) {
        // Parses the UUID and delegates; a malformed string fails with result 0.
        UUID uuid;
        try { uuid = UUID.fromString(uuidRaw); }
        catch (IllegalArgumentException ex) {
            source.sendFailure(Component.literal("UUID 格式不正确：" + uuidRaw)); return 0;
        }
        return branchesStatus(source, uuid);
    }

    /** 店头行：关键词白色（不加粗），诊断词红色粗体。 */
    private static MutableComponent formatBranchHeaderLine(StoreManagerData staffData, StoreBranch branch, UUID ownerUuid) {
        // A gold bold [id号店] prefix, followed either by the red bold unassigned-manager note or by
        // the manager's level, e.g. [3号店] 店长 Lv2.
        Optional<ManagerEntry> manager = staffData.byBranch(branch.id());
        MutableComponent header = Component.literal("[" + branch.id() + "号店] ").withStyle(Style.EMPTY.applyFormat(ChatFormatting.GOLD).applyFormat(ChatFormatting.BOLD));
        if (manager.isEmpty()) {
            header.append(Component.literal("未指派店长").withStyle(ALERT_BOLD));
            return header;
        }
        header.append(Component.literal("店长 ").withStyle(WHITE));
        header.append(Component.literal("Lv" + manager.get().managerLevel()).withStyle(WHITE));
        return header;
    }

    /** body 行：summarize + 结论，竖线分隔；关键词白色（不加粗），诊断词红色粗体。 */
    private static MutableComponent formatBranchBodyLine(CommandSourceStack source, StoreManagerData staffData,
                                                         StoreBranch branch, UUID ownerUuid) {
        // Stops at the first blocking condition (no manager, branch dimension unavailable, or no
        // containers), each with its own short note. Otherwise it lists container, empty, unpriced
        // and ready counts separated by gray bars. The anomaly count appears in red only when
        // non-zero, and the line ends with deriveBranchAdvice. The empty count turns red bold only
        // when above zero.
        Optional<ManagerEntry> manager = staffData.byBranch(branch.id());
        MutableComponent body = Component.literal(" ").withStyle(WHITE);
        if (manager.isEmpty()) {
            body.append(Component.literal("先指派店长").withStyle(ALERT_BOLD));
            return body;
        }
        ServerLevel branchLevel = source.getServer().getLevel(branch.dimension());
        if (branchLevel == null) {
            body.append(Component.literal("远程维度不可用").withStyle(ALERT_BOLD));
            return body;
        }
        // The summary is computed against the branch's own dimension level, fetched from the
        // server by dimension key.
        StoreBranchSummaryService.BranchSummary summary = StoreBranchSummaryService.summarize(branchLevel, branch);
        // With no containers the body shows only the no-racks note and a hint to place racks or
        // come closer, and returns before any offer counts.
        if (summary.containerCount() == 0) {
            body.append(Component.literal("没有货架").withStyle(WHITE));
            appendSeparator(body);
            body.append(Component.literal("先摆货架/靠近查看").withStyle(WHITE));
            return body;
        }
        body.append(Component.literal("货架" + summary.containerCount()).withStyle(WHITE));
        appendSeparator(body);
        Style emptyStyle = summary.emptyOffers() > 0 ? ALERT_BOLD : WHITE;
        body.append(Component.literal("缺货" + summary.emptyOffers()).withStyle(emptyStyle));
        appendSeparator(body);
        body.append(Component.literal("待定价" + summary.noPriceOffers()).withStyle(WHITE));
        appendSeparator(body);
        body.append(Component.literal("可卖" + summary.readyOffers()).withStyle(WHITE));
        if (summary.notTradeableOffers() > 0) {
            appendSeparator(body);
            Style notTradeStyle = Style.EMPTY.applyFormat(ChatFormatting.RED).applyFormat(ChatFormatting.BOLD);
            body.append(Component.literal("异常" + summary.notTradeableOffers()).withStyle(notTradeStyle));
        }
        appendSeparator(body);
        // hasManager is passed as true because the no-manager case has already returned above.
        String advice = deriveBranchAdvice(true, summary);
        body.append(Component.literal(advice).withStyle(WHITE));
        return body;
    }

    /** 单行版分店状态：店头与 body 合为一行。 */
    private static MutableComponent formatBranchStatusLine(CommandSourceStack source, Object status,
                                                           StoreBranch branch, UUID ownerUuid) {
        ServerLevel branchLevel = source.getServer().getLevel(branch.dimension());
        Optional<Object> manager = Optional.empty();
        MutableComponent line = Component.literal("[" + branch.id() + "号店] ").withStyle(Style.EMPTY.applyFormat(ChatFormatting.GOLD).applyFormat(ChatFormatting.BOLD));
        if (manager.isEmpty()) {
            line.append(Component.literal("未指派店长").withStyle(ALERT_BOLD));
            appendSeparator(line);
            line.append(Component.literal("先指派店长").withStyle(ALERT_BOLD));
            return line;
        }
        manager.get();
        line.append(Component.literal("店长 ").withStyle(WHITE));
        line.append(Component.literal("未指派").withStyle(WHITE));
        if (branchLevel == null) {
            appendSeparator(line);
            line.append(Component.literal("远程维度不可用").withStyle(ALERT_BOLD));
            return line;
        }
        StoreBranchSummaryService.BranchSummary summary = StoreBranchSummaryService.summarize(branchLevel, branch);
        if (summary.containerCount() == 0) {
            appendSeparator(line);
            line.append(Component.literal("没有货架").withStyle(WHITE));
            appendSeparator(line);
            line.append(Component.literal("先摆货架/靠近查看").withStyle(WHITE));
            return line;
        }
        appendSeparator(line);
        line.append(Component.literal("货架" + summary.containerCount()).withStyle(WHITE));
        appendSeparator(line);
        Style emptyStyle = summary.emptyOffers() > 0 ? ALERT_BOLD : WHITE;
        line.append(Component.literal("缺货" + summary.emptyOffers()).withStyle(emptyStyle));
        appendSeparator(line);
        line.append(Component.literal("待定价" + summary.noPriceOffers()).withStyle(WHITE));
        appendSeparator(line);
        line.append(Component.literal("可卖" + summary.readyOffers()).withStyle(WHITE));
        if (summary.notTradeableOffers() > 0) {
            appendSeparator(line);
            Style notTradeStyle = Style.EMPTY.applyFormat(ChatFormatting.RED).applyFormat(ChatFormatting.BOLD);
            line.append(Component.literal("异常" + summary.notTradeableOffers()).withStyle(notTradeStyle));
        }
        appendSeparator(line);
        String advice = deriveBranchAdvice(true, summary);
        line.append(Component.literal(advice).withStyle(WHITE));
        return line;
    }

    /**
     * Picks one piece of advice in priority order: manager, restock, pricing, anomalies, then
     * placing racks. A summary with 0 empty, 2 unpriced and 1 anomalous offer gives 先定价2格, and
     * restocking wins whenever any offer is empty. The racks check is reached only after every
     * offer count is zero.
     */
    private static String deriveBranchAdvice(boolean hasManager, StoreBranchSummaryService.BranchSummary s) {
        if (!hasManager) return "先指派店长";
        if (s.emptyOffers() > 0) return "先补货" + s.emptyOffers() + "格";
        if (s.noPriceOffers() > 0) return "先定价" + s.noPriceOffers() + "格";
        if (s.notTradeableOffers() > 0) return "检查异常" + s.notTradeableOffers() + "格";
        if (s.containerCount() == 0) return "先摆货架/靠近查看";
        return "运营正常";
    }

    private static void appendTagAqua(MutableComponent line, String tag) {
        line.append(Component.literal(tag).withStyle(Style.EMPTY.applyFormat(ChatFormatting.AQUA).applyFormat(ChatFormatting.BOLD)));
    }

    // 分隔符：深灰色竖线，所有分店状态行统一
    private static void appendSeparator(MutableComponent line) {
        // Appends a dark gray " | " between fields of a status line.
        line.append(Component.literal(" | ").withStyle(Style.EMPTY.applyFormat(ChatFormatting.DARK_GRAY)));
    }

    // 诊断词：红色粗体
    private static final Style ALERT_BOLD = Style.EMPTY.applyFormat(ChatFormatting.RED).applyFormat(ChatFormatting.BOLD);

    /**
     * Switches the shop off for the container and zeroes the prices of slots 0 to 3, leaving the
     * owner binding unchanged. The data is written back with setData and the block entity is
     * marked dirty. sendBlockUpdated with flag 3 (neighbour update plus client sync) then pushes
     * the change out.
     */
    private static int shopClearTag(CommandSourceStack source, BlockPos pos) {
        ServerLevel level = source.getLevel();
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null || !ShopContainerProfiles.isSellableContainer(level.getBlockState(pos).getBlock())) {
            source.sendFailure(Component.literal("目标位置不是 Bakeries 原面包架/玻璃面包架。"));
            return 0;
        }
        var data = be.getData(ModDataAttachments.SHOP_BINDING);
        data.setShopActive(false);
        data.setSlotPrice(0, 0);
        data.setSlotPrice(1, 0);
        data.setSlotPrice(2, 0);
        data.setSlotPrice(3, 0);
        be.setData(ModDataAttachments.SHOP_BINDING, data);
        be.setChanged();
        // Old and new state are the same block state here; the call pushes an update for this
        // block to clients.
        level.sendBlockUpdated(pos, be.getBlockState(), be.getBlockState(), 3);
        source.sendSuccess(() -> Component.literal("已清除售货货架 " + pos.toShortString() + " 的招牌状态与价格。"), true);
        return 1;
    }

    /**
     * Sets one slot's price after five checks, in order: sellable block, active shop, slot within
     * both the container and the profile's sale slots, item allowed in this container, and an
     * empty slot taking only 0. For example, slot 2 holding croissants accepts price 15, while
     * empty slot 3 rejects 5 but accepts 0. Messages use 1-based slot numbers.
     */
    private static int shopSetPrice(CommandSourceStack source, BlockPos pos, int slot, long price) {
        ServerLevel level = source.getLevel();
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null || !ShopContainerProfiles.isSellableContainer(level.getBlockState(pos).getBlock())) {
            source.sendFailure(Component.literal("目标位置不是 Bakeries 原面包架/玻璃面包架。"));
            return 0;
        }
        // A shop switched off, for example by shop_clear_tag, must be reactivated, e.g. through
        // shop_set_owner_uuid, before prices can be set again.
        if (!ShopBindingService.isShopActive(level, pos)) {
            source.sendFailure(Component.literal("这个货架还没有挂售货招牌，不能设置售货价格。"));
            return 0;
        }
        int saleSlots = ShopContainerProfiles.saleSlotCount(level.getBlockState(pos).getBlock());
        // The slot must be below both the container size and the profile's sale slot count; one
        // bound alone is not enough.
        if (!(be instanceof Container) || slot >= ((Container) be).getContainerSize() || slot >= saleSlots) {
            source.sendFailure(Component.literal("目标售卖容器没有第 " + (slot + 1) + " 个可售格。"));
            return 0;
        }
        Container rack = (Container) be;
        if (!rack.getItem(slot).isEmpty()
                && !ShopContainerProfiles.allowsItem(level.getBlockState(pos).getBlock(), rack.getItem(slot))) {
            source.sendFailure(Component.literal("第 " + (slot + 1) + " 格商品不适合放在" + ShopContainerProfiles.displayName(level.getBlockState(pos).getBlock()) + "售卖，不能设置售价。"));
            return 0;
        }
        if (rack.getItem(slot).isEmpty() && price > 0L) {
            source.sendFailure(Component.literal("第 " + (slot + 1) + " 格还没有商品，空槽只能设为 0。"));
            return 0;
        }
        var data = be.getData(ModDataAttachments.SHOP_BINDING);
        // An empty slot always stores 0. Otherwise the price is clamped to 0..9999, the same range
        // the argument already allows.
        long safePrice = rack.getItem(slot).isEmpty() ? 0L : Math.max(0L, Math.min(9999L, price));
        data.setSlotPrice(slot, safePrice);
        be.setData(ModDataAttachments.SHOP_BINDING, data);
        be.setChanged();
        // Same write-back sequence as shopClearTag: setData, setChanged, then a block update so
        // clients see the price.
        level.sendBlockUpdated(pos, be.getBlockState(), be.getBlockState(), 3);
        source.sendSuccess(() -> Component.literal("已设置" + ShopContainerProfiles.displayName(level.getBlockState(pos).getBlock()) + " " + pos.toShortString() + " 第 " + (slot + 1) + " 格价格为 ¥" + safePrice), true);
        return 1;
    }

    /**
     * Binds a display container to an owner UUID and turns its shop on, but only when
     * assignExistingOrCreateFirst returns a branch for that owner and position. The UUID is parsed
     * before the block is checked, so a malformed id fails first. On refusal, the nearest branch,
     * if any, is shown with its distance and radius to help place the rack.
     */
    private static int shopSetOwnerUuid(CommandSourceStack source, BlockPos pos, String uuidRaw) {
        ServerLevel level = source.getLevel();
        UUID ownerUuid;
        try {
            ownerUuid = UUID.fromString(uuidRaw);
        } catch (IllegalArgumentException ex) {
            source.sendFailure(Component.literal("UUID 格式不正确：" + uuidRaw));
            return 0;
        }
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null || !ShopContainerProfiles.isSellableContainer(level.getBlockState(pos).getBlock())) {
            source.sendFailure(Component.literal("目标位置不是 Bakeries 原面包架/玻璃面包架。"));
            return 0;
        }
        // 测试命令不能绕过分店归属：位置无法归入该 owner 的分店时拒绝设置。
        Optional<StoreBranch> branch = StoreBranchSavedData.get(level)
                .assignExistingOrCreateFirst(level, ownerUuid, pos);
        if (branch.isEmpty()) {
            // nearest only feeds the failure text. When the owner has no branch in this dimension,
            // that part of the message is left out.
            Optional<StoreBranch> nearest = StoreBranchSavedData.get(level)
                    .nearest(ownerUuid, level.dimension(), pos);
            source.sendFailure(Component.literal("目标位置不在该 owner 的现有分店范围内，拒绝设置售卖 owner。"
                    + nearest.map(b -> "最近店铺：" + b.id() + "号店 " + b.name()
                    + " dist=" + b.distanceHorizontalBlocks(pos)
                    + " radius=" + b.radius()).orElse("")
                    + "；请先使用 branch_create_uuid 创建分店/许可证。"));
            return 0;
        }
        var data = be.getData(ModDataAttachments.SHOP_BINDING);
        // The owner is bound before the shop is switched on. The data is then written back and
        // synced like the other shop commands.
        data.bindOwner(ownerUuid);
        data.setShopActive(true);
        be.setData(ModDataAttachments.SHOP_BINDING, data);
        be.setChanged();
        level.sendBlockUpdated(pos, be.getBlockState(), be.getBlockState(), 3);
        source.sendSuccess(() -> Component.literal("已设置售卖容器 " + pos.toShortString() + " owner=" + ownerUuid + "，归属店铺：" + branch.get().id() + "号店 " + branch.get().name()), true);
        return 1;
    }

    /**
     * Runs a battle simulation of 1 to 1000 rounds for the player and prints the service's text
     * result.
     */
    private static int battleSimulate(CommandSourceStack source, ServerPlayer player, int rounds) {
        String result = BattleService.simulate(player, rounds);
        source.sendSuccess(() -> Component.literal("[Battle] " + result), true);
        return 1;
    }

    /**
     * Parses the difficulty word with ChallengerDifficulty.parse and runs a PvE fight with the
     * wager. The outcome is whatever text BattleService returns, so the result is always 1.
     */
    private static int battlePve(CommandSourceStack source, ServerPlayer player, String difficultyRaw, long wager) {
        String result = BattleService.runPve(player, ChallengerDifficulty.parse(difficultyRaw), wager);
        source.sendSuccess(() -> Component.literal("[Battle] " + result), true);
        return 1;
    }

    /**
     * The executor is the challenger and the argument is the target. A non-player executor is
     * refused because there would be no challenger.
     */
    private static int battlePvpRequest(CommandSourceStack source, ServerPlayer target, long wager) {
        ServerPlayer challenger = source.getPlayer();
        if (challenger == null) {
            source.sendFailure(Component.literal("该命令需要玩家执行。"));
            return 0;
        }
        String result = BattleService.createPvpRequest(challenger, target, wager);
        source.sendSuccess(() -> Component.literal("[Battle] " + result), true);
        return 1;
    }

    /**
     * Accepts a pending PvP request by id for the executing player. When parseUuidOrFail returns
     * null, the failure has already been sent.
     */
    private static int battlePvpAccept(CommandSourceStack source, String requestIdRaw) {
        ServerPlayer accepter = source.getPlayer();
        if (accepter == null) {
            source.sendFailure(Component.literal("该命令需要玩家执行。"));
            return 0;
        }
        UUID requestId = parseUuidOrFail(source, requestIdRaw);
        if (requestId == null) return 0;
        String result = BattleService.acceptPvp(requestId, accepter);
        source.sendSuccess(() -> Component.literal("[Battle] " + result), true);
        return 1;
    }

    /**
     * Same flow as battlePvpAccept, routed to declinePvp.
     */
    private static int battlePvpDecline(CommandSourceStack source, String requestIdRaw) {
        ServerPlayer decliner = source.getPlayer();
        if (decliner == null) {
            source.sendFailure(Component.literal("该命令需要玩家执行。"));
            return 0;
        }
        UUID requestId = parseUuidOrFail(source, requestIdRaw);
        if (requestId == null) return 0;
        String result = BattleService.declinePvp(requestId, decliner);
        source.sendSuccess(() -> Component.literal("[Battle] " + result), true);
        return 1;
    }

    /** 实力排行榜（前 10）。 */
    private static int battleRanking(CommandSourceStack source) {
        // Top 10 of the power ranking, sent only to the executor.
        source.sendSuccess(() -> Component.literal("[Battle] " + PowerRankingService.formatTop(10)), false);
        return 1;
    }

    /** 战斗系统调试状态。 */
    private static int battleDebugStatus(CommandSourceStack source) {
        // Prints BattleService's debug status text, sent only to the executor.
        source.sendSuccess(() -> Component.literal("[Battle] " + BattleService.debugStatus()), false);
        return 1;
    }

    /**
     * Returns null after sending a failure for a malformed UUID, so every caller must check for
     * null and return 0 itself.
     */
    private static UUID parseUuidOrFail(CommandSourceStack source, String raw) {
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ex) {
            source.sendFailure(Component.literal("UUID 格式错误：" + raw));
            return null;
        }
    }

    /**
     * Prints SpiritService.status for the player, sent only to the executor.
     */
    private static int spiritStatus(CommandSourceStack source, ServerPlayer player) {
        source.sendSuccess(() -> Component.literal("[Spirit] " + player.getName().getString() + ": " + SpiritService.status(player)), false);
        return 1;
    }

    /** 管理命令：强制触发 respawnAfterDeath。 */
    private static int spiritForceRespawn(CommandSourceStack source, ServerPlayer player) {
        // Requires that the player has unlocked a spirit; a null attachment counts as not
        // unlocked. The cleared data is stored back with setData before respawnAfterDeath runs, so
        // the service starts from a non-summoned state with no spirit UUID. The result text goes
        // to chat and also, together with the executor's name, to the server log.
        SpiritPlayerData data = player.getData(ModDataAttachments.SPIRIT_DATA);
        if (data == null || !data.unlocked()) {
            source.sendFailure(Component.literal("[Spirit] " + player.getName().getString() + " 尚未领取过精灵，无法强制复活。请先 /spirit unlock。"));
            return 0;
        }
        // 先清除召唤状态与精灵实体 UUID，再走复活流程。
        data.setSummoned(false);
        data.setSpiritUuid(null);
        player.setData(ModDataAttachments.SPIRIT_DATA, data);
        String result = SpiritService.respawnAfterDeath(player);
        source.sendSuccess(() -> Component.literal("[Spirit force_respawn] " + player.getName().getString() + " — " + result), true);
        BakeriesSimulation.LOGGER.info("[v1.311.68] force_respawn triggered for {} by {}: {}",
                player.getName().getString(), source.getTextName(), result);
        return 1;
    }

    /**
     * Dispatches the simple spirit actions by string key; the keys must match the literals used in
     * register. SpiritService reports outcomes as text, so the result is always 1, even for an
     * unknown key.
     */
    private static int spiritAction(CommandSourceStack source, ServerPlayer player, String action) {
        String result = switch (action) {
            case "unlock" -> SpiritService.unlock(player);
            case "summon" -> SpiritService.summon(player);
            case "recall" -> SpiritService.recall(player);
            case "hide" -> SpiritService.setHidden(player, true);
            case "show" -> SpiritService.setHidden(player, false);
            case "buy_point" -> SpiritService.buyAttributePoint(player);
            default -> "未知精灵动作。";
        };
        source.sendSuccess(() -> Component.literal("[Spirit] " + result), true);
        return 1;
    }

    private static int spiritAddStat(CommandSourceStack source, ServerPlayer player, String statRaw) {
        // SpiritStat.parse converts the raw word into a stat, and one attribute point is spent on
        // it.
        String result = SpiritService.spendPoint(player, SpiritStat.parse(statRaw));
        source.sendSuccess(() -> Component.literal("[Spirit] " + result), true);
        return 1;
    }

    /**
     * Sets the spirit level directly; the 1 to 100 range is enforced by the argument type.
     */
    private static int spiritLevel(CommandSourceStack source, ServerPlayer player, int level) {
        String result = SpiritService.setLevel(player, level);
        source.sendSuccess(() -> Component.literal("[Spirit] " + result), true);
        return 1;
    }

    /**
     * A header line, then one indented line per detail entry, all sent only to the executor.
     */
    private static int spiritList(CommandSourceStack source, ServerPlayer player) {
        List<String> lines = SpiritService.listDetail(player);
        source.sendSuccess(() -> Component.literal("[Spirit] " + player.getName().getString() + " 精灵详情："), false);
        for (String line : lines) {
            source.sendSuccess(() -> Component.literal("  " + line), false);
        }
        return 1;
    }

    /**
     * Raises the level by 1 to 99 through SpiritService.levelUp.
     */
    private static int spiritLevelUp(CommandSourceStack source, ServerPlayer player, int amount) {
        String result = SpiritService.levelUp(player, amount);
        source.sendSuccess(() -> Component.literal("[Spirit] " + result), true);
        return 1;
    }

    /**
     * Prints the player's spirit power text without broadcasting it.
     */
    private static int spiritPower(CommandSourceStack source, ServerPlayer player) {
        String result = SpiritService.powerText(player);
        source.sendSuccess(() -> Component.literal("[Spirit] " + result), false);
        return 1;
    }

    /**
     * Creates one skill book bound to the parsed skill and gives it to the player, dropping it at
     * the player if add cannot place it in the inventory. The message names the spirit type the
     * book is bound to and its required level, both taken from SkillBookMapping.
     */
    private static int spiritGiveSkillBook(CommandSourceStack source, ServerPlayer player, String skillRaw) {
        SpiritSkill skill = SpiritSkill.parse(skillRaw);
        ItemStack book = new ItemStack(ModItems.SPIRIT_SKILL_BOOK.get());
        SpiritSkillBookItem.bind(book, skill);
        boolean added = player.getInventory().add(book);
        if (!added) player.drop(book, false);
        source.sendSuccess(() -> Component.literal("[Spirit] 已发放技能书："
                + skill.displayName() + "（专属" + SkillBookMapping.boundType(skill).displayName()
                + "，需求 Lv" + SkillBookMapping.requiredLevel(skill) + "）"), true);
        return 1;
    }

    /**
     * The skin id is passed through raw; SpiritService decides whether it is accepted.
     */
    private static int spiritSkin(CommandSourceStack source, ServerPlayer player, String skinId) {
        String result = SpiritService.setSkin(player, skinId);
        source.sendSuccess(() -> Component.literal("[Spirit] " + result), true);
        return 1;
    }

    /**
     * The type word is parsed with SpiritType.parse before the change is applied.
     */
    private static int spiritType(CommandSourceStack source, ServerPlayer player, String typeRaw) {
        String result = SpiritService.setType(player, SpiritType.parse(typeRaw));
        source.sendSuccess(() -> Component.literal("[Spirit] " + result), true);
        return 1;
    }

    /**
     * The skill word is parsed with SpiritSkill.parse before learning.
     */
    private static int spiritLearnSkill(CommandSourceStack source, ServerPlayer player, String skillRaw) {
        String result = SpiritService.learnSkill(player, SpiritSkill.parse(skillRaw));
        source.sendSuccess(() -> Component.literal("[Spirit] " + result), true);
        return 1;
    }

    /**
     * The passive word is parsed with SpiritPassive.parse before learning.
     */
    private static int spiritLearnPassive(CommandSourceStack source, ServerPlayer player, String passiveRaw) {
        String result = SpiritService.learnPassive(player, SpiritPassive.parse(passiveRaw));
        source.sendSuccess(() -> Component.literal("[Spirit] " + result), true);
        return 1;
    }

    /**
     * Opens the spirit screen by sending OpenSpiritSkinShopPacket to the executor's client; no
     * server-side menu is created.
     */
    private static int openSpiritMenu(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("该命令需要玩家执行。"));
            return 0;
        }
        PacketDistributor.sendToPlayer(player, new OpenSpiritSkinShopPacket());
        return 1;
    }

    /**
     * Opens TradeMenu for the executor without extra client data. The OptionalInt from openMenu is
     * not checked, so the result is 1 whenever a player runs this.
     */
    private static int openTradeMenu(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("该命令需要玩家执行。"));
            return 0;
        }
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignored) -> new TradeMenu(containerId, inventory),
                Component.translatable("container.bakeries_sim.trade")));
        return 1;
    }

    /**
     * Runs the shift tag interaction for the given player and reports the rack door's OPEN
     * property before and after. hasProperty guards getValue, which throws for a state without
     * that property, so blocks without it report false.
     */
    private static int forceBindRack(CommandSourceStack source, BlockPos pos, ServerPlayer player) {
        ServerLevel level = source.getLevel();
        BlockState before = level.getBlockState(pos);
        boolean openBefore = before.hasProperty(GlassBreadRackBlock.OPEN) && before.getValue(GlassBreadRackBlock.OPEN);
        // 模拟 shift+右键的 tag 流程
        ShopBindingService.handleTagInteraction(level, player, pos, InteractionHand.MAIN_HAND, true);
        BlockState after = level.getBlockState(pos);
        boolean openAfter = after.hasProperty(GlassBreadRackBlock.OPEN) && after.getValue(GlassBreadRackBlock.OPEN);
        source.sendSuccess(() -> Component.literal("[ForceBindRack] " + pos.toShortString()
                + " 绑定前门open=" + openBefore + " 绑定后门open=" + openAfter), true);
        return 1;
    }

    /**
     * Sets the quality of the stack in one container slot. The slot argument allows 0 to 3 but is
     * also checked against the real container size, and an empty slot is refused. After
     * QualityService.set, the stack is put back with setItem and the container is marked changed.
     */
    private static int setRackQuality(CommandSourceStack source, BlockPos pos, int slot, int qualityId) {
        ServerLevel level = source.getLevel();
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof Container rack)) {
            source.sendFailure(Component.literal("目标不是容器。"));
            return 0;
        }
        if (slot < 0 || slot >= rack.getContainerSize()) {
            source.sendFailure(Component.literal("格子越界。"));
            return 0;
        }
        ItemStack stack = rack.getItem(slot);
        if (stack.isEmpty()) {
            source.sendFailure(Component.literal("该格没有物品。"));
            return 0;
        }
        // BreadQuality.byId maps the 0 to 4 argument to a quality, whose display name and price
        // multiplier are echoed back.
        com.pribevik.bakeries_sim.quality.BreadQuality q = com.pribevik.bakeries_sim.quality.BreadQuality.byId(qualityId);
        com.pribevik.bakeries_sim.quality.QualityService.set(stack, q);
        rack.setItem(slot, stack);
        rack.setChanged();
        source.sendSuccess(() -> Component.literal("[SetRackQuality] " + pos.toShortString() + " slot=" + slot
                + " 品质=" + q.displayName() + "(倍率" + q.priceMultiplier() + ")"), true);
        return 1;
    }

    /**
     * Sets the quality of the player's main-hand item. The stack is passed straight from
     * getMainHandItem, with no write-back step here.
     */
    private static int setQuality(CommandSourceStack source, ServerPlayer player, int qualityId) {
        net.minecraft.world.item.ItemStack stack = player.getMainHandItem();
        if (stack.isEmpty()) {
            source.sendFailure(Component.literal("主手没有物品，无法打品质。"));
            return 0;
        }
        com.pribevik.bakeries_sim.quality.BreadQuality q = com.pribevik.bakeries_sim.quality.BreadQuality.byId(qualityId);
        com.pribevik.bakeries_sim.quality.QualityService.set(stack, q);
        source.sendSuccess(() -> Component.literal("[SetQuality] " + player.getName().getString() + " 主手物品品质=" + q.displayName() + "(倍率" + q.priceMultiplier() + ")"), true);
        return 1;
    }

    /**
     * Rolls QualityService.roll samples times for one baker level and counts the results by
     * quality id. For example, level 3 with 1000 samples prints five counts that add up to 1000. A
     * new unseeded RandomSource is used, so runs differ and the world's random source is not
     * advanced.
     */
    private static int rollQuality(CommandSourceStack source, int level, int samples) {
        int[] counts = new int[5];
        net.minecraft.util.RandomSource rng = net.minecraft.util.RandomSource.create();
        for (int i = 0; i < samples; i++) {
            int id = com.pribevik.bakeries_sim.quality.QualityService.roll(level, rng).id();
            // The five-entry array is indexed by quality id, 0 to 4, in the same order as the five
            // labels printed.
            counts[id]++;
        }
        source.sendSuccess(() -> Component.literal("[RollQuality] lv" + level + " n" + samples
                + " 普通=" + counts[0] + " 良品=" + counts[1] + " 优质=" + counts[2] + " 珍品=" + counts[3] + " 皇家级=" + counts[4]), true);
        return 1;
    }

    /**
     * Runs BuyBakingInsightPacket's purchase logic for the target player, then prints the outcome
     * and the balance after the attempt. The result is 1 only on success.
     */
    private static int buyInsight(CommandSourceStack source, net.minecraft.server.level.ServerPlayer player) {
        boolean ok = BuyBakingInsightPacket.purchase(source.getLevel(), player);
        source.sendSuccess(() -> Component.literal("[BuyInsight] " + player.getName().getString()
                + " success=" + ok + " balance=" + EconomyService.getBalance(player)), true);
        return ok ? 1 : 0;
    }

    /**
     * Adds baker experience and prints the new total, level, level name and next threshold.
     * LEVEL_UP is appended when the level after addExp is above the level read before, e.g. 2
     * before and 3 after.
     */
    private static int bakerAddExp(CommandSourceStack source, net.minecraft.server.level.ServerPlayer player, int amount) {
        int before = com.pribevik.bakeries_sim.baker.BakerLevelProvider.getLevel(player);
        int newLevel = com.pribevik.bakeries_sim.baker.BakerLevelProvider.addExp(player, amount);
        int exp = com.pribevik.bakeries_sim.baker.BakerLevelProvider.getExp(player);
        int next = com.pribevik.bakeries_sim.baker.BakerLevelProvider.nextThreshold(newLevel);
        String name = com.pribevik.bakeries_sim.baker.BakerLevelProvider.levelName(newLevel);
        source.sendSuccess(() -> Component.literal("[BakerExp] " + player.getName().getString() + " +" + amount
                + " exp=" + exp + " level=" + newLevel + "(" + name + ") next=" + next
                + (newLevel > before ? " LEVEL_UP" : "")), true);
        return 1;
    }

    /**
     * Balance lookup for the executor. Console callers are pointed to the variant that takes a
     * player.
     */
    private static int getSelf(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("该命令需要玩家执行；控制台请使用 /bakersim economy get <player>。"));
            return 0;
        }
        return getOther(source, player);
    }

    /**
     * Prints the player's balance and baker level, sent only to the executor.
     */
    private static int getOther(CommandSourceStack source, ServerPlayer player) {
        long balance = EconomyService.getBalance(player);
        int level = com.pribevik.bakeries_sim.baker.BakerLevelProvider.getLevel(player);
        source.sendSuccess(() -> Component.literal("[Bakeries Simulation] 玩家 " + player.getName().getString()
                + "：RMB=" + balance + "，面包师等级=" + level), false);
        return 1;
    }

    /**
     * Applies an add, subtract or set after checking the amount against DEBUG_COMMAND_MAX_AMOUNT,
     * read from config on each call. With a cap of 1,000,000, set 2,000,000 is refused before the
     * economy is touched. EconomyResult decides success or failure, and its message is relayed in
     * both cases.
     */
    private static int change(CommandSourceStack source, ServerPlayer player, long amount, Operation operation) {
        if (amount > BakeriesSimConfig.DEBUG_COMMAND_MAX_AMOUNT.get()) {
            source.sendFailure(Component.literal("[Bakeries Simulation] 操作失败：单次调试命令最多 "
                    + BakeriesSimConfig.DEBUG_COMMAND_MAX_AMOUNT.get() + " RMB（debugCommandMaxAmount）"));
            return 0;
        }
        // The switch expression covers every Operation constant with no default, so a new constant
        // fails to compile until it gets a case here.
        EconomyResult result = switch (operation) {
            case ADD -> EconomyService.add(player, amount);
            case SUBTRACT -> EconomyService.subtract(player, amount);
            case SET -> EconomyService.set(player, amount);
        };
        if (result.success()) {
            source.sendSuccess(() -> Component.literal("[Bakeries Simulation] " + player.getName().getString() + "：" + result.message()), true);
            return 1;
        }
        source.sendFailure(Component.literal("[Bakeries Simulation] 操作失败：" + result.message()));
        return 0;
    }

    /**
     * Selects which EconomyService call change() makes for the add, subtract and set subcommands.
     */
    private enum Operation {
        ADD,
        SUBTRACT,
        SET
    }
}
