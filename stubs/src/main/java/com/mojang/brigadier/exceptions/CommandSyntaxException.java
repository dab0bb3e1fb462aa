// Part of the stand-in host: a plain replacement for Brigadier's CommandSyntaxException, written from the mod's calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;

/** A command that could not be parsed or run, with the message and where in the line it failed. */
public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;
    /** Error kind for the stand-in's own parse errors. */
    private static final CommandExceptionType PARSE_ERROR = new CommandExceptionType() {
    };

    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        // Stack traces are always off in this stub, in both constructors; Brigadier records them
        // unless its ENABLE_COMMAND_STACK_TRACES flag is cleared.
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = null;
        this.cursor = -1;
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** A parse error at the reader's position. */
    public static CommandSyntaxException error(String text, ImmutableStringReader reader) {
        return new CommandSyntaxException(PARSE_ERROR, new LiteralMessage(text), reader.getString(), reader.getCursor());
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

    /** Up to ten characters before the error, then "<--[HERE]". */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        StringBuilder builder = new StringBuilder();
        int end = Math.min(input.length(), cursor);
        if (end > CONTEXT_AMOUNT) builder.append("...");
        builder.append(input, Math.max(0, end - CONTEXT_AMOUNT), end);
        builder.append("<--[HERE]");
        return builder.toString();
    }

    public CommandExceptionType getType() {
        return type;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
