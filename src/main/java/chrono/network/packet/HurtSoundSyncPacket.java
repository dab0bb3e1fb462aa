package chrono.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: whether the hurt player counts as a Chronosapien, whose own hurt sound the
 * server plays instead of the vanilla one. The client keeps nothing of it: its hurt sound mixin
 * decides from the player's own powers.
 */
public class HurtSoundSyncPacket {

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

    /**
     * The packet is still registered and decoded, so its id keeps its place in the channel's
     * registration order.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().setPacketHandled(true);
    }
}
