/*
 * Bootstraps the mod when NeoForge constructs the @Mod class: it registers the server config,
 * hands the mod event bus to each content registry helper, and attaches listeners to two buses.
 * Listeners on the mod bus (entity attributes, network payloads, curios capability and setup
 * hooks) fire once during loading. Listeners on NeoForge.EVENT_BUS (server ticks, player login and
 * logout, commands, block and entity protection handlers) fire while a server runs. The network
 * payload table is the single place where client-to-server and server-to-client packets are paired
 * with their codecs and handlers. A compatibility check against the loaded mod list runs last, and
 * its result is only logged.
 */
package com.pribevik.bakeries_sim;

import com.mojang.logging.LogUtils;
import com.pribevik.bakeries_sim.baker.BakerTitleSyncHandler;
import com.pribevik.bakeries_sim.client.particle.FloatingDamageTracker;
import com.pribevik.bakeries_sim.command.BakeriesGrowthCommands;
import com.pribevik.bakeries_sim.command.BakeriesSimCommands;
import com.pribevik.bakeries_sim.compat.CompatibilityChecker;
import com.pribevik.bakeries_sim.config.BakeriesSimConfig;
import com.pribevik.bakeries_sim.curios.SpiritCuriosBusMod;
import com.pribevik.bakeries_sim.customer.CustomerEntity;
import com.pribevik.bakeries_sim.customer.CustomerProtectionHandler;
import com.pribevik.bakeries_sim.customer.CustomerSpawner;
import com.pribevik.bakeries_sim.customer.station.CustomerStationEvents;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.economy.ranking.WealthRankingTickHandler;
import com.pribevik.bakeries_sim.item.permit.ShopPermitDropGuard;
import com.pribevik.bakeries_sim.item.permit.ShopPermitLoginGrant;
import com.pribevik.bakeries_sim.manager.entity.StoreManagerEntity;
import com.pribevik.bakeries_sim.manager.network.BuyManagerSlotPacket;
import com.pribevik.bakeries_sim.manager.network.HireManagerPacket;
import com.pribevik.bakeries_sim.manager.network.OpenManagerBagPacket;
import com.pribevik.bakeries_sim.manager.network.ToggleManagerAutoPacket;
import com.pribevik.bakeries_sim.manager.network.ToggleManagerRestingPacket;
import com.pribevik.bakeries_sim.network.ActivateShopClaimPacket;
import com.pribevik.bakeries_sim.network.BuyBakingInsightPacket;
import com.pribevik.bakeries_sim.network.BuyBranchLicensePacket;
import com.pribevik.bakeries_sim.network.BuyPveShopItemPacket;
import com.pribevik.bakeries_sim.network.BuyRackSlotPacket;
import com.pribevik.bakeries_sim.network.BuyShopCustomItemPacket;
import com.pribevik.bakeries_sim.network.BuyShopDecorationItemPacket;
import com.pribevik.bakeries_sim.network.ChallengeActionPacket;
import com.pribevik.bakeries_sim.network.ChangeSpiritSkinPacket;
import com.pribevik.bakeries_sim.network.ClaimSpiritPacket;
import com.pribevik.bakeries_sim.network.CreateBranchAtPlayerPacket;
import com.pribevik.bakeries_sim.network.EquipSpiritSkinPacket;
import com.pribevik.bakeries_sim.network.GenericRankingPacket;
import com.pribevik.bakeries_sim.network.OpenPvpBetSelectPacket;
import com.pribevik.bakeries_sim.network.OpenSpiritSkinShopPacket;
import com.pribevik.bakeries_sim.network.PurchaseSpiritSkinPacket;
import com.pribevik.bakeries_sim.network.PveActionPacket;
import com.pribevik.bakeries_sim.network.QueryGenericRankingPacket;
import com.pribevik.bakeries_sim.network.QuerySpiritStatsPacket;
import com.pribevik.bakeries_sim.network.QuerySpiritStatusPacket;
import com.pribevik.bakeries_sim.network.QueryWealthRankingPacket;
import com.pribevik.bakeries_sim.network.RenameSpiritPacket;
import com.pribevik.bakeries_sim.network.RequestSpiritPvpPacket;
import com.pribevik.bakeries_sim.network.RespondSpiritPvpPacket;
import com.pribevik.bakeries_sim.network.SetBakerTitleVisiblePacket;
import com.pribevik.bakeries_sim.network.SetRackPricesPacket;
import com.pribevik.bakeries_sim.network.SetSpiritHiddenPacket;
import com.pribevik.bakeries_sim.network.ShopCustomListPacket;
import com.pribevik.bakeries_sim.network.SpawnDamageParticlePacket;
import com.pribevik.bakeries_sim.network.SpendStatPointPacket;
import com.pribevik.bakeries_sim.network.SpiritPvpInvitePacket;
import com.pribevik.bakeries_sim.network.SpiritSkillActionPacket;
import com.pribevik.bakeries_sim.network.SpiritStatsResponsePacket;
import com.pribevik.bakeries_sim.network.SpiritStatusPacket;
import com.pribevik.bakeries_sim.network.ToggleShopOpenPacket;
import com.pribevik.bakeries_sim.network.WealthRankingPacket;
import com.pribevik.bakeries_sim.pve.battle.PveBattleCombatHandler;
import com.pribevik.bakeries_sim.pve.challenge.ChallengeArenaManager;
import com.pribevik.bakeries_sim.pve.challenge.RealTimeBattleTicker;
import com.pribevik.bakeries_sim.quality.QualityAutoRollHandler;
import com.pribevik.bakeries_sim.registry.ModBlockEntities;
import com.pribevik.bakeries_sim.registry.ModBlockEntityTypes;
import com.pribevik.bakeries_sim.registry.ModBlocks;
import com.pribevik.bakeries_sim.registry.ModCreativeTabs;
import com.pribevik.bakeries_sim.registry.ModDataComponents;
import com.pribevik.bakeries_sim.registry.ModEntityTypes;
import com.pribevik.bakeries_sim.registry.ModItems;
import com.pribevik.bakeries_sim.registry.ModMenuTypes;
import com.pribevik.bakeries_sim.registry.ModMobEffects;
import com.pribevik.bakeries_sim.registry.ModParticleTypes;
import com.pribevik.bakeries_sim.registry.ModSounds;
import com.pribevik.bakeries_sim.shop.BakeriesBlockInteractionHandler;
import com.pribevik.bakeries_sim.shop.ShopClaimProtectionHandler;
import com.pribevik.bakeries_sim.shop.ShopRackProtectionHandler;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;
import com.pribevik.bakeries_sim.util.DevLogger;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;

@Mod("bakeries_sim")
public final class BakeriesSimulation {
    public static final String MOD_ID = "bakeries_sim";
    /**
     * LogUtils.getLogger() names the logger after the calling class, so every line logged through
     * this shared static is tagged with BakeriesSimulation, whichever subsystem writes it.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * NeoForge calls this constructor once during mod loading and injects the mod-specific event
     * bus and container. No world, server or registry content exists yet, so the constructor may
     * only register things and attach listeners; anything that needs a server runs later from
     * those listeners.
     */
    public BakeriesSimulation(IEventBus modEventBus, ModContainer modContainer) {
        DevLogger.info("Phase 2 bootstrap started: block entities and customer AI.");

        // A SERVER config is loaded per world when a server starts, so BakeriesSimConfig values
        // are not available during this constructor and should only be read from server-side code
        // at runtime.
        modContainer.registerConfig(ModConfig.Type.SERVER, BakeriesSimConfig.SPEC);

        // Each registry helper receives the mod bus so it can attach itself. The entries it
        // declares can only be resolved through .get() after the registration events have fired,
        // which is why the attribute listener below can call ModEntityTypes.CUSTOMER.get() safely.
        ModDataAttachments.register(modEventBus);

        ModBlocks.register(modEventBus);
        ModBlockEntityTypes.register(modEventBus);
        ModItems.register(modEventBus);
        ModDataComponents.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModEntityTypes.register(modEventBus);
        ModMenuTypes.register(modEventBus);
        ModMobEffects.register(modEventBus);
        ModParticleTypes.register(modEventBus);
        LOGGER.info("[BakeriesSim] [v1.310.46] [PVE] ModParticleTypes registered inline");
        ModSounds.register(modEventBus);

        // This and the next three listeners go on the mod bus because attribute creation, payload
        // registration, capability registration and common setup are loading-phase events. Putting
        // them on NeoForge.EVENT_BUS would mean they never receive those events.
        modEventBus.addListener(this::onEntityAttributeCreation);
        modEventBus.addListener(this::onRegisterPayloadHandlers);
        modEventBus.addListener(SpiritCuriosBusMod::onRegisterCapabilities);
        modEventBus.addListener(SpiritCuriosBusMod::onCommonSetup);
        // PVE 浮空伤害数字每服务端 tick 推进
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> FloatingDamageTracker.tickAll());
        LOGGER.info("[v1.310.49] [PVE] FloatingDamageTracker.tickAll ServerTickEvent registered inline");
        // 家具加成: 扫描店内桌椅数
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                (net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) ->
                        com.pribevik.bakeries_sim.shop.growth.FurnitureCounterTicker
                                .onServerTick(event.getServer()));
        LOGGER.info("[v1.311.0] [P1] FurnitureCounterTicker registered (每秒扫桌椅数, 加成封+20)");
        // 人气排行榜: 聚合玩家分店人气总和
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                (net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) ->
                        com.pribevik.bakeries_sim.economy.ranking.PopularityRankingService
                                .tickServer(event.getServer()));
        LOGGER.info("[v1.311.72] [T1d] PopularityRankingService registered (每 5s 聚合玩家分店人气总和)");
        // 精灵战力排行榜: 每 100 tick 遍历在线玩家
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                (net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) -> {
                    // This is the only tick listener in the constructor that throttles itself.
                    // getTickCount() % 100 lets one tick in a hundred through, which is every 5
                    // seconds at the nominal 20 ticks per second. For example, tick 250 gives 50
                    // and returns early, while tick 300 gives 0 and proceeds.
                    if (event.getServer().getTickCount() % 100 != 0) return;
                    // Only players in the online player list are scanned. A player who is offline
                    // keeps whatever ranking value CombatPowerRankingService last stored until
                    // they are online again on a multiple-of-100 tick.
                    for (net.minecraft.server.level.ServerPlayer sp
                            : event.getServer().getPlayerList().getPlayers()) {
                        com.pribevik.bakeries_sim.economy.ranking.CombatPowerRankingService
                                .update(sp);
                    }
                });
        LOGGER.info("[v1.311.72] [T1e] CombatPowerRankingService registered (每 5s 扫在线玩家精灵战力)");
        // 店长自动上货
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                (net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) ->
                        com.pribevik.bakeries_sim.manager.service.StoreManagerStockService
                                .onServerTick(event.getServer()));
        LOGGER.info("[v1.311.40] [P5.2] StoreManagerStockService registered (店长自动上货, 每秒 1 stack)");
        // 店长自动定价
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                (net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) ->
                        com.pribevik.bakeries_sim.manager.service.StoreManagerPriceService
                                .onServerTick(event.getServer()));
        LOGGER.info("[v1.311.41] [P5.3] StoreManagerPriceService registered (店长自动定价, 上限 × 0.70)");
        // 店长上前握手
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                (net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) ->
                        com.pribevik.bakeries_sim.manager.service.StoreManagerWaveService
                                .onServerTick(event.getServer()));
        LOGGER.info("[v1.311.42] [P5.4] StoreManagerWaveService registered (店长上前握手, 5格AABB, 到2.5格握手)");
        // 店长气泡
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                (net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) ->
                        com.pribevik.bakeries_sim.manager.service.StoreManagerBubbleService
                                .onServerTick(event.getServer()));
        LOGGER.info("[v1.311.43] [P5.5] StoreManagerBubbleService registered (店长气泡, 5 事件 + idle 心跳)");
        // 店长 chunk 强制加载 (Login/Logout/spawn 兜底)
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(
                com.pribevik.bakeries_sim.manager.service.StoreManagerChunkService.class);
        LOGGER.info("[v1.311.45] [P7] StoreManagerChunkService registered (Login/Logout chunk force + spawn 兜底)");
        // 饰品栏精灵: 每秒同步装备形态, 下线时移除
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                (net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) ->
                        com.pribevik.bakeries_sim.curios.SpiritCuriosTicker
                                .serverTick(event.getServer()));
        // PlayerLoggedOutEvent exposes a Player. The pattern match narrows it to ServerPlayer
        // before calling the curios ticker, so the call is skipped for any player that is not a
        // ServerPlayer.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                (net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) -> {
                    if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer sp) {
                        com.pribevik.bakeries_sim.curios.SpiritCuriosTicker.onPlayerLogout(sp);
                    }
                });
        LOGGER.info("[BakeriesSim] SpiritCuriosTicker registered (饰品栏精灵每秒同步, 下线移除)");
        // 特供商品清单: 登入时下发
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                (net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) -> {
                    // Pushes the custom shop list to each ServerPlayer as they log in, so the
                    // client already holds it without sending a request first. This depends on
                    // ShopCustomListPacket being registered as a playToClient payload in
                    // onRegisterPayloadHandlers.
                    if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer sp) ShopCustomListPacket.sendTo(sp);
                });
        // Commands are registered through a listener rather than directly, because
        // RegisterCommandsEvent only fires once a server is building its command dispatcher.
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        // Each of these handler classes is subscribed through its static @SubscribeEvent methods.
        // If several of them listen to the same event, they run in the bus's priority order and
        // then in the order they were registered here.
        NeoForge.EVENT_BUS.register(BakeriesBlockInteractionHandler.class);
        NeoForge.EVENT_BUS.register(ShopRackProtectionHandler.class);
        // 店内家具放置 guard
        NeoForge.EVENT_BUS.register(
                com.pribevik.bakeries_sim.shop.growth.FurniturePlaceGuard.class);
        NeoForge.EVENT_BUS.register(ShopClaimProtectionHandler.class);
        NeoForge.EVENT_BUS.register(ShopPermitDropGuard.class);
        NeoForge.EVENT_BUS.register(ShopPermitLoginGrant.class);
        NeoForge.EVENT_BUS.register(CustomerSpawner.class);
        NeoForge.EVENT_BUS.register(CustomerProtectionHandler.class);
        NeoForge.EVENT_BUS.register(CustomerStationEvents.class);
        NeoForge.EVENT_BUS.register(QualityAutoRollHandler.class);
        NeoForge.EVENT_BUS.register(BakerTitleSyncHandler.class);
        NeoForge.EVENT_BUS.register(WealthRankingTickHandler.class);
        // PVE 挑战竞技场 + 实时战斗
        NeoForge.EVENT_BUS.register(ChallengeArenaManager.class);
        NeoForge.EVENT_BUS.register(RealTimeBattleTicker.class);
        // PvE 战斗伤害处理
        NeoForge.EVENT_BUS.register(PveBattleCombatHandler.class);
        LOGGER.info("[BakeriesSim] [v1.310.44] [PVE] ChallengeArenaManager + RealTimeBattleTicker registered inline");

        // Runs after every registration above, so a failed check never stops the mod from loading.
        // The result only chooses whether DevLogger reports the message at info or error level.
        CompatibilityChecker.Result result = CompatibilityChecker.check(ModList.get());
        if (result.ok()) {
            DevLogger.info("Compatibility check passed: " + result.message());
        } else {
            DevLogger.error("Compatibility check failed: " + result.message());
        }
    }

    /**
     * RegisterCommandsEvent fires whenever the server builds its command dispatcher, which
     * includes server start and command reloads. The two config loads placed here therefore
     * re-read their files from disk each time commands are rebuilt.
     */
    private void onRegisterCommands(RegisterCommandsEvent event) {
        // BakeriesSimCommands is the only command helper given the build context, which is what
        // command arguments that look up registry content need. The other two helpers receive only
        // the dispatcher.
        BakeriesSimCommands.register(event.getDispatcher(), event.getBuildContext());
        // 成长调试命令
        BakeriesGrowthCommands.register(event.getDispatcher());
        // 自定义商品栏命令
        com.pribevik.bakeries_sim.command.BakeriesShopCustomCommands.register(event.getDispatcher());
        // 加载自定义商品栏配置
        try {
            com.pribevik.bakeries_sim.shop.custom.ShopCustomConfig.loadFromDisk();
        } catch (Exception e) {
            LOGGER.error("[ShopCustom] 启动加载失败", e);
        }
        // 加载销售定价配置
        try {
            com.pribevik.bakeries_sim.shop.custom.ShopPriceOverrides.loadFromDisk();
        } catch (Exception e) {
            LOGGER.error("[ShopPrice] 启动加载失败", e);
        }
    }

    /**
     * Every custom living entity type needs an attribute set registered here before it can spawn.
     * Adding a new living entity type to ModEntityTypes without a matching put call leaves that
     * type without attributes.
     */
    private void onEntityAttributeCreation(EntityAttributeCreationEvent event) {
        // build() turns each entity's attribute builder into the immutable supplier that the event
        // stores for that entity type.
        event.put(ModEntityTypes.CUSTOMER.get(), CustomerEntity.createAttributes().build());
        event.put(ModEntityTypes.STORE_MANAGER.get(), StoreManagerEntity.createAttributes().build());
        event.put(ModEntityTypes.BREAD_SPIRIT.get(), BreadSpiritEntity.createAttributes().build());
    }

    /**
     * All payloads share one registrar created with version string "1.010". Client and server must
     * register the same version for the connection to negotiate this channel, so changing any
     * packet's codec or adding or removing a packet should go with a new version string.
     */
    private void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // playToServer entries handle payloads that clients send to the server, and playToClient
        // entries handle payloads that the server sends to clients. Each TYPE can be registered
        // only once in this chain. Request and response pairs, such as QuerySpiritStatusPacket and
        // SpiritStatusPacket, must both appear here, or the side that receives the unregistered
        // half cannot decode it.
        event.registrar("1.010")
                .playToServer(SetRackPricesPacket.TYPE, SetRackPricesPacket.STREAM_CODEC,
                        (payload, context) -> SetRackPricesPacket.handle(payload, context))
                .playToServer(BuyRackSlotPacket.TYPE, BuyRackSlotPacket.STREAM_CODEC,
                        (payload, context) -> BuyRackSlotPacket.handle(payload, context))
                .playToServer(BuyBranchLicensePacket.TYPE, BuyBranchLicensePacket.STREAM_CODEC,
                        (payload, context) -> BuyBranchLicensePacket.handle(payload, context))
                .playToServer(BuyBakingInsightPacket.TYPE, BuyBakingInsightPacket.STREAM_CODEC,
                        (payload, context) -> BuyBakingInsightPacket.handle(payload, context))
                .playToServer(BuyPveShopItemPacket.TYPE, BuyPveShopItemPacket.STREAM_CODEC,
                        (payload, context) -> BuyPveShopItemPacket.handle(payload, context))
                // 自定义商品栏购买 / 下发清单
                .playToServer(BuyShopCustomItemPacket.TYPE, BuyShopCustomItemPacket.STREAM_CODEC,
                        (payload, context) -> BuyShopCustomItemPacket.handle(payload, context))
                // 装饰区购买
                .playToServer(BuyShopDecorationItemPacket.TYPE, BuyShopDecorationItemPacket.STREAM_CODEC,
                        (payload, context) -> BuyShopDecorationItemPacket.handle(payload, context))
                .playToClient(ShopCustomListPacket.TYPE, ShopCustomListPacket.STREAM_CODEC,
                        (payload, context) -> ShopCustomListPacket.handle(payload, context))
                .playToServer(CreateBranchAtPlayerPacket.TYPE, CreateBranchAtPlayerPacket.STREAM_CODEC,
                        (payload, context) -> CreateBranchAtPlayerPacket.handle(payload, context))
                .playToServer(HireManagerPacket.TYPE, HireManagerPacket.STREAM_CODEC,
                        (payload, context) -> HireManagerPacket.handle(payload, context))
                .playToServer(ToggleManagerAutoPacket.TYPE, ToggleManagerAutoPacket.STREAM_CODEC,
                        (payload, context) -> ToggleManagerAutoPacket.handle(payload, context))
                // 店长背包打开 / 槽位购买 / 休息
                .playToServer(OpenManagerBagPacket.TYPE, OpenManagerBagPacket.STREAM_CODEC,
                        (payload, context) -> OpenManagerBagPacket.handle(payload, context))
                .playToServer(BuyManagerSlotPacket.TYPE, BuyManagerSlotPacket.STREAM_CODEC,
                        (payload, context) -> BuyManagerSlotPacket.handle(payload, context))
                .playToServer(ToggleManagerRestingPacket.TYPE, ToggleManagerRestingPacket.STREAM_CODEC,
                        (payload, context) -> ToggleManagerRestingPacket.handle(payload, context))
                // 开店/休店开关
                .playToServer(ToggleShopOpenPacket.TYPE, ToggleShopOpenPacket.STREAM_CODEC,
                        (payload, context) -> ToggleShopOpenPacket.handle(payload, context))
                .playToServer(ChangeSpiritSkinPacket.TYPE, ChangeSpiritSkinPacket.STREAM_CODEC,
                        (payload, context) -> ChangeSpiritSkinPacket.handle(payload, context))
                .playToServer(EquipSpiritSkinPacket.TYPE, EquipSpiritSkinPacket.STREAM_CODEC,
                        (payload, context) -> EquipSpiritSkinPacket.handle(payload, context))
                .playToServer(PurchaseSpiritSkinPacket.TYPE, PurchaseSpiritSkinPacket.STREAM_CODEC,
                        (payload, context) -> PurchaseSpiritSkinPacket.handle(payload, context))
                .playToClient(OpenSpiritSkinShopPacket.TYPE, OpenSpiritSkinShopPacket.STREAM_CODEC,
                        (payload, context) -> OpenSpiritSkinShopPacket.handle(payload, context))
                .playToServer(SetBakerTitleVisiblePacket.TYPE, SetBakerTitleVisiblePacket.STREAM_CODEC,
                        (payload, context) -> SetBakerTitleVisiblePacket.handle(payload, context))
                .playToServer(ClaimSpiritPacket.TYPE, ClaimSpiritPacket.STREAM_CODEC,
                        (payload, context) -> ClaimSpiritPacket.handle(payload, context))
                .playToServer(QuerySpiritStatusPacket.TYPE, QuerySpiritStatusPacket.STREAM_CODEC,
                        (payload, context) -> QuerySpiritStatusPacket.handle(payload, context))
                .playToClient(SpiritStatusPacket.TYPE, SpiritStatusPacket.STREAM_CODEC,
                        (payload, context) -> SpiritStatusPacket.handle(payload, context))
                .playToServer(SetSpiritHiddenPacket.TYPE, SetSpiritHiddenPacket.STREAM_CODEC,
                        (payload, context) -> SetSpiritHiddenPacket.handle(payload, context))
                .playToServer(QueryWealthRankingPacket.TYPE, QueryWealthRankingPacket.STREAM_CODEC,
                        (payload, context) -> QueryWealthRankingPacket.handle(payload, context))
                .playToClient(WealthRankingPacket.TYPE, WealthRankingPacket.STREAM_CODEC,
                        (payload, context) -> WealthRankingPacket.handle(payload, context))
                // 通用排行榜
                .playToServer(QueryGenericRankingPacket.TYPE, QueryGenericRankingPacket.STREAM_CODEC,
                        (payload, context) -> QueryGenericRankingPacket.handle(payload, context))
                .playToClient(GenericRankingPacket.TYPE, GenericRankingPacket.STREAM_CODEC,
                        (payload, context) -> GenericRankingPacket.handle(payload, context))
                .playToServer(QuerySpiritStatsPacket.TYPE, QuerySpiritStatsPacket.STREAM_CODEC,
                        (payload, context) -> QuerySpiritStatsPacket.handle(payload, context))
                .playToClient(SpiritStatsResponsePacket.TYPE, SpiritStatsResponsePacket.STREAM_CODEC,
                        (payload, context) -> SpiritStatsResponsePacket.handle(payload, context))
                .playToServer(SpendStatPointPacket.TYPE, SpendStatPointPacket.STREAM_CODEC,
                        (payload, context) -> SpendStatPointPacket.handle(payload, context))
                .playToServer(RenameSpiritPacket.TYPE, RenameSpiritPacket.STREAM_CODEC,
                        (payload, context) -> RenameSpiritPacket.handle(payload, context))
                // 主动技能
                .playToServer(SpiritSkillActionPacket.TYPE, SpiritSkillActionPacket.STREAM_CODEC,
                        (payload, context) -> SpiritSkillActionPacket.handle(payload, context))
                .playToClient(SpiritSkillActionPacket.SpiritSkillActionResultPacket.TYPE,
                        SpiritSkillActionPacket.SpiritSkillActionResultPacket.STREAM_CODEC,
                        (payload, context) -> SpiritSkillActionPacket.SpiritSkillActionResultPacket.handle(payload, context))
                // PVE 动作
                .playToServer(PveActionPacket.TYPE, PveActionPacket.STREAM_CODEC,
                        (payload, context) -> PveActionPacket.handle(payload, context))
                .playToClient(PveActionPacket.ResultPacket.TYPE, PveActionPacket.ResultPacket.STREAM_CODEC,
                        (payload, context) -> PveActionPacket.ResultPacket.handle(payload, context))
                // 挑战动作
                .playToServer(ChallengeActionPacket.TYPE, ChallengeActionPacket.STREAM_CODEC,
                        (payload, context) -> ChallengeActionPacket.handle(payload, context))
                // PVE 浮空伤害数字 S→C
                .playToClient(SpawnDamageParticlePacket.TYPE, SpawnDamageParticlePacket.STREAM_CODEC,
                        (payload, context) -> SpawnDamageParticlePacket.handle(payload, context))
                // 精灵PvP 对战邀请/响应 + 下注选择弹窗
                .playToServer(RequestSpiritPvpPacket.TYPE, RequestSpiritPvpPacket.STREAM_CODEC,
                        (payload, context) -> RequestSpiritPvpPacket.handle(payload, context))
                .playToServer(RespondSpiritPvpPacket.TYPE, RespondSpiritPvpPacket.STREAM_CODEC,
                        (payload, context) -> RespondSpiritPvpPacket.handle(payload, context))
                .playToClient(SpiritPvpInvitePacket.TYPE, SpiritPvpInvitePacket.STREAM_CODEC,
                        (payload, context) -> SpiritPvpInvitePacket.handle(payload, context))
                .playToClient(OpenPvpBetSelectPacket.TYPE, OpenPvpBetSelectPacket.STREAM_CODEC,
                        (payload, context) -> OpenPvpBetSelectPacket.handle(payload, context))
                // 保护店激活产权
                .playToServer(ActivateShopClaimPacket.TYPE, ActivateShopClaimPacket.STREAM_CODEC,
                        (payload, context) -> ActivateShopClaimPacket.handle(payload, context));
        // The log line only confirms that the method reached its end. Every payload in the chain
        // above was registered by the time it prints, not just the damage particle packet.
        LOGGER.info("[BakeriesSim] [v1.310.46] [PVE] SpawnDamageParticlePacket registered inline");
    }
}
