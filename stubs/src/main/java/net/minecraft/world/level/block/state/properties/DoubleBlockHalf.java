// Part of the stand-in host: a plain replacement for net.minecraft.world.level.block.state.properties.DoubleBlockHalf, written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

/** The upper or lower half of a two-block-tall block. */
public enum DoubleBlockHalf {
    UPPER, LOWER;

    @Override
    public String toString() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
