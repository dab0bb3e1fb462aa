/*
 * Carries a shake duration and strength from the server to the client, where they are passed to
 * CameraShakeHandler.shake on the main thread.
 */
package chrono.network.packet;

import chrono.event.CameraShakeHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: shake the receiving player's camera.
 */
public class CameraShakePacket {

    private final int durationTicks;
    private final float strength;

    public CameraShakePacket(int durationTicks, float strength) {
        this.durationTicks = durationTicks;
        this.strength = strength;
    }

    /**
     * Must read the fields in the order encode writes them: the int duration first, then the float
     * strength.
     */
    public CameraShakePacket(FriendlyByteBuf buf) {
        this(buf.readInt(), buf.readFloat());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(durationTicks);
        buf.writeFloat(strength);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the call from the network thread onto the client main thread, where
        // client state can be changed.
        ctx.get().enqueueWork(() -> CameraShakeHandler.shake(durationTicks, strength));
        ctx.get().setPacketHandled(true);
    }
}
