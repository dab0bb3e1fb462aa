/*
 * A thin, flat block with a block entity that the block entity renders and animates. On the
 * server, right-clicking it gives the player one of the block's items, dropping it if m_36356_
 * returns false, then removes the block and plays a sound. Placing the block registers its
 * position with KeyWorldManager under id 3. Replacing it with a different block unregisters it.
 * Both paths then resync parts to clients through MaltruantHex.PartsSyncToClient.
 */
package chrono.block;

import chrono.world.KeyWorldManager;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

@ParametersAreNonnullByDefault
public class MaltruantGear extends PersistentEntityFallingBlock implements EntityBlock {
    /**
     * Coordinates are in sixteenths of a block: full width and depth, height from 0.1 to 4.0, so
     * the shape is a slab about a quarter block tall (4.0 / 16 = 0.25).
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0.0, 0.1, 0.0, 16.0, 4.0, 16.0);

    public MaltruantGear() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283913_)
                .m_60913_(-1.0F, 1200.0F)
                .m_60999_());
    }

    @Override
    public @NotNull InteractionResult m_6227_(
            @NotNull BlockState state,
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull Player player,
            @NotNull InteractionHand hand,
            @NotNull BlockHitResult hit
    ) {
        // All effects run only where level.f_46443_ is false; the other side just returns the
        // result below.
        if (!level.f_46443_) {
            ItemStack itemStack = new ItemStack(BlockRegistry.MALTRUANT_GEAR_BLOCK.get());
            // The item is handed over before the block is removed, and m_36176_ is used only when
            // m_36356_ refuses the stack.
            if (!player.m_36356_(itemStack)) {
                player.m_36176_(itemStack, false);
            }

            level.m_7471_(pos, false);
            level.m_5594_(
                    null,
                    pos,
                    SoundEvents.f_12019_,
                    SoundSource.BLOCKS,
                    1.0F,
                    1.0F
            );
        }
        // The result depends only on level.f_46443_, so both sides report the interaction through
        // m_19078_.
        return InteractionResult.m_19078_(level.f_46443_);
    }


    @Override
    public @NotNull VoxelShape m_5940_(
            @NotNull BlockState state,
            @NotNull BlockGetter level,
            @NotNull BlockPos pos,
            @NotNull CollisionContext ctx
    ) {
        return SHAPE;
    }

    /**
     * Returns the same SHAPE as the method above, so both shape queries agree on the thin slab.
     */
    @Override
    public @NotNull VoxelShape m_5939_(
            @NotNull BlockState state,
            @NotNull BlockGetter level,
            @NotNull BlockPos pos,
            @NotNull CollisionContext ctx
    ) {
        return SHAPE;
    }

    @Override
    public @NotNull RenderShape m_7514_(@NotNull BlockState blockState) {
        // ENTITYBLOCK_ANIMATED leaves the drawing to the block entity's renderer, which is how the
        // GeckoLib animation becomes visible.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    // Entity Block
    @Nullable
    @Override
    public BlockEntity m_142194_(@NotNull BlockPos pos, @NotNull BlockState state) {
        // Each placed gear gets its own MaltruantGearBlockEntity, whose type comes from
        // BlockRegistry.MALTRUANT_GEAR.
        return new MaltruantGearBlockEntity(pos, state);
    }


    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);

        if (!level.f_46443_) {
            // The id 3 is passed to KeyWorldManager as is, and the cast assumes any level where
            // f_46443_ is false is a ServerLevel.
            KeyWorldManager.register((ServerLevel) level, 3, pos);
            syncToClients((ServerLevel) level);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Unregisters only when the block itself changes; a new state of the same block keeps its
        // registration. This runs before super.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_) {
            KeyWorldManager.unregister((ServerLevel) level, pos);
            syncToClients((ServerLevel) level);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    private void syncToClients(ServerLevel level) {
        // Delegates to MaltruantHex, so gear changes trigger the same client sync that the hex
        // block uses.
        MaltruantHex.PartsSyncToClient(level);
    }

}
