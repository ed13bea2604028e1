// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

/** The in-game HUD: chat, overlay message, title (kept, never drawn). */
public class Gui {
    private final ChatComponent chat = new ChatComponent();
    private Component overlayMessage;
    private Component title;
    private Component subtitle;

    public ChatComponent getChat() { return chat; }
    public void setOverlayMessage(Component message, boolean animate) { this.overlayMessage = message; }
    public void setTitle(Component title) { this.title = title; }
    public void setSubtitle(Component subtitle) { this.subtitle = subtitle; }
    public Component standinOverlayMessage() { return overlayMessage; }
    public Component standinTitle() { return title; }
    public Component standinSubtitle() { return subtitle; }
}
