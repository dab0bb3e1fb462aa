// Part of the stand-in host: a plain replacement for net.minecraft.world.level.block.VineBlock, written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A climbing vine. */
public class VineBlock extends Block {
    /**
     * Minecraft's vines also carry face properties and spread on random ticks; these do not.
     */
    public VineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
