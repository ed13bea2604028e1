/*
 * Registers the mod's menu types. Six of them use IMenuTypeExtension.create, whose factory also
 * receives a buffer, so the server must write extra data when it opens them and the client
 * constructor reads it back. TRADE and SPIRIT_BALL use a plain MenuType with the vanilla feature
 * set and open with no extra data.
 */
package com.pribevik.bakeries_sim.registry;

import com.pribevik.bakeries_sim.manager.menu.ManagerBagMenu;
import com.pribevik.bakeries_sim.manager.menu.ManagerInfoMenu;
import com.pribevik.bakeries_sim.manager.menu.ManagerReportMenu;
import com.pribevik.bakeries_sim.menu.BakeriesCashRegisterMenu;
import com.pribevik.bakeries_sim.menu.BakeriesRackMenu;
import com.pribevik.bakeries_sim.menu.QualityRefresherMenu;
import com.pribevik.bakeries_sim.menu.SpiritBallMenu;
import com.pribevik.bakeries_sim.menu.TradeMenu;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 菜单类型注册表。
 *
 * <p>菜单是服务器端状态与客户端界面之间的连接口。
 */
public final class ModMenuTypes {
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(BuiltInRegistries.MENU, "bakeries_sim");

    /**
     * The constructor reference must match the extension factory's shape: container id, player
     * inventory and buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<BakeriesCashRegisterMenu>> BAKERIES_CASH_REGISTER =
            MENUS.register("bakeries_cash_register", () -> IMenuTypeExtension.create(BakeriesCashRegisterMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<BakeriesRackMenu>> BAKERIES_RACK =
            MENUS.register("bakeries_rack", () -> IMenuTypeExtension.create(BakeriesRackMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<TradeMenu>> TRADE =
            MENUS.register("trade", () -> new MenuType<>(TradeMenu::new, FeatureFlags.VANILLA_SET));

    public static final DeferredHolder<MenuType<?>, MenuType<SpiritBallMenu>> SPIRIT_BALL =
            MENUS.register("spirit_ball", () -> new MenuType<>(SpiritBallMenu::new, FeatureFlags.VANILLA_SET));

    public static final DeferredHolder<MenuType<?>, MenuType<QualityRefresherMenu>> QUALITY_REFRESHER =
            MENUS.register("quality_refresher", () -> IMenuTypeExtension.create(QualityRefresherMenu::new));

    /** 店长信息界面。 */
    public static final DeferredHolder<MenuType<?>, MenuType<ManagerInfoMenu>> MANAGER_INFO =
            MENUS.register("manager_info", () -> IMenuTypeExtension.create(ManagerInfoMenu::new));

    /** 店长背包界面。 */
    public static final DeferredHolder<MenuType<?>, MenuType<ManagerBagMenu>> MANAGER_BAG =
            MENUS.register("manager_bag", () -> IMenuTypeExtension.create(ManagerBagMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<ManagerReportMenu>> MANAGER_REPORT =
            MENUS.register("manager_report", () -> IMenuTypeExtension.create(ManagerReportMenu::new));

    private ModMenuTypes() {
    }

    /**
     * 将本注册表绑定到 Mod 事件总线。
     *
     * @param modEventBus NeoForge 提供给 Mod 的事件总线
     */
    public static void register(IEventBus modEventBus) {
        // Bind this once during mod construction; the menu holders resolve only after the registry
        // event.
        MENUS.register(modEventBus);
    }
}
