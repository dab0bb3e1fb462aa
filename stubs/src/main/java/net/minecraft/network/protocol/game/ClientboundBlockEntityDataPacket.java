// Part of the stand-in host: a plain replacement for net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket, written from the mod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Carries a block entity's update tag to clients. */
public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockEntityType<?> type;
    private final net.minecraft.nbt.CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, net.minecraft.nbt.CompoundTag tag) {
        this.pos = pos;
        this.type = type;
        this.tag = tag == null || tag.m_128456_() ? null : tag;
    }

    /** The packet for the block entity, carrying its update tag. */
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity be) {
        return new ClientboundBlockEntityDataPacket(be.m_58899_(), be.m_58903_(), be.m_5995_());
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        // The game's packet also writes the block entity type between position and tag.
        buf.m_130079_(tag);
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) {
        listener.handleBlockEntityData(this);
    }

    public BlockPos m_131703_() {
        return pos;
    }

    public BlockEntityType<?> m_131707_() {
        return type;
    }

    public net.minecraft.nbt.CompoundTag m_131708_() {
        return tag;
    }
}
