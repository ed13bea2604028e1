// Stand-in for Minecraft (net.minecraft.util), not its code: written from bakeries_sim's calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

import java.util.List;

/** Styled characters in display order, fed one by one to a sink. */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence part : parts) {
                if (!part.accept(sink)) return false;
            }
            return true;
        };
    }
}
