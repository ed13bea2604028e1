/*
 * Wires up the mod's client side as a client-only event subscriber. Registration handlers bind two
 * rebindable keys, menu screens, entity and block-entity renderers, and humanoid model layers. On
 * each client tick, the pending PvP invite state is advanced, and a Y or N press is turned into a
 * single accept or reject packet to the server. The two static key mappings are shared between the
 * key registration handler and the tick handler.
 */
package com.pribevik.bakeries_sim.client;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.client.pvp.PendingPvpInviteState;
import com.pribevik.bakeries_sim.client.render.BreadSpiritRenderer;
import com.pribevik.bakeries_sim.client.render.CustomerRenderer;
import com.pribevik.bakeries_sim.client.render.StationBlockRenderer;
import com.pribevik.bakeries_sim.client.screen.BakeriesRackScreen;
import com.pribevik.bakeries_sim.client.screen.QualityRefresherScreen;
import com.pribevik.bakeries_sim.client.screen.SpiritBallScreen;
import com.pribevik.bakeries_sim.client.screen.TradeScreen;
import com.pribevik.bakeries_sim.manager.client.ManagerBagScreen;
import com.pribevik.bakeries_sim.manager.client.ManagerInfoScreen;
import com.pribevik.bakeries_sim.manager.client.ManagerReportScreen;
import com.pribevik.bakeries_sim.manager.client.StoreManagerRenderer;
import com.pribevik.bakeries_sim.registry.ModBlockEntityTypes;
import com.pribevik.bakeries_sim.registry.ModEntityTypes;
import com.pribevik.bakeries_sim.registry.ModMenuTypes;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Dist.CLIENT keeps this subscriber from loading on a dedicated server, where the screen and
 * renderer classes it references do not exist.
 */
@EventBusSubscriber(modid = "bakeries_sim", value = Dist.CLIENT)
public final class BakeriesSimulationClient {
    /**
     * Only static event handlers and fields live here, so no instances are ever made.
     */
    private BakeriesSimulationClient() {
    }

    // PVP 邀请 接受/拒绝 按键 (默认 Y / N, GLFW 键码)
    public static final KeyMapping PVP_ACCEPT = new KeyMapping(
            "key.bakeries_sim.pvp_accept",
            GLFW.GLFW_KEY_Y,
            KeyMapping.Category.MISC
    );
    /**
     * Y and N are only defaults; the translation keys double as the entries shown in the controls
     * menu.
     */
    public static final KeyMapping PVP_REJECT = new KeyMapping(
            "key.bakeries_sim.pvp_reject",
            GLFW.GLFW_KEY_N,
            KeyMapping.Category.MISC
    );

    @SubscribeEvent
    public static void registerKeyMappings(net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent event) {
        // Registering here lists both mappings in the controls menu so players can rebind them and
        // have their choice saved.
        event.register(PVP_ACCEPT);
        event.register(PVP_REJECT);
        BakeriesSimulation.LOGGER.info("[v1.310.62] [PVP] KeyMappings registered: PVP_ACCEPT (default Y) + PVP_REJECT (default N)");
    }

    // 第一次 onClientTick 触发时只 log 一次
    private static volatile boolean clientTickLogShown = false;

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        BakeriesSimulation.LOGGER.info("[BakeriesSim] Registering client menu screens.");
        // Each menu type is bound to a factory that builds its screen when the server opens that
        // menu; a menu type left out here has no screen to show on the client.
        event.register(ModMenuTypes.BAKERIES_CASH_REGISTER.get(),
                (menu, inventory, title) -> new com.pribevik.bakeries_sim.client.screen.BakeriesCashRegisterScreen(menu, inventory, title));
        event.register(ModMenuTypes.BAKERIES_RACK.get(),
                (menu, inventory, title) -> new BakeriesRackScreen(menu, inventory, title));
        event.register(ModMenuTypes.TRADE.get(),
                (menu, inventory, title) -> new TradeScreen(menu, inventory, title));
        event.register(ModMenuTypes.SPIRIT_BALL.get(),
                (menu, inventory, title) -> new SpiritBallScreen(menu, inventory, title));
        event.register(ModMenuTypes.QUALITY_REFRESHER.get(),
                (menu, inventory, title) -> new QualityRefresherScreen(menu, inventory, title));
        event.register(ModMenuTypes.MANAGER_INFO.get(),
                (menu, inventory, title) -> new ManagerInfoScreen(menu, inventory, title));
        event.register(ModMenuTypes.MANAGER_BAG.get(),
                (menu, inventory, title) -> new ManagerBagScreen(menu, inventory, title));
        event.register(ModMenuTypes.MANAGER_REPORT.get(),
                (menu, inventory, title) -> new ManagerReportScreen(menu, inventory, title));
    }

    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Renderer constructors are passed as factories that receive the renderer context when
        // renderers are built.
        event.registerEntityRenderer(ModEntityTypes.CUSTOMER.get(), CustomerRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.STORE_MANAGER.get(), StoreManagerRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.BREAD_SPIRIT.get(), BreadSpiritRenderer::new);
        // 面包灵弹 client 端渲染器 - 透明 NoopRenderer 占位
        event.registerEntityRenderer(ModEntityTypes.SKILL_PROJECTILE.get(),
                net.minecraft.client.renderer.entity.NoopRenderer::new);
        // The station is a block entity, so its renderer is registered per block-entity type
        // rather than per entity type.
        event.registerBlockEntityRenderer(ModBlockEntityTypes.CUSTOMER_STATION.get(), StationBlockRenderer::new);
        BakeriesSimulation.LOGGER.info("[BakeriesSim] [v1.310.46] [PVE] SpiritHealthBarLayer registered inline (custom-name based)");
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Both layers use the vanilla humanoid mesh with no deformation, no Y offset and a 64 by
        // 64 texture, so customer and manager textures must follow the 64 by 64 player-skin
        // layout.
        event.registerLayerDefinition(ModModelLayers.CUSTOMER,
                () -> LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64));
        // 经理 模型层 同样复用 Vanilla humanoid mesh
        event.registerLayerDefinition(ModModelLayers.MANAGER,
                () -> LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64));
    }

    /**
     * 每个客户端 tick: 推进 PVP 邀请状态, 并处理 接受/拒绝 按键.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // The flag flips on the first tick, so the log line below is written once per client
        // session.
        if (!clientTickLogShown) {
            clientTickLogShown = true;
            BakeriesSimulation.LOGGER.info("[v1.310.49] [PVE] onClientTick registered (v1.310.49+ tracker 跑在服务端)");
        }

        // Advancing the invite state first means the hasPending check below sees this tick's
        // state.
        PendingPvpInviteState.onClientTick();

        // 处理 client 按键响应 (Y = 接受 / N = 拒绝)
        // 仅 服务端推送邀请后 PendingPvpInviteState 才有数据
        if (!PendingPvpInviteState.hasPending()) {
            // 无待决邀请 清除按键消耗队列 (避免误发包)
            while (PVP_ACCEPT.consumeClick()) { /* 消耗 */ }
            // Each consumeClick call takes one queued press, so looping until it returns false
            // empties the whole backlog. Without this, an old press would be replayed as an answer
            // when the next invite arrives.
            while (PVP_REJECT.consumeClick()) { /* 消耗 */ }
            return;
        }
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Returning before consumeClick leaves presses queued, so a Y or N typed in a screen is
        // acted on after the screen closes if the invite is still pending.
        if (mc.screen != null) return; // 打开界面时不响应按键 按键用于 GUI 输入
        // Accept is checked first. If Y and N both land in one tick, only accept is sent, and the
        // leftover N press stays queued for a later tick.
        if (PVP_ACCEPT.consumeClick()) {
            net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
                    new com.pribevik.bakeries_sim.network.RespondSpiritPvpPacket(true));
            // Clearing right after sending stops later ticks from sending a second response to the
            // same invite.
            PendingPvpInviteState.clear();
            BakeriesSimulation.LOGGER.info("[v1.310.62] [PVP] Client sent accept response");
        } else if (PVP_REJECT.consumeClick()) {
            net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
                    new com.pribevik.bakeries_sim.network.RespondSpiritPvpPacket(false));
            PendingPvpInviteState.clear();
            BakeriesSimulation.LOGGER.info("[v1.310.62] [PVP] Client sent reject response");
        }
    }
}
