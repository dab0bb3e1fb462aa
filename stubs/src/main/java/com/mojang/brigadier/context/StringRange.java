// Part of the stand-in host: a plain replacement for Brigadier's StringRange, written from the mod's calls.
package com.mojang.brigadier.context;

/** A [start, end) span of the command line. */
public class StringRange {
    /**
     * Unlike Brigadier's, ranges compare by identity; no equals.
     */
    private final int start;
    private final int end;

    public StringRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static StringRange at(int pos) {
        return new StringRange(pos, pos);
    }

    public static StringRange between(int start, int end) {
        return new StringRange(start, end);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String get(String string) {
        return string.substring(start, end);
    }

    public boolean isEmpty() {
        return start == end;
    }
}
