/*
 * Block for the time bomb. It extends PersistentEntityFallingBlock and is backed by a
 * TimeBombEntity made in m_142194_. The interaction handler checks its cases in order: an active
 * bomb refuses with a message, m_6144_ picks the bomb up as an item that keeps its broken flag, a
 * broken bomb needs a TIMECLOCK_KEY to repair, and otherwise the bomb opens the screen on one side
 * and plays its interaction on the other. m_6402_ reads the broken flag back from the item when it
 * is placed. The ticker runs TimeBombEntity.tick only where f_46443_ is false.
 */
package chrono.block;

import chrono.event.TimeBombClientHandler;
import chrono.item.ItemRegistry;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

@ParametersAreNonnullByDefault
public class TimeBomb extends PersistentEntityFallingBlock implements EntityBlock {

    /**
     * This one box is returned by both m_5940_ and m_5939_, so the two shapes always match.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(1.0, 0.1, 2.0, 15.0, 16.0, 14.0);

    public TimeBomb() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283913_)
                .m_60913_(-1.0F, 1200.0F)
                .m_60999_());
    }

    @Override
    @NotNull
    public InteractionResult m_6227_(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
                                     @NotNull Player player, @NotNull InteractionHand hand, @NotNull BlockHitResult hit) {
        BlockEntity be = level.m_7702_(pos);

        // This check comes first, so an active bomb cannot be picked up, repaired or reopened;
        // FAIL ends the interaction with only the status message.
        if (be instanceof TimeBombEntity bomb && bomb.isActive) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237113_("§6The Time Bomb is activated!"), true);
            }
            return InteractionResult.FAIL;
        }


        // Pickup path: the new stack gets BlockEntityTag.isBroken only when the bomb is broken, so
        // an intact bomb gives a plain stack with no tag.
        if (player.m_6144_()) {
            if (!level.f_46443_) {
                ItemStack itemStack = new ItemStack(this);

                if (be instanceof TimeBombEntity bomb) {

                    if (bomb.isBroken) {
                        itemStack.m_41698_("BlockEntityTag").m_128379_("isBroken", true);
                    }
                }

                // If m_36356_ cannot add the stack, it goes to m_36176_ instead, so pickup never
                // ends without handing the item over.
                if (!player.m_36356_(itemStack)) {
                    player.m_36176_(itemStack, false);
                }
                // The block is removed only after be has been read and the stack built, because
                // removing it first would leave no entity to copy isBroken from.
                level.m_7471_(pos, false);
                level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }


        if (be instanceof TimeBombEntity bomb) {
            ItemStack heldItem = player.m_21120_(hand);

            // A broken bomb only accepts repair. With the key, repair runs and one key is used up
            // unless m_7500_ is true. Without the key, the player gets a hint and the result is
            // CONSUME.
            if (bomb.isBroken) {
                if (heldItem.m_150930_(ItemRegistry.TIMECLOCK_KEY.get())) {
                    if (!level.f_46443_) {
                        bomb.repair();
                        if (!player.m_7500_()) {
                            heldItem.m_41774_(1);
                        }
                    }
                    return InteractionResult.m_19078_(level.f_46443_);
                } else {
                    if (!level.f_46443_) {
                        player.m_5661_(Component.m_237113_("Requires a §6Timeclock Key§f to repair."), true);
                    }
                    return InteractionResult.CONSUME;
                }
            }

            // The f_46443_ side opens TimeBombClientHandler's screen for pos. The other side sets
            // isInteracting, plays the interaction and sends a block update so the animation flag
            // reaches other viewers.
            if (level.f_46443_) {
                TimeBombClientHandler.openScreen(pos);
            } else {
                bomb.isInteracting = true;
                bomb.triggerInteraction();
                level.m_7260_(pos, state, state, 3);
            }

            return InteractionResult.m_19078_(level.f_46443_);
        }

        return InteractionResult.PASS;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker exists only when f_46443_ is false, so the expansion logic runs on one side and
        // the other side follows it through block updates; the instanceof test ignores any other
        // block entity.
        return level.f_46443_ ? null : (lvl, pos, st, be) -> {
            if (be instanceof TimeBombEntity timeBomb) {
                TimeBombEntity.tick(lvl, pos, st, timeBomb);
            }
        };
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);

        BlockEntity be = level.m_7702_(pos);
        if (be instanceof TimeBombEntity bomb) {
            CompoundTag tag = stack.m_41737_("BlockEntityTag");
            // This is the counterpart of the pickup path: the bomb is changed only when the
            // stack's BlockEntityTag has isBroken, and m_6596_ plus the block update push the
            // restored flag out.
            if (tag != null && tag.m_128441_("isBroken")) {
                bomb.isBroken = tag.m_128471_("isBroken");
                // Force an update to sync the state
                bomb.m_6596_();
                level.m_7260_(pos, state, state, 3); // Send update to clients
            }
        }
    }

    @Override
    public @NotNull VoxelShape m_5940_(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public @NotNull VoxelShape m_5939_(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public @NotNull RenderShape m_7514_(@NotNull BlockState pState) {
        // ENTITYBLOCK_ANIMATED leaves drawing to the animated block entity renderer rather than a
        // static block model.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(@NotNull BlockPos pos, @NotNull BlockState state) {
        return new TimeBombEntity(pos, state);
    }
}
