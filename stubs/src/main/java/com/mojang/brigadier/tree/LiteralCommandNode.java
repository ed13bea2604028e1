// Stand-in for Mojang's Brigadier (com.mojang.brigadier), not its code: written from bakeries_sim's calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    /** True if the next word of the reader is this literal. */
    public boolean matches(StringReader reader) {
        int end = reader.getCursor() + literal.length();
        return reader.canRead(literal.length())
                && reader.getString().startsWith(literal, reader.getCursor())
                && (end == reader.getTotalLength() || reader.getString().charAt(end) == ' ');
    }

    /**
     * Brigadier's parse also records this node and its string range in the context builder; here
     * the literal only moves the cursor.
     */
    @Override
    public void parse(StringReader reader, Map<String, ParsedArgument<S, ?>> arguments) throws CommandSyntaxException {
        if (!matches(reader)) throw CommandSyntaxException.simple("Incorrect literal for command, expected '" + literal + "'", reader);
        reader.setCursor(reader.getCursor() + literal.length());
    }

    @Override
    public String getUsageText() {
        return literal;
    }
}
