// Part of the stand-in host: a plain replacement for net.minecraft.network.protocol.game.ClientboundStopSoundPacket, written from the mod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/** Tells a client to stop sounds by id and/or category (null means any). */
public class ClientboundStopSoundPacket implements Packet<ClientGamePacketListener> {
    private final ResourceLocation name;
    private final SoundSource source;

    public ClientboundStopSoundPacket(ResourceLocation name, SoundSource source) {
        this.name = name;
        this.source = source;
    }

    public ClientboundStopSoundPacket(FriendlyByteBuf buf) {
        int flags = buf.readByte();
        this.source = (flags & 1) != 0 ? buf.m_130066_(SoundSource.class) : null;
        this.name = (flags & 2) != 0 ? buf.m_130281_() : null;
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.writeByte((source != null ? 1 : 0) | (name != null ? 2 : 0));
        if (source != null) buf.m_130068_(source);
        if (name != null) buf.m_130085_(name);
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) {
        listener.handleStopSoundEvent(this);
    }

    public ResourceLocation m_133477_() {
        return name;
    }

    public SoundSource m_133478_() {
        return source;
    }
}
