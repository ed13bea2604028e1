// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;

/** Sends the local player's menu actions to its server player (what the client's packets do). */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    private ServerPlayer server(Player player) {
        return player instanceof LocalPlayer lp ? lp.standinServerPlayer() : null;
    }

    /** A click on a slot of the open menu (slotId -999: outside the panel). */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        ServerPlayer sp = server(player);
        if (sp != null) sp.standinHandleContainerClick(containerId, slotId, button, type);
    }

    /** A press of one of the open menu's buttons (the menu's clickMenuButton on the server half). */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer sp = server(minecraft.player);
        if (sp != null) sp.standinHandleContainerButtonClick(containerId, buttonId);
    }
}
