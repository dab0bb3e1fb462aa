// Part of the stand-in host: a plain replacement for Minecraft's WorldCoordinates, written from the mod's calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** Three world coordinates, each absolute or relative ("~") to the source's position. */
public class WorldCoordinates implements Coordinates {
    private final WorldCoordinate x;
    private final WorldCoordinate y;
    private final WorldCoordinate z;

    public WorldCoordinates(WorldCoordinate x, WorldCoordinate y, WorldCoordinate z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Vec3 m_6955_(CommandSourceStack source) {
        Vec3 base = source.m_81371_();
        return new Vec3(x.m_120867_(base.f_82479_), y.m_120867_(base.f_82480_), z.m_120867_(base.f_82481_));
    }

    @Override
    public boolean m_6888_() {
        return x.m_120866_();
    }

    @Override
    public boolean m_6889_() {
        return y.m_120866_();
    }

    @Override
    public boolean m_6900_() {
        return z.m_120866_();
    }

    public static WorldCoordinates m_120887_(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        WorldCoordinate cx = WorldCoordinate.m_120868_(reader);
        WorldCoordinate cy = nextInt(reader, start);
        WorldCoordinate cz = nextInt(reader, start);
        return new WorldCoordinates(cx, cy, cz);
    }

    public static WorldCoordinates m_120889_(StringReader reader, boolean centerCorrect) throws CommandSyntaxException {
        int start = reader.getCursor();
        WorldCoordinate cx = WorldCoordinate.m_120871_(reader, centerCorrect);
        WorldCoordinate cy = nextDouble(reader, start, false);
        WorldCoordinate cz = nextDouble(reader, start, centerCorrect);
        return new WorldCoordinates(cx, cy, cz);
    }

    private static WorldCoordinate nextInt(StringReader reader, int start) throws CommandSyntaxException {
        skipSeparator(reader, start, "Incomplete (expected 3 coordinates)");
        return WorldCoordinate.m_120868_(reader);
    }

    private static WorldCoordinate nextDouble(StringReader reader, int start, boolean centerCorrect) throws CommandSyntaxException {
        skipSeparator(reader, start, "Incomplete (expected 3 coordinates)");
        return WorldCoordinate.m_120871_(reader, centerCorrect);
    }

    private static void skipSeparator(StringReader reader, int start, String message) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw CommandSyntaxException.error(message, reader);
        }
        reader.skip();
    }
}
