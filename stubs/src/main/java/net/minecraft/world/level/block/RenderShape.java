// Part of the stand-in host: a plain replacement for net.minecraft.world.level.block.RenderShape, written from the mod's calls.
package net.minecraft.world.level.block;

/** How a block is drawn. */
public enum RenderShape {
    INVISIBLE,
    ENTITYBLOCK_ANIMATED,
    MODEL
}
