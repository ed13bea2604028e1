// Stand-in for Minecraft (net.minecraft.network.chat), not its code: written from bakeries_sim's calls.
package net.minecraft.network.chat;

/** Text that can be shown; getString() gives its plain characters. */
public interface FormattedText {
    FormattedText EMPTY = () -> "";

    String getString();
}
