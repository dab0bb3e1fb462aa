/*
 * Carries a point, an explosive flag, an RGB colour, a sphere flag and a style number to the
 * client. The client passes all seven values unchanged to
 * TimeFieldRenderer.spawnChronosapienImpactPulse on the main thread. Callers can build the packet
 * from a Vec3 with an explicit style, from a Vec3 with the default style, or from x, y and z
 * coordinates. The decoder uses the coordinate form.
 */
package chrono.network.packet;

import chrono.entity.render.TimeFieldRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: a Chronosapien impact pulse (or, with pulse style 1, a skill bubble) at a point.
 */
public class ChronoImpactPulsePacket {

    private final Vec3 origin;
    private final boolean explosive;
    private final float red;
    private final float green;
    private final float blue;
    private final boolean renderSpherePulse;
    /**
     * Sent and passed on exactly as given; nothing in the packet checks its range.
     */
    private final int pulseStyle;

    public ChronoImpactPulsePacket(Vec3 origin, boolean explosive, float red, float green, float blue,
                                   boolean renderSpherePulse, int pulseStyle) {
        this.origin = origin;
        this.explosive = explosive;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.renderSpherePulse = renderSpherePulse;
        this.pulseStyle = pulseStyle;
    }

    /**
     * Leaves pulseStyle at 0, the plain impact pulse rather than the style-1 bubble.
     */
    public ChronoImpactPulsePacket(Vec3 origin, boolean explosive, float red, float green, float blue, boolean renderSpherePulse) {
        this(origin, explosive, red, green, blue, renderSpherePulse, 0);
    }

    public ChronoImpactPulsePacket(double x, double y, double z, boolean explosive, float red, float green, float blue,
                                   boolean renderSpherePulse, int pulseStyle) {
        this(new Vec3(x, y, z), explosive, red, green, blue, renderSpherePulse, pulseStyle);
    }

    /**
     * Java evaluates arguments left to right, so this argument list is the wire order. That order
     * is three doubles, a boolean, three floats, a boolean and an int, and it must match encode
     * exactly.
     */
    public ChronoImpactPulsePacket(FriendlyByteBuf buf) {
        this(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readBoolean(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readBoolean(), buf.readInt());
    }

    /**
     * The origin is written as three plain doubles, so the decoder rebuilds it through the
     * coordinate constructor.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeDouble(origin.f_82479_);
        buf.writeDouble(origin.f_82480_);
        buf.writeDouble(origin.f_82481_);
        buf.writeBoolean(explosive);
        buf.writeFloat(red);
        buf.writeFloat(green);
        buf.writeFloat(blue);
        buf.writeBoolean(renderSpherePulse);
        buf.writeInt(pulseStyle);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> TimeFieldRenderer.spawnChronosapienImpactPulse(origin, explosive, red, green, blue, renderSpherePulse, pulseStyle));
        ctx.get().setPacketHandled(true);
    }
}
