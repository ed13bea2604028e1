// Stand-in for Minecraft (net.minecraft.util), not its code: written from bakeries_sim's calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codePoint);
}
