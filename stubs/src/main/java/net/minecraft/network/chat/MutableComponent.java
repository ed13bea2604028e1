// Stand-in for Minecraft (net.minecraft.network.chat), not its code: written from bakeries_sim's calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.util.FormattedCharSequence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    private final String literal;
    private final String translateKey;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String literal, String translateKey, Object[] args) {
        this.literal = literal;
        this.translateKey = translateKey;
        this.args = args;
    }

    static MutableComponent create(String literal, String translateKey, Object[] args) {
        return new MutableComponent(literal, translateKey, args == null ? new Object[0] : args);
    }

    @Override
    public String getContentsText() {
        // A translatable component shows its key as its text here, and its args are never filled
        // in. The game's translatable contents look the key up in the current language and
        // substitute the args.
        return literal != null ? literal : translateKey;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> modifier) {
        return setStyle(modifier.apply(style));
    }

    public MutableComponent withStyle(Style other) {
        return setStyle(other.applyTo(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(literal, translateKey, args);
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = plainCopy();
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override
    public FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence> parts = new ArrayList<>();
        collect(this, Style.EMPTY, parts);
        return FormattedCharSequence.composite(parts);
    }

    private static void collect(Component c, Style parent, List<FormattedCharSequence> out) {
        Style s = c.getStyle().applyTo(parent);
        out.add(FormattedCharSequence.forward(c.getContentsText(), s));
        for (Component sibling : c.getSiblings()) collect(sibling, s, out);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(c.literal, literal) && Objects.equals(c.translateKey, translateKey)
                && Arrays.equals(c.args, args) && c.style.equals(style) && c.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, translateKey, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(literal != null ? "literal{" + literal + "}"
                : "translation{key='" + translateKey + "', args=" + Arrays.toString(args) + "}");
        boolean hasStyle = !style.isEmpty();
        boolean hasSiblings = !siblings.isEmpty();
        if (hasStyle || hasSiblings) {
            sb.append('[');
            if (hasStyle) sb.append("style=").append(style);
            if (hasStyle && hasSiblings) sb.append(", ");
            if (hasSiblings) sb.append("siblings=").append(siblings);
            sb.append(']');
        }
        return sb.toString();
    }
}
