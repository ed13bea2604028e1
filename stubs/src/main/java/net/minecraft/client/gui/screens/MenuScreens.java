// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/**
 * Which screen opens for which menu type (filled through RegisterMenuScreensEvent).
 * {@link #open} is what the server half's openMenu calls to show the menu on the client half.
 */
public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {}

    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        synchronized (SCREENS) {
            if (SCREENS.put(type, factory) != null) throw new IllegalStateException("Duplicate screen registration for " + type);
        }
    }

    /**
     * Builds the screen registered for the menu's type with (menu, local player's inventory, title),
     * makes the menu the local player's open container and shows the screen (Minecraft.setScreen runs init).
     * Returns the screen, or null when no screen is registered for the type or there is no local player.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Screen open(MenuType<?> type, AbstractContainerMenu menu, Component title) {
        ScreenConstructor factory;
        synchronized (SCREENS) { factory = SCREENS.get(type); }
        Minecraft mc = Minecraft.getInstance();
        if (factory == null || mc.player == null) return null;
        Screen screen = (Screen) factory.create(menu, mc.player.getInventory(), title);
        mc.player.containerMenu = menu;
        mc.setScreen(screen);
        return screen;
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
