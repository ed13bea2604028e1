// Stand-in for Mojang's Brigadier (com.mojang.brigadier), not its code: written from bakeries_sim's calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

/** A command line that could not be parsed or run; the message says why and where. */
public class CommandSyntaxException extends Exception {
    public static final int CONTEXT_AMOUNT = 10;

    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /**
     * Brigadier creates these exceptions through exception types that carry the message; here the
     * text is passed directly and no type is kept.
     */
    public static CommandSyntaxException simple(String text, StringReader reader) {
        return new CommandSyntaxException(new LiteralMessage(text), reader.getString(), reader.getCursor());
    }

    public static CommandSyntaxException expected(String what, StringReader reader) {
        return simple("Expected " + what, reader);
    }

    public static CommandSyntaxException invalid(String what, String value, StringReader reader) {
        return simple("Invalid " + what + " '" + value + "'", reader);
    }

    @Override
    public String getMessage() {
        String text = message.getString();
        String context = getContext();
        return context == null ? text : text + " at position " + cursor + ": " + context;
    }

    public Message getRawMessage() {
        return message;
    }

    /** The input up to the error, e.g. "...spirit lev<--[HERE]". */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int c = Math.min(input.length(), cursor);
        StringBuilder sb = new StringBuilder();
        if (c > CONTEXT_AMOUNT) sb.append("...");
        sb.append(input, Math.max(0, c - CONTEXT_AMOUNT), c);
        sb.append("<--[HERE]");
        return sb.toString();
    }

    public int getCursor() {
        return cursor;
    }
}
