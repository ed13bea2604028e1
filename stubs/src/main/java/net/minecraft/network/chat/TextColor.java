// Stand-in for Minecraft (net.minecraft.network.chat), not its code: written from bakeries_sim's calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** An RGB text color (named if it is one of the legacy colors). */
public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    /**
     * This stub names any RGB value that equals a legacy color, so it serializes by name. The
     * game's fromRgb keeps the color unnamed, which serializes as "#RRGGBB".
     */
    public static TextColor fromRgb(int rgb) {
        for (ChatFormatting f : ChatFormatting.values()) {
            if (f.isColor() && f.getColor() == (rgb & 0xFFFFFF)) return new TextColor(rgb, f.getName());
        }
        return new TextColor(rgb, null);
    }

    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.isColor() ? new TextColor(format.getColor(), format.getName()) : null;
    }

    public int getValue() {
        return value;
    }

    public String serialize() {
        return name != null ? name : String.format("#%06X", value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor c && c.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return serialize();
    }
}
