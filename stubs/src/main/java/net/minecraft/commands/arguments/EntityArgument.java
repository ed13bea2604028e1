// Stand-in for Minecraft (net.minecraft.commands), not its code: written from bakeries_sim's calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

import java.util.UUID;

/** A player argument: a name, a UUID or a selector (@s @p @r @a @e, without [...] options). */
public class EntityArgument implements ArgumentType<EntitySelector> {
    private EntityArgument() {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw CommandSyntaxException.simple("Missing selector type", reader);
            char type = reader.read();
            if ("sprae".indexOf(type) < 0) {
                reader.setCursor(start);
                throw CommandSyntaxException.simple("Unknown selector type '@" + type + "'", reader);
            }
            if (reader.canRead() && reader.peek() == '[') {
                throw CommandSyntaxException.simple("Selector options are not supported here", reader);
            }
            // Any of the five types is accepted here, whereas the game's player() argument rejects
            // @a and @e at parse time; here they fail only in findSinglePlayer, and only when the
            // match count is not one.
            return new EntitySelector(String.valueOf(type), null, null);
        }
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        if (text.isEmpty()) throw CommandSyntaxException.simple("Expected a player name or selector", reader);
        if (text.length() == 36 && text.chars().filter(c -> c == '-').count() == 4) {
            try {
                return new EntitySelector(null, null, UUID.fromString(text));
            } catch (IllegalArgumentException ignored) {
                // not a UUID: a name
            }
        }
        if (text.length() > 16) {
            reader.setCursor(start);
            throw CommandSyntaxException.simple("Invalid name or UUID", reader);
        }
        return new EntitySelector(null, text, null);
    }
}
