// Part of the stand-in host: a plain replacement for net.minecraft.network.protocol.Packet, written from the mod's calls.
package net.minecraft.network.protocol;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.PacketListener;

/** A message for listeners of type T. */
public interface Packet<T extends PacketListener> {
    void m_5779_(FriendlyByteBuf buf);

    void m_5797_(T listener);
}
