/*
 * Sends one long from the server to the client, where it becomes TimeRebornDevice's client-side
 * cooldown expiry that the device tooltip reads.
 */
package chrono.network.packet;

import chrono.item.TimeRebornDevice;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: the game tick at which the player's Time Reborn cooldown ends.
 */
public class TimeRebornCooldownPacket {

    /**
     * This is an absolute game tick, not a duration, so the client works out the time left against
     * its own level's game time.
     */
    private final long expireGameTick;

    public TimeRebornCooldownPacket(long expireGameTick) {
        this.expireGameTick = expireGameTick;
    }

    public TimeRebornCooldownPacket(FriendlyByteBuf buf) {
        this(buf.readLong());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeLong(expireGameTick);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Overwrites the previous expiry. A tick that has already passed makes the tooltip show
        // the device as ready.
        ctx.get().enqueueWork(() -> TimeRebornDevice.setClientCooldownExpire(expireGameTick));
        ctx.get().setPacketHandled(true);
    }
}
