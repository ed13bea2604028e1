// Stand-in for Minecraft (net.minecraft.network.chat), not its code: written from bakeries_sim's calls.
package net.minecraft.network.chat;

import java.net.URI;

/** What clicking a chat text does. */
public interface ClickEvent {
    Action action();

    enum Action { OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND, CHANGE_PAGE, COPY_TO_CLIPBOARD }

    record OpenUrl(URI uri) implements ClickEvent {
        public Action action() {
            return Action.OPEN_URL;
        }
    }

    record RunCommand(String command) implements ClickEvent {
        public Action action() {
            return Action.RUN_COMMAND;
        }
    }

    record SuggestCommand(String command) implements ClickEvent {
        public Action action() {
            return Action.SUGGEST_COMMAND;
        }
    }

    record ChangePage(int page) implements ClickEvent {
        public Action action() {
            return Action.CHANGE_PAGE;
        }
    }

    record CopyToClipboard(String value) implements ClickEvent {
        public Action action() {
            return Action.COPY_TO_CLIPBOARD;
        }
    }
}
