// Part of the stand-in host: a plain replacement for Minecraft's BlockItem, written from the mod's calls.
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

/** An item that places its block when used on a block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        // Minecraft links the block to its item when items register; doing it here has the same effect.
        f_41373_.put(block, this);
    }

    public Block m_40614_() {
        return block;
    }

    /** Block items are named after their block: "block.<namespace>.<path>". */
    @Override
    public String m_5524_() {
        // Built from the registry name, so a block's own description id is ignored; Minecraft asks
        // the block.
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        return id == null ? super.m_5524_() : "block." + id.m_135827_() + "." + id.m_135815_();
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        return m_40576_(new BlockPlaceContext(context));
    }

    /**
     * Places the block: sets it, calls setPlacedBy, posts EntityPlaceEvent (a cancelled event
     * puts the old block back) and takes one from the stack unless the player is creative.
     */
    public InteractionResult m_40576_(BlockPlaceContext context) {
        if (!context.m_7059_()) return InteractionResult.FAIL;
        BlockState state = m_5965_(context);
        if (state == null) return InteractionResult.FAIL;
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        BlockState oldState = level.m_8055_(pos);
        BlockState placedAgainst = level.m_8055_(context.m_7058_() ? pos : pos.m_121945_(context.m_43719_().m_122424_()));
        BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, pos);
        // Sets the block without Minecraft's canSurvive and entity-collision check, and plays no
        // placement sound.
        if (!level.m_7731_(pos, state, 11)) return InteractionResult.FAIL;
        BlockState placed = level.m_8055_(pos);
        if (!level.f_46443_) {
            if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, placedAgainst, player))) {
                level.m_7731_(pos, oldState, 11);
                return InteractionResult.FAIL;
            }
        }
        if (placed.m_60734_() == state.m_60734_()) {
            placed.m_60734_().m_6402_(level, pos, placed, player, stack);
        }
        if (player == null || !player.m_7500_()) {
            stack.m_41774_(1);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** The state to place: what the block chooses for this context. */
    @Nullable
    protected BlockState m_5965_(BlockPlaceContext context) {
        return block.m_5573_(context);
    }
}
