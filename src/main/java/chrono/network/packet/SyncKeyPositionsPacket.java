/*
 * Serializes a list of block positions, some of which may be null, and an array of flags from the
 * server to the client. On the client, KeyLocationManager.update replaces its copy on the main
 * thread.
 */
package chrono.network.packet;

import chrono.world.KeyLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: the fragment and altar positions in slot order (null entries kept, so an index
 * stays a slot) and the five fragments' triggered flags.
 */
public class SyncKeyPositionsPacket {

    private final List<BlockPos> positions;
    private final boolean[] triggered;

    public SyncKeyPositionsPacket(List<BlockPos> positions, boolean[] triggered) {
        this.positions = positions;
        this.triggered = triggered;
    }

    /**
     * Each position is preceded by a presence boolean. For example, [A, null, B] is written as 3,
     * true A, false, true B, and reads back with null in slot 1.
     */
    public SyncKeyPositionsPacket(FriendlyByteBuf buf) {
        int count = buf.readInt();
        positions = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            positions.add(buf.readBoolean() ? buf.m_130135_() : null);
        }
        // The flag count is sent on the wire rather than fixed, so the decoder accepts whatever
        // count the server wrote.
        triggered = new boolean[buf.readInt()];
        for (int i = 0; i < triggered.length; i++) {
            triggered[i] = buf.readBoolean();
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(positions.size());
        for (BlockPos pos : positions) {
            // Null positions are written as a single false with no coordinates, which keeps the
            // later slots at their indices.
            buf.writeBoolean(pos != null);
            if (pos != null) {
                buf.m_130064_(pos);
            }
        }
        buf.writeInt(triggered.length);
        for (boolean flag : triggered) {
            buf.writeBoolean(flag);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The positions and flags are handed over together in one main-thread call.
        ctx.get().enqueueWork(() -> KeyLocationManager.update(positions, triggered));
        ctx.get().setPacketHandled(true);
    }
}
