// Part of the stand-in host: a plain replacement for net.minecraft.world.level.block.BushBlock, written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A small plant. */
public class BushBlock extends Block {
    /**
     * No survival check.
     */
    public BushBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
