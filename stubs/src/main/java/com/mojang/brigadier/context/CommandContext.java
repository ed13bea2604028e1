// Stand-in for Mojang's Brigadier (com.mojang.brigadier), not its code: written from bakeries_sim's calls.
package com.mojang.brigadier.context;

import java.util.Map;

/** What a command runs with: its source, the typed line and the parsed arguments by name. */
public class CommandContext<S> {
    private static final Map<Class<?>, Class<?>> PRIMITIVES = Map.of(boolean.class, Boolean.class, byte.class, Byte.class,
            short.class, Short.class, char.class, Character.class, int.class, Integer.class, long.class, Long.class,
            float.class, Float.class, double.class, Double.class);

    private final S source;
    /**
     * Brigadier exposes the typed line through getInput; this stub stores it but offers no getter.
     */
    private final String input;
    private final Map<String, ParsedArgument<S, ?>> arguments;

    public CommandContext(S source, String input, Map<String, ParsedArgument<S, ?>> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> type) {
        ParsedArgument<S, ?> argument = arguments.get(name);
        if (argument == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        Object result = argument.getResult();
        Class<?> boxed = PRIMITIVES.getOrDefault(type, type);
        if (boxed.isInstance(result)) return (V) result;
        throw new IllegalArgumentException("Argument '" + name + "' is defined as " + result.getClass().getSimpleName() + ", not " + type);
    }
}
