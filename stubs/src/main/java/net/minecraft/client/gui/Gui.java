// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;

/** The in-game HUD: chat (kept, never drawn). */
public class Gui {
    private final ChatComponent chat = new ChatComponent();

    public ChatComponent getChat() { return chat; }
}
