/*
 * Provides the first part block, which holds slot 0 in the position registry of KeyWorldManager.
 * On the server, m_6807_ registers the position and m_6810_ releases it, and both then call
 * syncToClients to broadcast all slot positions and the five triggered flags of KeySavedData.
 * m_6227_ hands the player a MALTRUANT_PARTI_BLOCK item, calls m_7471_ and plays a sound.
 */
package chrono.block;

import chrono.network.ChronoNetwork;
import chrono.network.packet.SyncKeyPositionsPacket;
import chrono.world.KeySavedData;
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
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;

@ParametersAreNonnullByDefault
public class MaltruantPartI extends PersistentEntityFallingBlock implements EntityBlock {
    public MaltruantPartI() {
        super(
                BlockBehaviour.Properties.m_284310_()
                        .m_284180_(MapColor.f_283913_)
                        .m_60913_(-1, 1200).m_60999_());
    }

    @NotNull
    @SuppressWarnings("deprecation")
    @Override
    public InteractionResult m_6227_(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
                                     @NotNull Player player, @NotNull InteractionHand hand,
                                     @NotNull BlockHitResult hit) {
        // The ServerLevel casts further down rest on this same f_46443_ test. Here it keeps the
        // item, the m_7471_ call and the sound out of the client branch.
        if (!level.f_46443_) {
            ItemStack itemStack = new ItemStack(BlockRegistry.MALTRUANT_PARTI_BLOCK.get());
            // The fallback to m_36176_ covers a false return from m_36356_, and the same one-item
            // stack is used in both calls.
            if (!player.m_36356_(itemStack)) {
                player.m_36176_(itemStack, false);
            }
            level.m_7471_(pos, false);
            level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.BLOCKS, 1.0f, 1.0f);
        }
        // m_19078_ picks the result from f_46443_, matching the side that ran the body.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * x and z cover 0 to 16 and y covers 0.1 to 9.5, more than twice the 4.5 top of the hex shape.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0.0, 0.1, 0.0, 16.0, 9.5, 16.0);

    @NotNull
    @SuppressWarnings("deprecation")
    @Override
    public VoxelShape m_5940_(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos,
                             @NotNull CollisionContext ctx) {
        return SHAPE;
    }

    @NotNull
    @SuppressWarnings("deprecation")
    public VoxelShape m_5939_(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos,
                              @NotNull CollisionContext ctx) {
        return SHAPE;
    }

    @NotNull
    @SuppressWarnings("deprecation")
    @Override
    public RenderShape m_7514_(@NotNull BlockState state) {
        // ENTITYBLOCK_ANIMATED routes drawing through the block entity renderer rather than a
        // static block model.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(@NotNull BlockPos pos, @NotNull BlockState state) {
        return new MaltruantPartIBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.m_6807_(state, level, pos, oldState, moving);
        if (!level.f_46443_) {
            // Slot 0 is fixed for this part. The sync below sends the full slot list, not just
            // this slot.
            KeyWorldManager.register((ServerLevel) level, 0, pos);
            syncToClients((ServerLevel) level);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // The unregister-and-sync step is skipped on the client, or when the new state passes
        // m_60713_ for its own block. The super call runs after it either way.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_) {
            KeyWorldManager.unregister((ServerLevel) level, pos);
            syncToClients((ServerLevel) level);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    /**
     * Rebuilds the whole snapshot on each call, reading slots 0 to 4 from KeySavedData and the
     * slot list from KeyWorldManager, then sends one packet to all clients.
     */
    static void syncToClients(ServerLevel level) {
        KeySavedData data = KeySavedData.get(level);
        boolean[] states = new boolean[5];
        for (int i = 0; i < 5; i++) {
            states[i] = data.isSlotTriggered(i);
        }
        ChronoNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(),
                new SyncKeyPositionsPacket(KeyWorldManager.getSlotsAsList(level), states));
    }
}
