// Part of the stand-in host: a plain replacement for net.minecraft.world.level.block.state.properties.BedPart, written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

/** The head or foot half of a bed. */
public enum BedPart {
    HEAD, FOOT;

    @Override
    public String toString() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
