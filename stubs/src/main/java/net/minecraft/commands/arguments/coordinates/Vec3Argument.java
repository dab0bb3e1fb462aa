// Part of the stand-in host: a plain replacement for Minecraft's Vec3Argument, written from the mod's calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** "x y z" as decimals, each absolute or "~"-relative. */
public class Vec3Argument implements ArgumentType<Coordinates> {
    private final boolean centerCorrect;

    public Vec3Argument(boolean centerCorrect) {
        this.centerCorrect = centerCorrect;
    }

    public static Vec3Argument m_120841_() {
        return new Vec3Argument(true);
    }

    public static Vec3Argument m_120847_(boolean centerCorrect) {
        return new Vec3Argument(centerCorrect);
    }

    public static Vec3 m_120844_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).m_6955_(context.getSource());
    }

    public static Coordinates m_120849_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class);
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        // A "^" coordinate fails here; Minecraft reads it as a local coordinate.
        return WorldCoordinates.m_120889_(reader, centerCorrect);
    }
}
