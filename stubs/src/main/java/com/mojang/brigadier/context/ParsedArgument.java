// Part of the stand-in host: a plain replacement for Brigadier's ParsedArgument, written from the mod's calls.
package com.mojang.brigadier.context;

/** An argument value with the span of the line it came from. */
public class ParsedArgument<S, T> {
    private final StringRange range;
    private final T result;

    public ParsedArgument(int start, int end, T result) {
        this.range = StringRange.between(start, end);
        this.result = result;
    }

    public StringRange getRange() {
        return range;
    }

    public T getResult() {
        return result;
    }
}
