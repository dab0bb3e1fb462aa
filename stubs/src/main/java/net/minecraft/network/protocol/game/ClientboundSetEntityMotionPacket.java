// Part of the stand-in host: a plain replacement for net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket, written from the mod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Tells clients an entity's motion. */
public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final double xa, ya, za;

    public ClientboundSetEntityMotionPacket(Entity entity) {
        this(entity.m_19879_(), entity.m_20184_());
    }

    public ClientboundSetEntityMotionPacket(int id, Vec3 motion) {
        this.id = id;
        // Kept and sent as exact doubles in this stub, unlike Minecraft, which clamps each axis to
        // ±3.9 and sends it as a short scaled by 8000.
        this.xa = motion.f_82479_;
        this.ya = motion.f_82480_;
        this.za = motion.f_82481_;
    }

    public ClientboundSetEntityMotionPacket(FriendlyByteBuf buf) {
        this.id = buf.m_130242_();
        this.xa = buf.readDouble();
        this.ya = buf.readDouble();
        this.za = buf.readDouble();
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130130_(id);
        buf.writeDouble(xa);
        buf.writeDouble(ya);
        buf.writeDouble(za);
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) {
        listener.handleSetEntityMotion(this);
    }

    public int m_133192_() {
        return id;
    }

    public Vec3 motion() {
        return new Vec3(xa, ya, za);
    }
}
