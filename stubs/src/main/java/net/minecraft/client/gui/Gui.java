// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

/** The in-game HUD: chat and overlay message (kept, never drawn). */
public class Gui {
    private final ChatComponent chat = new ChatComponent();
    private Component overlayMessage;

    public ChatComponent getChat() { return chat; }
    public Component standinOverlayMessage() { return overlayMessage; }
}
