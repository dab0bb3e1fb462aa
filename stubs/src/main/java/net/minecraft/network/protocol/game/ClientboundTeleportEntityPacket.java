// Part of the stand-in host: a plain replacement for net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket, written from the mod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** Tells clients an entity's exact position and rotation. */
public class ClientboundTeleportEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final double x, y, z;
    private final float yRot, xRot;
    private final boolean onGround;

    public ClientboundTeleportEntityPacket(Entity entity) {
        this.id = entity.m_19879_();
        this.x = entity.m_20185_();
        this.y = entity.m_20186_();
        this.z = entity.m_20189_();
        // Both angles are kept and sent as floats in this stub, unlike Minecraft, which packs each
        // angle into one byte of 256 steps per full turn.
        this.yRot = entity.m_146908_();
        this.xRot = entity.m_146909_();
        this.onGround = entity.m_20096_();
    }

    public ClientboundTeleportEntityPacket(FriendlyByteBuf buf) {
        this.id = buf.m_130242_();
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.yRot = buf.readFloat();
        this.xRot = buf.readFloat();
        this.onGround = buf.readBoolean();
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130130_(id);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(yRot);
        buf.writeFloat(xRot);
        buf.writeBoolean(onGround);
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) {
        listener.handleTeleportEntity(this);
    }

    public int m_133545_() {
        return id;
    }

    public double m_133546_() {
        return x;
    }

    public double m_133547_() {
        return y;
    }

    public double m_133548_() {
        return z;
    }

    public float m_133549_() {
        return yRot;
    }

    public float m_133550_() {
        return xRot;
    }

    public boolean m_133551_() {
        return onGround;
    }
}
