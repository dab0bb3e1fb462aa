// Part of the stand-in host: a plain replacement for Minecraft's FallingBlockEntity, written from the mod's calls.
package net.minecraft.world.entity.item;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block that falls: when it lands on a replaceable spot it becomes the block again, and its
 * block entity gets the saved block data back; where it cannot land it drops as an item.
 */
public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.f_50016_.m_49966_();
    /** time */
    public int f_31942_;
    /** dropItem */
    public boolean f_31943_ = true;
    /** blockData: the block entity's saved data, put back on landing */
    @Nullable
    public CompoundTag f_31944_;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(EntityType.f_20450_, level);
        this.blockState = state;
        this.m_6034_(x, y, z);
        this.m_20334_(0.0D, 0.0D, 0.0D);
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
    }

    /** fall: the block at the position turns into a falling entity */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(level, pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, state);
        // Always leaves air; the game leaves the old block's fluid, such as water.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        level.m_7967_(entity);
        return entity;
    }

    /** getBlockState */
    public BlockState m_31980_() {
        return this.blockState;
    }

    /** The block state of a client's copy, which in the game comes with the spawn packet. */
    public void setBlockStateFromSpawn(BlockState state) {
        this.blockState = state;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        if (this.blockState.m_60795_()) {
            this.m_146870_();
            return;
        }
        super.m_8119_();
        this.f_31942_++;
        this.applyMotionWithGravity(0.04D, 0.98D);
        if (this.m_9236_().f_46443_) {
            return;
        }
        BlockPos pos = this.m_20183_();
        if (this.m_20096_()) {
            BlockState there = this.m_9236_().m_8055_(pos);
            if (there.m_60795_() || there.m_247087_()) {
                this.m_9236_().m_7731_(pos, this.blockState, 3);
                this.restoreBlockData(pos);
                this.m_146870_();
            } else {
                this.dropAsItem();
            }
        } else if (this.f_31942_ > 600 || pos.m_123342_() < this.m_9236_().m_141937_()) {
            this.dropAsItem();
        }
    }

    private void restoreBlockData(BlockPos pos) {
        if (this.f_31944_ == null) {
            return;
        }
        BlockEntity blockEntity = this.m_9236_().m_7702_(pos);
        if (blockEntity != null) {
            // Merges every saved key, x, y and z included; the game skips those three.
            CompoundTag merged = blockEntity.m_187482_().m_128391_(this.f_31944_);
            blockEntity.m_142466_(merged);
            blockEntity.m_6596_();
        }
    }

    private void dropAsItem() {
        if (this.f_31943_) {
            this.m_19998_(this.blockState.m_60734_());
        }
        this.m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Saved by block id only; properties come back as the block's defaults.
        CompoundTag state = new CompoundTag();
        net.minecraft.resources.ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this.blockState.m_60734_());
        state.m_128359_("Name", id == null ? "minecraft:air" : id.toString());
        tag.m_128365_("BlockState", state);
        tag.m_128405_("Time", this.f_31942_);
        tag.m_128379_("DropItem", this.f_31943_);
        if (this.f_31944_ != null) {
            tag.m_128365_("TileEntityData", this.f_31944_);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("BlockState")) {
            net.minecraft.world.level.block.Block block = ForgeRegistries.BLOCKS.getValue(
                    net.minecraft.resources.ResourceLocation.parse(tag.m_128469_("BlockState").m_128461_("Name")));
            // Unknown blocks load as air, removing the entity next tick; the game turns air into
            // sand.
            this.blockState = block == null ? Blocks.f_50016_.m_49966_() : block.m_49966_();
        }
        this.f_31942_ = tag.m_128451_("Time");
        if (tag.m_128441_("DropItem")) {
            this.f_31943_ = tag.m_128471_("DropItem");
        }
        if (tag.m_128441_("TileEntityData")) {
            this.f_31944_ = tag.m_128469_("TileEntityData");
        }
    }
}
