// Stand-in for Minecraft (net.minecraft.network.chat), not its code: written from bakeries_sim's calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import net.minecraft.util.FormattedCharSequence;

import java.util.List;

/** Chat text: literal or translatable contents, a style, and appended siblings. */
public interface Component extends Message, FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    /** The own text (literal text or translation key), without siblings. */
    String getContentsText();

    /** The plain text of this and all siblings (translatable parts give their key: this host has no language files). */
    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder(getContentsText());
        for (Component sibling : getSiblings()) sb.append(sibling.getString());
        return sb.toString();
    }

    MutableComponent plainCopy();

    MutableComponent copy();

    FormattedCharSequence getVisualOrderText();

    static MutableComponent literal(String text) {
        return MutableComponent.create(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(null, key, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
