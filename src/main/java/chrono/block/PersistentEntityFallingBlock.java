package chrono.block;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A FallingBlock implementation for blocks that have tile entities.
 * This class solves the issue of tile entity data being lost when a block falls by
 * manually copying the entity's NBT data to the FallingBlockEntity.
 * <p>
 * To use this, extend this class instead of FallingBlock in your block implementation
 * and ensure your block also implements EntityBlock.
 */
public abstract class PersistentEntityFallingBlock extends FallingBlock implements EntityBlock {

    protected PersistentEntityFallingBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
    }

    @Override
    public void m_213897_(BlockState pState, ServerLevel pLevel, BlockPos pPos, RandomSource pRand) {

        // Only starts a fall when the block below can be fallen into; otherwise the block stays
        // put.
        if (!FallingBlock.m_53241_(pLevel.m_8055_(pPos.m_7495_()))) {
            return;
        }

        // Positions below the level's minimum build height never fall.
        if (pPos.m_123342_() < pLevel.m_141937_()) {
            return;
        }

        // Data must be read before the falling entity is spawned, because spawning removes the
        // block and its block entity at this position.
        CompoundTag blockEntityData = null;
        BlockEntity blockEntity = pLevel.m_7702_(pPos);
        if (blockEntity != null) {
            blockEntityData = blockEntity.m_187482_();
        }

        FallingBlockEntity fallingBlockEntity = FallingBlockEntity.m_201971_(pLevel, pPos, pState);

        // An empty tag is skipped so the falling entity's block data field is left untouched; the
        // copy keeps later edits to the falling entity apart from the original tag.
        if (blockEntityData != null && !blockEntityData.m_128456_()) {
            fallingBlockEntity.f_31944_ = blockEntityData.m_6426_();
        }
    }
}
