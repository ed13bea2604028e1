// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Text measuring without glyph data: a plain width table (ASCII mostly 6 px, narrow ones less,
 * other scripts 9 px), formatting codes (section sign + char) take no room; lines are 9 px high.
 */
public class Font {
    public final int lineHeight = 9;

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    public static int charWidth(int cp) {
        if (cp == ' ') return 4;
        if ("!.,:;|i'".indexOf(cp) >= 0) return 2;
        if ("l`".indexOf(cp) >= 0) return 3;
        if ("It[]\"*()<>{}".indexOf(cp) >= 0) return 4;
        if ("fk".indexOf(cp) >= 0) return 5;
        if (cp < 0x80) return 6;
        if (Character.isSupplementaryCodePoint(cp) || cp >= 0x2E80) return 9;
        return 6;
    }

    /** The text without formatting codes (a section sign and the char after it). */
    public static String stripFormatting(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\u00a7' && i + 1 < s.length()) { i++; continue; }
            b.append(c);
        }
        return b.toString();
    }

    /** The characters a sequence yields, in order. */
    public static String plain(FormattedCharSequence seq) {
        if (seq == null) return "";
        StringBuilder b = new StringBuilder();
        seq.accept((pos, style, cp) -> { b.appendCodePoint(cp); return true; });
        return b.toString();
    }

    public int width(String text) {
        String s = stripFormatting(text);
        int w = 0;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            w += charWidth(cp);
            i += Character.charCount(cp);
        }
        return w;
    }

    public int width(FormattedText text) { return text == null ? 0 : width(text.getString()); }

    public int width(FormattedCharSequence text) { return width(plain(text)); }

    /** Breaks the text into lines no wider than maxWidth (at spaces where it can, else anywhere; newlines kept). */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : splitToStrings(text == null ? "" : text.getString(), maxWidth)) {
            out.add(FormattedCharSequence.forward(line, Style.EMPTY));
        }
        return out;
    }

    private List<String> splitToStrings(String text, int maxWidth) {
        List<String> out = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            String rest = para;
            while (width(rest) > maxWidth && rest.length() > 1) {
                int cut = 0, w = 0, lastSpace = -1;
                while (cut < rest.length()) {
                    int cp = rest.codePointAt(cut);
                    int n = Character.charCount(cp);
                    if (cp == '\u00a7' && cut + 1 < rest.length()) { cut += 2; continue; }
                    int cw = charWidth(cp);
                    if (w + cw > maxWidth && cut > 0) break;
                    if (cp == ' ') lastSpace = cut;
                    w += cw;
                    cut += n;
                }
                if (cut >= rest.length()) break;
                if (lastSpace > 0) {
                    out.add(rest.substring(0, lastSpace));
                    rest = rest.substring(lastSpace + 1);
                } else {
                    out.add(rest.substring(0, cut));
                    rest = rest.substring(cut);
                }
            }
            out.add(rest);
        }
        return out;
    }

}
