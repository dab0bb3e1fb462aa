package chrono.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: whether the hurt player counts as a Chronosapien, whose own hurt sound the
 * server plays instead of the vanilla one.
 */
public class HurtSoundSyncPacket {

    private static boolean localPlayerChronosapien;

    private final boolean chronosapien;

    public HurtSoundSyncPacket(boolean chronosapien) {
        this.chronosapien = chronosapien;
    }

    public HurtSoundSyncPacket(FriendlyByteBuf buf) {
        this(buf.readBoolean());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(chronosapien);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> localPlayerChronosapien = chronosapien);
        ctx.get().setPacketHandled(true);
    }

    /**
     * What the server said at the local player's last hurt.
     */
    public static boolean isLocalPlayerChronosapien() {
        return localPlayerChronosapien;
    }
}
