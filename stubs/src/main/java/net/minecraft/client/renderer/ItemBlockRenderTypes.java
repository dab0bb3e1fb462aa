// Part of the stand-in host: a plain replacement for Minecraft's ItemBlockRenderTypes, written from the mod's calls.
package net.minecraft.client.renderer;

import net.minecraft.world.level.block.state.BlockState;

/** Which chunk layer a block is drawn in. No block registers a layer here, so all are solid. */
public class ItemBlockRenderTypes {
    /** getChunkRenderType */
    public static RenderType m_109282_(BlockState state) {
        // Always solid, unlike the game.
        return RenderType.m_110451_();
    }
}
