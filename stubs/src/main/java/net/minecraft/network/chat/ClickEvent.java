// Stand-in for Minecraft (net.minecraft.network.chat), not its code: written from bakeries_sim's calls.
package net.minecraft.network.chat;

/** What clicking a chat text does. */
public interface ClickEvent {

    enum Action { RUN_COMMAND, COPY_TO_CLIPBOARD }

    record RunCommand(String command) implements ClickEvent {
    }

    record CopyToClipboard(String value) implements ClickEvent {
    }
}
