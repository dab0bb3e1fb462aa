// Part of the stand-in host: a plain replacement for Minecraft's BlockPosArgument, written from the mod's calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

/** "x y z" as whole numbers, each absolute or "~"-relative. */
public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static BlockPosArgument m_118239_() {
        return new BlockPosArgument();
    }

    /** The block position; every position counts as loaded in the stand-in's flat world. */
    public static BlockPos m_118242_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return m_174395_(context, name);
    }

    public static BlockPos m_174395_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).m_119568_(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        // A "^" coordinate fails here; Minecraft reads it as a local coordinate.
        return WorldCoordinates.m_120887_(reader);
    }
}
