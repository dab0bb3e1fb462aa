/*
 * Carries a bomb position, a mode number and a filter string from a client. The server activates
 * the TimeBombEntity at that position with the sender's UUID, but only when the sender is close
 * enough.
 */
package chrono.network.packet;

import chrono.block.TimeBombEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client to server: the mode (and, for mode 5, the entity-id filter) picked on the Time Bomb screen.
 * The sender becomes the placer, whom the wave spares.
 */
public class TimeBombActionPacket {

    private final BlockPos pos;
    private final int mode;
    private final String filter;

    public TimeBombActionPacket(BlockPos pos, int mode, String filter) {
        this.pos = pos;
        this.mode = mode;
        this.filter = filter;
    }

    /**
     * The filter string is always on the wire, even for modes that ignore it. It is read after the
     * int mode, matching encode.
     */
    public TimeBombActionPacket(FriendlyByteBuf buf) {
        this(buf.m_130135_(), buf.readInt(), buf.m_130277_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.writeInt(mode);
        buf.m_130070_(filter);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // 64 is a squared distance, so the sender must be within 8 blocks of the block's
            // centre. A missing sender, or a position with no TimeBombEntity, is ignored without
            // any reply.
            if (player != null
                    && player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D
                    && player.m_9236_().m_7702_(pos) instanceof TimeBombEntity bomb) {
                // The mode and filter are passed on as received; the bomb decides what they mean.
                bomb.activate(player.m_20148_(), mode, filter);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
