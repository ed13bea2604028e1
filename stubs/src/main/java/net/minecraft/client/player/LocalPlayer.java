// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * The client copy of the local server player: same UUID, name and entity id. Synced data attachments are
 * copied onto it by the network stand-in; each client tick it takes the server player's position, rotation
 * and health (what the server would send). Messages sent to it go to the chat box.
 */
public class LocalPlayer extends AbstractClientPlayer {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getUUID(), serverPlayer.getScoreboardName());
        this.serverPlayer = serverPlayer;
        setId(serverPlayer.getId());
        standinFollowServer();
    }

    /** The server half's player this is the copy of (looked up by UUID, so a respawned one is found). */
    public ServerPlayer standinServerPlayer() {
        ServerPlayer now = serverPlayer.getServer().getPlayerList().getPlayer(getUUID());
        return now != null ? now : serverPlayer;
    }

    /** Takes position, rotation and health from the server player. */
    public void standinFollowServer() {
        ServerPlayer serverPlayer = standinServerPlayer();
        snapTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
        setHealth(serverPlayer.getHealth());
        getInventory().setSelectedSlot(serverPlayer.getInventory().getSelectedSlot());
    }

    @Override
    public void sendSystemMessage(Component message) { Minecraft.getInstance().gui.getChat().addMessage(message); }

    /** Closes the open menu: the server half is told (it closes its menu), then the screen closes here. */
    @Override
    public void closeContainer() {
        AbstractContainerMenu open = containerMenu;
        if (open != null) standinServerPlayer().standinHandleContainerClose(open.containerId);
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        containerMenu = null;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == this && mc.screen instanceof net.minecraft.client.gui.screens.inventory.MenuAccess<?>) mc.setScreen(null);
    }
}
