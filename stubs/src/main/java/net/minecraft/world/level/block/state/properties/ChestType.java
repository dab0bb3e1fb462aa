// Part of the stand-in host: a plain replacement for net.minecraft.world.level.block.state.properties.ChestType, written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

/** Whether a chest is single or one half of a double chest. */
public enum ChestType {
    SINGLE, LEFT, RIGHT;

    @Override
    public String toString() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
