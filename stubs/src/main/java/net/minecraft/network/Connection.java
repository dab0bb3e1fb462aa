// Part of the stand-in host: a plain replacement for net.minecraft.network.Connection, written from the mod's calls.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;

/**
 * One end of a connection. In the single-process host a packet sent here goes straight to the
 * listener of the other side, if one is set; sent packets are also kept for reading back.
 */
public class Connection {
    private final List<Packet<?>> sent = new ArrayList<>();
    private PacketListener peer;

    public void m_129505_(PacketListener listener) {
        this.peer = listener;
    }

    public PacketListener m_129538_() {
        return peer;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void m_129512_(Packet<?> packet) {
        sent.add(packet);
        if (peer != null) ((Packet) packet).m_5797_(peer);
    }

    public List<Packet<?>> sentPackets() {
        return sent;
    }
}
