// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.chat.Component;

/** The chat box: keeps every message added to it, in order. */
public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) { messages.add(message); }
    public void addClientSystemMessage(Component message) { messages.add(message); }

    public List<Component> standinMessages() { return Collections.unmodifiableList(messages); }
}
