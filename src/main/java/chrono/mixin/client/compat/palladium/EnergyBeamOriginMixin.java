package chrono.mixin.client.compat.palladium;

import chrono.compat.PalladiumIntegration;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.phys.Vec3;
import net.threetag.palladium.client.energybeam.EnergyBeam;
import net.threetag.palladium.entity.BodyPart;
import net.threetag.palladium.util.PerspectiveValue;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lowers the first-person origin of Chronosapien chest beams.
 *
 * Players tagged Clockwork_10k get an extra drop, and crouching adds
 * a further drop.
 *
 * This only applies when the beam is anchored to BodyPart.CHEST, has the
 * expected centred first-person offset, and the local player has one of
 * the Chronosapien powers.
 */
@Pseudo
@Mixin(value = EnergyBeam.class, remap = false)
public abstract class EnergyBeamOriginMixin {

    /** Extra downward shift in blocks while crouching in first person. */
    @Unique
    private static final double CHRONOSAPIEN_CROUCH_FIRST_PERSON_EXTRA_DROP = 0.375D;

    /** Extra downward shift in blocks for the Clockwork 10k upgrade. */
    @Unique
    private static final double CHRONOSAPIEN_10K_FIRST_PERSON_EXTRA_DROP = 0.375D;

    /**
     * Compared against the player's entity tags, so the spelling and case must match the tag
     * exactly.
     */
    @Unique
    private static final String CLOCKWORK_10K_TAG = "Clockwork_10k";

    /**
     * Only beams whose first-person offset is centred on x with this z are lowered; any other
     * offset is left alone.
     */
    @Unique
    private static final float EXPECTED_FIRST_PERSON_Z = -0.625f;

    /**
     * Allows for float rounding when comparing the configured offset with the expected values.
     */
    @Unique
    private static final float OFFSET_TOLERANCE = 0.0001f;

    @Shadow @Final private BodyPart anchor;
    @Shadow @Final private PerspectiveValue<Vector3f> offset;

    /**
     * Runs at RETURN so it adjusts the origin the beam already computed rather than replacing the
     * calculation.
     */
    @Inject(method = "getOriginPosition", at = @At("RETURN"), cancellable = true)
    private void chrono$lowerChronosapienChestBeams(
            AbstractClientPlayer player,
            float partialTicks,
            CallbackInfoReturnable<Vec3> cir
    ) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Only the local player's own beam in first person is moved; other players and
        // third-person views keep the normal origin.
        if (minecraft.f_91074_ != player || minecraft.f_91066_.m_92176_() != CameraType.FIRST_PERSON) {
            return;
        }

        if (!chrono$isChronosapienChestBeam(player)) {
            return;
        }

        // The two drops add up, so a tagged player who is crouching is lowered by 0.375 + 0.375 =
        // 0.75 blocks.
        double extraDrop = 0.0D;
        if (player.m_19880_().contains(CLOCKWORK_10K_TAG)) {
            extraDrop += CHRONOSAPIEN_10K_FIRST_PERSON_EXTRA_DROP;
        }
        if (player.m_6047_()) {
            extraDrop += CHRONOSAPIEN_CROUCH_FIRST_PERSON_EXTRA_DROP;
        }

        // Leaves the return value untouched when nothing applies, so no new vector is created.
        if (extraDrop <= 0.0D) {
            return;
        }

        Vec3 origin = cir.getReturnValue();
        // Only the y component changes; x and z of the computed origin are kept.
        cir.setReturnValue(origin.m_82520_(0.0D, -extraDrop, 0.0D));
    }

    @Unique
    private boolean chrono$isChronosapienChestBeam(AbstractClientPlayer player) {
        // Beams anchored to any other body part are never adjusted.
        if (this.anchor != BodyPart.CHEST) {
            return false;
        }

        if (!PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien")
                && !PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien_upgrade")) {
            return false;
        }

        Vector3f firstPersonOffset = this.offset.firstPerson();
        // A null first-person offset counts as a mismatch instead of throwing.
        return firstPersonOffset != null
                && Math.abs(firstPersonOffset.x()) <= OFFSET_TOLERANCE
                && Math.abs(firstPersonOffset.z() - EXPECTED_FIRST_PERSON_Z) <= OFFSET_TOLERANCE;
    }
}
