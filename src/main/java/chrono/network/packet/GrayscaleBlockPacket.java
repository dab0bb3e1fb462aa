package chrono.network.packet;

import chrono.entity.render.GrayBlockEffect;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: show a block grey in its original state. With a delay the server replaces the
 * block when it runs out; without one the block is already gone and the grey copy fades.
 */
public class GrayscaleBlockPacket {

    /**
     * This marks a block the server has already removed, so the client fades the grey copy instead
     * of waiting.
     */
    private static final int REMOVED_NOW = -1;

    private final BlockPos pos;
    private final BlockState originalState;
    private final int removeDelayTicks;

    public GrayscaleBlockPacket(BlockPos pos, BlockState originalState, int removeDelayTicks) {
        this.pos = pos;
        this.originalState = originalState;
        this.removeDelayTicks = removeDelayTicks;
    }

    /**
     * Use this form for a block that is already gone.
     */
    public GrayscaleBlockPacket(BlockPos pos, BlockState originalState) {
        this(pos, originalState, REMOVED_NOW);
    }

    public GrayscaleBlockPacket(FriendlyByteBuf buf) {
        // The state travels as one int, so both sides must map ints to states in the same way. The
        // order is position, state, delay.
        this(buf.m_130135_(), Block.m_49803_(buf.readInt()), buf.readInt());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.writeInt(Block.m_49956_(originalState));
        buf.writeInt(removeDelayTicks);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // This runs on the client's main thread.
        ctx.get().enqueueWork(() -> GrayBlockEffect.add(pos, originalState, removeDelayTicks));
        ctx.get().setPacketHandled(true);
    }
}
