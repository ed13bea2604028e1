// Stand-in for Mojang's Brigadier (com.mojang.brigadier), not its code: written from bakeries_sim's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The command tree. execute() walks a typed line through the literal/argument nodes (trying each
 * usable child, backtracking on failure) and runs the command of the node it ends on.
 */
public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(new StringReader(input), source);
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        List<CommandSyntaxException> errors = new ArrayList<>();
        Parsed<S> parsed = parse(root, new StringReader(input), source, new LinkedHashMap<>(), errors);
        if (parsed == null) {
            // Brigadier throws the single parse error if there is exactly one, and otherwise an
            // unknown-command or unknown-argument error; this stub instead throws the recorded
            // error whose cursor lies furthest into the line, and falls back to an unknown-command
            // error only when none was recorded.
            CommandSyntaxException deepest = null;
            for (CommandSyntaxException e : errors) {
                if (deepest == null || e.getCursor() > deepest.getCursor()) deepest = e;
            }
            if (deepest == null) deepest = unknown(input);
            throw deepest;
        }
        CommandContext<S> context = new CommandContext<>(source, input.getString(), parsed.arguments());
        return parsed.command().run(context);
    }

    private record Parsed<S>(Command<S> command, Map<String, ParsedArgument<S, ?>> arguments) {
    }

    private static CommandSyntaxException unknown(StringReader at) {
        return CommandSyntaxException.simple("Unknown or incomplete command, see below for error", at);
    }

    private Parsed<S> parse(CommandNode<S> node, StringReader reader, S source,
                            Map<String, ParsedArgument<S, ?>> arguments, List<CommandSyntaxException> errors) {
        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal && literal.matches(reader)) {
                candidates.clear();
                candidates.add(child);
                break;
            }
            if (!(child instanceof LiteralCommandNode)) candidates.add(child);
        }
        boolean tried = false;
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(source)) continue;
            tried = true;
            StringReader r = new StringReader(reader);
            Map<String, ParsedArgument<S, ?>> args = new LinkedHashMap<>(arguments);
            try {
                child.parse(r, args);
                if (r.canRead() && r.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw CommandSyntaxException.simple("Expected whitespace to end one argument, but found trailing data", r);
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            if (r.canRead(2)) {
                r.skip();
                Parsed<S> deeper = parse(child, r, source, args, errors);
                // The first complete parse in child order wins here, while Brigadier collects
                // every candidate parse and picks one by its own ordering.
                if (deeper != null) return deeper;
            } else if (r.canRead()) {
                errors.add(CommandSyntaxException.simple("Incorrect argument for command", r));
            } else if (child.getCommand() != null) {
                return new Parsed<>(child.getCommand(), args);
            } else {
                errors.add(unknown(r));
            }
        }
        if (!tried) {
            errors.add(node == root ? unknown(reader) : CommandSyntaxException.simple("Incorrect argument for command", reader));
        }
        return null;
    }
}
