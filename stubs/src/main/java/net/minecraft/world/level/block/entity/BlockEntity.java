// Part of the stand-in host: a plain replacement for net.minecraft.world.level.block.entity.BlockEntity, written from the mod's calls.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Data kept at one block position. The level creates it for an EntityBlock, sets its level, and
 * drops it (setRemoved) when the block goes. Forge's client-sync hooks live here too.
 */
public abstract class BlockEntity {
    private final BlockEntityType<?> f_58855_;
    @Nullable
    protected Level f_58857_;
    protected final BlockPos f_58858_;
    protected boolean f_58859_;
    private BlockState f_58856_;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.f_58855_ = type;
        this.f_58858_ = pos.m_7949_();
        this.f_58856_ = state;
    }

    @Nullable
    public Level m_58904_() {
        return f_58857_;
    }

    public void m_142339_(Level level) {
        this.f_58857_ = level;
    }

    public BlockPos m_58899_() {
        return f_58858_;
    }

    public BlockState m_58900_() {
        return f_58856_;
    }

    public void m_155250_(BlockState state) {
        this.f_58856_ = state;
    }

    public BlockEntityType<?> m_58903_() {
        return f_58855_;
    }

    public void m_142466_(CompoundTag tag) {
    }

    protected void m_183515_(CompoundTag tag) {
    }

    public final CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        this.m_183515_(tag);
        return tag;
    }

    /** The saved data with the type id and position, as Minecraft writes it into chunks. */
    public final CompoundTag m_187480_() {
        CompoundTag tag = m_187482_();
        ResourceLocation id = ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(f_58855_);
        // A type missing from the registry just leaves the tag without an id here; Minecraft's
        // throws instead.
        if (id != null) {
            tag.m_128359_("id", id.toString());
        }
        tag.m_128405_("x", f_58858_.m_123341_());
        tag.m_128405_("y", f_58858_.m_123342_());
        tag.m_128405_("z", f_58858_.m_123343_());
        return tag;
    }

    /** Marks the data changed; nothing is written to disk in the stand-in, so there is nothing more to do. */
    public void m_6596_() {
    }


    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() {
        return null;
    }

    public CompoundTag m_5995_() {
        return new CompoundTag();
    }

    public boolean m_58901_() {
        return f_58859_;
    }

    public void m_7651_() {
        this.f_58859_ = true;
    }

    public void m_6339_() {
        this.f_58859_ = false;
    }

    // Forge's block-entity hooks (IForgeBlockEntity).
    public void handleUpdateTag(CompoundTag tag) {
        this.m_142466_(tag);
    }

    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        if (tag != null) {
            this.m_142466_(tag);
        }
    }

    public AABB getRenderBoundingBox() {
        return new AABB(f_58858_);
    }

    public void onLoad() {
    }
}
