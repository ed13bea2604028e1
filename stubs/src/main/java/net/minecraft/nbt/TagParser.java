// Stand-in for Minecraft (net.minecraft.nbt), not its code: written from bakeries_sim's calls.
package net.minecraft.nbt;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Reads SNBT text ({a:1,b:"x",c:[1L,2L],d:[I;1,2]} ...) into tags, then into the given ops' format. */
public final class TagParser<T> {
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final DynamicOps<T> ops;

    private TagParser(DynamicOps<T> ops) {
        this.ops = ops;
    }

    public static <T> TagParser<T> create(DynamicOps<T> ops) {
        return new TagParser<>(ops);
    }

    public T parseFully(String text) throws CommandSyntaxException {
        StringReader reader = new StringReader(text);
        Tag tag = readValue(reader);
        reader.skipWhitespace();
        if (reader.canRead()) throw CommandSyntaxException.simple("Unexpected trailing data", reader);
        return NbtOps.INSTANCE.convertTo(ops, tag);
    }

    public T parseAsArgument(StringReader reader) throws CommandSyntaxException {
        return NbtOps.INSTANCE.convertTo(ops, readValue(reader));
    }

    private static Tag readValue(StringReader reader) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw CommandSyntaxException.expected("value", reader);
        char c = reader.peek();
        if (c == '{') return readStruct(reader);
        if (c == '[') return readListOrArray(reader);
        if (StringReader.isQuotedStringStart(c)) return StringTag.valueOf(reader.readQuotedString());
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        if (word.isEmpty()) {
            reader.setCursor(start);
            throw CommandSyntaxException.expected("value", reader);
        }
        return typed(word);
    }

    /**
     * Only plain decimal numbers, with the suffixes tested below, become numeric tags in this
     * stub, unlike the game's SNBT reader, which also takes forms such as hexadecimal, binary and
     * underscore-grouped digits; here "0x1F" or "1_000" match no pattern and come back as string
     * tags.
     */
    private static Tag typed(String s) {
        try {
            if (FLOAT.matcher(s).matches()) return FloatTag.valueOf(Float.parseFloat(s.substring(0, s.length() - 1)));
            if (BYTE.matcher(s).matches()) return ByteTag.valueOf(Byte.parseByte(s.substring(0, s.length() - 1)));
            if (LONG.matcher(s).matches()) return LongTag.valueOf(Long.parseLong(s.substring(0, s.length() - 1)));
            if (SHORT.matcher(s).matches()) return ShortTag.valueOf(Short.parseShort(s.substring(0, s.length() - 1)));
            if (INT.matcher(s).matches()) return IntTag.valueOf(Integer.parseInt(s));
            if (DOUBLE.matcher(s).matches()) return DoubleTag.valueOf(Double.parseDouble(s.substring(0, s.length() - 1)));
            if (DOUBLE_NO_SUFFIX.matcher(s).matches()) return DoubleTag.valueOf(Double.parseDouble(s));
        } catch (NumberFormatException ignored) {
            // out of range: kept as a string, as the game does
        }
        if (s.equalsIgnoreCase("true")) return ByteTag.ONE;
        if (s.equalsIgnoreCase("false")) return ByteTag.ZERO;
        return StringTag.valueOf(s);
    }

    private static CompoundTag readStruct(StringReader reader) throws CommandSyntaxException {
        reader.skipWhitespace();
        reader.expect('{');
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            int start = reader.getCursor();
            String key = reader.readString();
            if (key.isEmpty()) {
                reader.setCursor(start);
                throw CommandSyntaxException.expected("key", reader);
            }
            reader.skipWhitespace();
            reader.expect(':');
            tag.put(key, readValue(reader));
            if (!hasElementSeparator(reader)) break;
            if (!reader.canRead()) throw CommandSyntaxException.expected("key", reader);
        }
        reader.skipWhitespace();
        reader.expect('}');
        return tag;
    }

    private static boolean hasElementSeparator(StringReader reader) {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    private static Tag readListOrArray(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead(3) && !StringReader.isQuotedStringStart(reader.peek(1)) && reader.peek(2) == ';') {
            reader.skip();
            char type = reader.read();
            reader.skip();
            reader.skipWhitespace();
            List<Number> values = new ArrayList<>();
            while (reader.canRead() && reader.peek() != ']') {
                Tag v = readValue(reader);
                if (!(v instanceof NumericTag n)) throw CommandSyntaxException.simple("Invalid array element " + v, reader);
                values.add(n.box());
                if (!hasElementSeparator(reader)) break;
            }
            reader.expect(']');
            switch (type) {
                case 'B': {
                    byte[] a = new byte[values.size()];
                    for (int i = 0; i < a.length; i++) a[i] = values.get(i).byteValue();
                    return new ByteArrayTag(a);
                }
                case 'I':
                    return new IntArrayTag(values.stream().mapToInt(Number::intValue).toArray());
                case 'L':
                    return new LongArrayTag(values.stream().mapToLong(Number::longValue).toArray());
                default:
                    throw CommandSyntaxException.simple("Invalid array type '" + type + "'", reader);
            }
        }
        reader.expect('[');
        reader.skipWhitespace();
        List<Tag> list = new ArrayList<>();
        while (reader.canRead() && reader.peek() != ']') {
            list.add(readValue(reader));
            if (!hasElementSeparator(reader)) break;
        }
        reader.skipWhitespace();
        reader.expect(']');
        return new ListTag(list);
    }
}
