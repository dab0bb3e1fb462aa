// Part of the stand-in host: a plain replacement for net.minecraft.world.level.block.LeavesBlock, written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Tree leaves. */
public class LeavesBlock extends Block {
    /**
     * Minecraft's leaves also carry distance and persistence properties and decay; these do not.
     */
    public LeavesBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
