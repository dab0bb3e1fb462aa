/*
 * Carries a target saturation and an RGB tint to the client, where they are forwarded to
 * ClientShaderHandler.setGray on the main thread.
 */
package chrono.network.packet;

import chrono.event.ClientShaderHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: fade the screen towards a saturation (1 = normal colour) and tint.
 */
public class GrayScalePacket {

    private final float saturation;
    private final float r;
    private final float g;
    private final float b;

    public GrayScalePacket(float saturation, float r, float g, float b) {
        this.saturation = saturation;
        this.r = r;
        this.g = g;
        this.b = b;
    }

    /**
     * All four values are floats, so they must be read in the order encode writes them:
     * saturation, then r, g and b. Swapping any two would mix the values up without any error.
     */
    public GrayScalePacket(FriendlyByteBuf buf) {
        this(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeFloat(saturation);
        buf.writeFloat(r);
        buf.writeFloat(g);
        buf.writeFloat(b);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Running setGray through enqueueWork changes shader state on the client main thread
        // rather than on the network thread.
        ctx.get().enqueueWork(() -> ClientShaderHandler.setGray(saturation, r, g, b));
        ctx.get().setPacketHandled(true);
    }
}
