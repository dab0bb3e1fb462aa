// Part of the stand-in host: a plain replacement for Minecraft's WorldCoordinate, written from the mod's calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** One coordinate: absolute, or "~" with an optional offset from the source's position. */
public class WorldCoordinate {
    private final boolean relative;
    private final double value;

    public WorldCoordinate(boolean relative, double value) {
        this.relative = relative;
        this.value = value;
    }

    public double m_120867_(double base) {
        return relative ? value + base : value;
    }

    public boolean m_120866_() {
        return relative;
    }

    /** Reads a decimal coordinate; with centerCorrect a whole absolute number gets +0.5 (block centre). */
    public static WorldCoordinate m_120871_(StringReader reader, boolean centerCorrect) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '^') {
            throw CommandSyntaxException.error("Cannot mix world & local coordinates (everything must either use ^ or not)", reader);
        }
        if (!reader.canRead()) throw CommandSyntaxException.error("Expected a coordinate", reader);
        boolean relative = isRelative(reader);
        int start = reader.getCursor();
        double value = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0.0;
        String text = reader.getString().substring(start, reader.getCursor());
        if (relative && text.isEmpty()) return new WorldCoordinate(true, 0.0);
        if (!text.contains(".") && !relative && centerCorrect) value += 0.5;
        return new WorldCoordinate(relative, value);
    }

    /** Reads a whole-number coordinate; a relative offset may be decimal. */
    public static WorldCoordinate m_120868_(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '^') {
            throw CommandSyntaxException.error("Cannot mix world & local coordinates (everything must either use ^ or not)", reader);
        }
        if (!reader.canRead()) throw CommandSyntaxException.error("Expected a block position", reader);
        boolean relative = isRelative(reader);
        double value;
        if (reader.canRead() && reader.peek() != ' ') {
            value = relative ? reader.readDouble() : reader.readInt();
        } else {
            value = 0.0;
        }
        return new WorldCoordinate(relative, value);
    }

    private static boolean isRelative(StringReader reader) {
        if (reader.peek() == '~') {
            reader.skip();
            return true;
        }
        return false;
    }
}
