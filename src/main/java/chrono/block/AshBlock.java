package chrono.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The aged block that grey dissolve leaves behind; soft, so it breaks quickly.
 */
public class AshBlock extends Block {

    public AshBlock() {
        // The two 0.5 values set how soft the block is.
        super(BlockBehaviour.Properties.m_284310_().m_60913_(0.5f, 0.5f));
    }
}
