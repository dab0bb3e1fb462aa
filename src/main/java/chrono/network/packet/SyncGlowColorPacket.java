/*
 * Carries three floats from a client to the server. The server stores them on the sending player's
 * persistent data as ChronoGlowColorR, ChronoGlowColorG and ChronoGlowColorB.
 */
package chrono.network.packet;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client to server: the sender's current glow colour, kept in its persistent data where the faction
 * helper reads it.
 */
public class SyncGlowColorPacket {

    private final float r;
    private final float g;
    private final float b;

    public SyncGlowColorPacket(float r, float g, float b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public SyncGlowColorPacket(FriendlyByteBuf buf) {
        this(buf.readFloat(), buf.readFloat(), buf.readFloat());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeFloat(r);
        buf.writeFloat(g);
        buf.writeFloat(b);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // getSender gives the player on this connection, so a client can only set its own
            // colour. When there is no sending player, nothing is stored.
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                CompoundTag data = player.getPersistentData();
                // Each sync overwrites the earlier values, and the floats are stored exactly as
                // they were sent.
                data.m_128350_("ChronoGlowColorR", r);
                data.m_128350_("ChronoGlowColorG", g);
                data.m_128350_("ChronoGlowColorB", b);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
