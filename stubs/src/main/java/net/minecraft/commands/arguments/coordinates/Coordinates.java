// Part of the stand-in host: a plain replacement for Minecraft's Coordinates, written from the mod's calls.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** Typed coordinates, resolved against the source that runs the command. */
public interface Coordinates {
    Vec3 m_6955_(CommandSourceStack source);

    boolean m_6888_();

    boolean m_6889_();

    boolean m_6900_();

    /** The block holding the resolved position. */
    default BlockPos m_119568_(CommandSourceStack source) {
        Vec3 pos = m_6955_(source);
        return new BlockPos((int) Math.floor(pos.f_82479_), (int) Math.floor(pos.f_82480_), (int) Math.floor(pos.f_82481_));
    }
}
