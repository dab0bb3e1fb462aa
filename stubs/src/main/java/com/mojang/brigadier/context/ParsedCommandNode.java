// Part of the stand-in host: a plain replacement for Brigadier's ParsedCommandNode, written from the mod's calls.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

/** A node matched while parsing, with the span it matched. */
public class ParsedCommandNode<S> {
    private final CommandNode<S> node;
    private final StringRange range;

    public ParsedCommandNode(CommandNode<S> node, StringRange range) {
        this.node = node;
        this.range = range;
    }

    public CommandNode<S> getNode() {
        return node;
    }

    public StringRange getRange() {
        return range;
    }
}
