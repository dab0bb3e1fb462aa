// Part of the stand-in host: a plain replacement for net.minecraft.world.level.BlockAndTintGetter, written from the mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.Direction;

/** Block access plus what rendering asks of it: the shade of a face. */
public interface BlockAndTintGetter extends BlockGetter {
    float m_7717_(Direction direction, boolean shade);
}
