// Part of the stand-in host: a plain replacement for Brigadier's LiteralCommandNode, written from the mod's calls.
package com.mojang.brigadier.tree;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A fixed word. */
public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public String getUsageText() {
        return literal;
    }

    /** Matches the literal when it is followed by the end of the line or a space. */
    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead(literal.length())) {
            int end = start + literal.length();
            if (reader.getString().substring(start, end).equals(literal)) {
                reader.setCursor(end);
                if (!reader.canRead() || reader.peek() == ' ') {
                    contextBuilder.withNode(this, StringRange.between(start, end));
                    return;
                }
                reader.setCursor(start);
            }
        }
        // Brigadier throws its built-in literalIncorrect error with the reader as context; this
        // stub builds its own error from the literal's text.
        throw CommandSyntaxException.error("Expected literal " + literal, reader);
    }

    @Override
    public LiteralArgumentBuilder<S> createBuilder() {
        LiteralArgumentBuilder<S> builder = LiteralArgumentBuilder.<S>literal(literal).requires(getRequirement());
        if (getCommand() != null) builder.executes(getCommand());
        // Brigadier's createBuilder copies no children and carries the redirect; this stub adds
        // the children and has no redirect.
        for (CommandNode<S> child : getChildren()) builder.then(child);
        return builder;
    }

    @Override
    public String toString() {
        return "<literal " + literal + ">";
    }
}
