// Stand-in for Minecraft (net.minecraft.commands), not its code: written from bakeries_sim's calls.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** An item argument: "namespace:id" optionally followed by [component=SNBT,...,!removed]. */
public class ItemArgument implements ArgumentType<ItemInput> {
    private final CommandBuildContext context;

    private ItemArgument(CommandBuildContext context) {
        this.context = context;
    }

    public static ItemArgument item(CommandBuildContext context) {
        return new ItemArgument(context);
    }

    public static <S> ItemInput getItem(CommandContext<S> context, String name) {
        return context.getArgument(name, ItemInput.class);
    }

    private static boolean idChar(char c) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || c == '/' || c == ':';
    }

    private static Identifier readId(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && idChar(reader.peek())) reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        Identifier id = Identifier.tryParse(text);
        if (id == null || text.isEmpty()) {
            reader.setCursor(start);
            throw CommandSyntaxException.simple("Invalid ID", reader);
        }
        return id;
    }

    @Override
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Identifier id = readId(reader);
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            reader.setCursor(start);
            throw CommandSyntaxException.simple("Unknown item '" + id + "'", reader);
        }
        Item item = BuiltInRegistries.ITEM.getValue(id);
        DataComponentPatch.Builder components = DataComponentPatch.builder();
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            reader.skipWhitespace();
            DynamicOps<Tag> ops = context.createSerializationContext(NbtOps.INSTANCE);
            TagParser<Tag> snbt = TagParser.create(NbtOps.INSTANCE);
            while (reader.canRead() && reader.peek() != ']') {
                boolean removed = reader.peek() == '!';
                if (removed) reader.skip();
                int keyStart = reader.getCursor();
                // A component named more than once is not rejected here, unlike the game's item
                // parser, which fails on a repeated component.
                Identifier typeId = readId(reader);
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(typeId);
                if (type == null) {
                    reader.setCursor(keyStart);
                    throw CommandSyntaxException.simple("Unknown component '" + typeId + "'", reader);
                }
                reader.skipWhitespace();
                if (removed) {
                    components.remove(type);
                } else {
                    reader.expect('=');
                    reader.skipWhitespace();
                    int valueStart = reader.getCursor();
                    Tag value = snbt.parseAsArgument(reader);
                    if (!setParsed(components, type, ops, value)) {
                        reader.setCursor(valueStart);
                        throw CommandSyntaxException.simple("Malformed '" + typeId + "' component: " + value, reader);
                    }
                }
                reader.skipWhitespace();
                if (!reader.canRead() || reader.peek() != ',') break;
                reader.skip();
                reader.skipWhitespace();
            }
            reader.expect(']');
        }
        return new ItemInput(BuiltInRegistries.ITEM.wrapAsHolder(item), components.build());
    }

    private static <T> boolean setParsed(DataComponentPatch.Builder builder, DataComponentType<T> type, DynamicOps<Tag> ops, Tag value) {
        if (type.isTransient()) return false;
        DataResult<T> parsed = type.codecOrThrow().parse(ops, value);
        if (parsed.isError()) return false;
        builder.set(type, parsed.getOrThrow());
        return true;
    }
}
