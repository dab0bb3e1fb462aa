/*
 * Sends a ground fracture effect from the server to the client: a block position, a direction
 * vector and a CollapseEffectType. On the client, ExoSkullGroundFractureRenderer.spawn builds the
 * effect in the current client level. The enum also gives callers the per-style flags and the
 * broadcast radius as a squared distance.
 */
package chrono.network.packet;

import chrono.entity.render.ExoSkullGroundFractureRenderer;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: the ground around a point cracks and lifts, in one of several styles.
 */
public class ExoSkullCollapsePacket {

    /**
     * Every style is sent to players within the client's own render cull distance of 56 blocks;
     * only the heavy charge shakes players, and only the Chronosapien slam hides the real blocks
     * under the moving copies.
     */
    public enum CollapseEffectType {
        /**
         * The declaration order is the wire format, because encode sends ordinal(). Reordering or
         * inserting constants changes what the other side decodes unless both sides change
         * together.
         */
        CHARGE_LIGHT(false, false),
        CHARGE_HEAVY(true, false),
        IMPACT_CRATER(false, false),
        VISUAL_OVERLAY(false, false),
        CHRONOSAPIEN_SLAM(false, true),
        MELEE_GROUND_SLAM(false, false),
        TIME_BEAST_SLAM(false, false);

        /**
         * All styles share this radius. broadcastRadiusSqr returns 56 * 56 = 3136, so callers can
         * compare it directly with squared distances.
         */
        private static final double BROADCAST_RADIUS = 56.0D;

        private final boolean heavy;
        private final boolean hideRealBlocks;

        CollapseEffectType(boolean heavy, boolean hideRealBlocks) {
            this.heavy = heavy;
            this.hideRealBlocks = hideRealBlocks;
        }

        public double broadcastRadiusSqr() {
            return BROADCAST_RADIUS * BROADCAST_RADIUS;
        }

        public boolean heavy() {
            return heavy;
        }

        public boolean hideRealBlocks() {
            return hideRealBlocks;
        }
    }

    private final BlockPos groundCenter;
    /**
     * Passed to the renderer as received; it is not normalized here.
     */
    private final Vec3 direction;
    private final CollapseEffectType type;

    public ExoSkullCollapsePacket(BlockPos groundCenter, Vec3 direction, CollapseEffectType type) {
        this.groundCenter = groundCenter;
        this.direction = direction;
        this.type = type;
    }

    /**
     * Indexing values() with the read int throws for an ordinal outside the enum, such as 7 or -1.
     * Both sides therefore need the same list of constants.
     */
    public ExoSkullCollapsePacket(FriendlyByteBuf buf) {
        this(buf.m_130135_(), new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                CollapseEffectType.values()[buf.readInt()]);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(groundCenter);
        buf.writeDouble(direction.f_82479_);
        buf.writeDouble(direction.f_82480_);
        buf.writeDouble(direction.f_82481_);
        buf.writeInt(type.ordinal());
    }

    /**
     * The effect is skipped when no client level is loaded, because spawn needs a level to build
     * it in.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ != null) {
                ExoSkullGroundFractureRenderer.spawn(mc.f_91073_, groundCenter, direction, type);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
