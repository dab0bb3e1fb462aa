/*
 * Draws a glowing pulse in front of the time beast's head, made of three nested translucent
 * spheres and four thin bands. render reads two strengths from the entity, one for a shot and one
 * for awakening, and builds each effect with the same recipe, scaled by its strength and by a
 * shared breathing wobble. renderSphereShell and renderRing write quads straight into one buffer
 * through putVertex. The pose is first rescaled by the inverse of the renderer's scale, so the
 * head offset is not enlarged by it.
 */
package chrono.entity.render;

import chrono.entity.TimeBeastEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class TimeBeastShotPulseLayer extends GeoRenderLayer<TimeBeastEntity> {
    private static final ResourceLocation WHITE_TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/white.png");
    /**
     * Every shell and ring uses this one render type with a plain white texture, so the vertex
     * colours alone decide the hue.
     */
    private static final RenderType PULSE_RENDER_TYPE = RenderType.m_234338_(WHITE_TEXTURE);
    // Undoes the 1.55 scale applied by TimeBeastRenderer
    private static final float INV_RENDERER_SCALE = 0.64516133f;
    /**
     * Ten latitude bands times 20 longitude slices gives 200 quads per shell; each ring reuses the
     * 20 slices around its circle.
     */
    private static final int LATITUDE_SEGMENTS = 10;
    private static final int LONGITUDE_SEGMENTS = 20;
    private static final float BASE_RADIUS = 0.85f;
    /**
     * Distance the pulse centre is pushed ahead of the head, along the unit look direction.
     */
    private static final double FORWARD_NUDGE = 0.58;
    private static final float OUTER_RED = 1.0f;
    private static final float OUTER_GREEN = 0.08f;
    private static final float OUTER_BLUE = 0.12f;
    private static final float MID_RED = 1.0f;
    private static final float MID_GREEN = 0.22f;
    private static final float MID_BLUE = 0.28f;
    private static final float CORE_RED = 1.0f;
    private static final float CORE_GREEN = 0.40f;
    private static final float CORE_BLUE = 0.45f;

    public TimeBeastShotPulseLayer(TimeBeastRenderer renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, TimeBeastEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        float shotIntensity = animatable.getShotPulseRenderStrength(partialTick);
        float awakenIntensity = animatable.getAwakenPulseRenderStrength(partialTick);
        // With both strengths at or below 0.01 the method returns before touching the pose stack
        // or the buffer.
        if (shotIntensity <= 0.01f && awakenIntensity <= 0.01f) {
            return;
        }

        float renderTick = animatable.f_19797_ + partialTick;
        // Sum of two sines at rates 0.52 and 1.11, so breathe stays between 0.68 and 1.32; it
        // multiplies every radius below.
        float breathe = 1.0f + Mth.m_14031_(renderTick * 0.52f) * 0.24f + Mth.m_14031_(renderTick * 1.11f + 1.1f) * 0.08f;

        Vec3 entityPos = animatable.m_20318_(partialTick);
        Vec3 forward = animatable.m_20252_(partialTick);
        // A look vector with squared length under 1e-5 cannot be normalised, so +Z is used;
        // otherwise it is made unit length so FORWARD_NUDGE is a true distance.
        if (forward.m_82556_() < 1.0E-5) {
            forward = new Vec3(0.0, 0.0, 1.0);
        } else {
            forward = forward.m_82541_();
        }
        // Head position plus the nudge, minus the interpolated entity position, gives an offset
        // from where the entity is drawn.
        Vec3 origin = animatable.getHeadWorldPos(partialTick)
            .m_82549_(forward.m_82490_(FORWARD_NUDGE))
            .m_82546_(entityPos);

        VertexConsumer pulseBuffer = bufferSource.m_6299_(PULSE_RENDER_TYPE);
        poseStack.m_85836_();
        // The scale is applied before the translate, so it cancels the renderer's 1.55 and the
        // origin offset is not stretched by it.
        poseStack.m_85841_(INV_RENDERER_SCALE, INV_RENDERER_SCALE, INV_RENDERER_SCALE);
        poseStack.m_85837_(origin.f_82479_, origin.f_82480_, origin.f_82481_);

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        if (shotIntensity > 0.01f) {
            // At shotIntensity 1 and breathe 1: growth 1.14, radii 0.969 outer, 0.775 middle,
            // 0.562 core and 0.998 ring, alphas 0.15, 0.26, 0.40 and 0.18, ring half thickness
            // 0.09.
            float growth = 0.84f + shotIntensity * 0.30f;
            float outerRadius = BASE_RADIUS * growth * breathe;
            float middleRadius = outerRadius * 0.80f;
            float coreRadius = outerRadius * 0.58f;
            float ringRadius = outerRadius * 1.03f;
            float outerAlpha = 0.15f * shotIntensity;
            float middleAlpha = 0.26f * shotIntensity;
            float coreAlpha = 0.40f * shotIntensity;
            float ringAlpha = 0.18f * shotIntensity;
            float ringThickness = 0.074f + shotIntensity * 0.016f;

            renderSphereShell(matrix, pulseBuffer, outerRadius, OUTER_RED, OUTER_GREEN, OUTER_BLUE, outerAlpha);
            renderSphereShell(matrix, pulseBuffer, middleRadius, MID_RED, MID_GREEN, MID_BLUE, middleAlpha);
            renderSphereShell(matrix, pulseBuffer, coreRadius, CORE_RED, CORE_GREEN, CORE_BLUE, coreAlpha);

            // A main band around the Y axis, two smaller, fainter bands around X and Z in outer
            // colours, and a wider, thinner, faintest band around Y again in core colours.
            renderGreatRingXZ(matrix, pulseBuffer, ringRadius, ringThickness, MID_RED, MID_GREEN, MID_BLUE, ringAlpha, 0.0f);
            renderGreatRingYZ(matrix, pulseBuffer, ringRadius * 0.92f, ringThickness * 0.92f, OUTER_RED, OUTER_GREEN, OUTER_BLUE, ringAlpha * 0.84f);
            renderGreatRingXY(matrix, pulseBuffer, ringRadius * 0.92f, ringThickness * 0.92f, OUTER_RED, OUTER_GREEN, OUTER_BLUE, ringAlpha * 0.84f);
            renderGreatRingXZ(matrix, pulseBuffer, ringRadius * 1.14f, ringThickness * 0.76f, CORE_RED, CORE_GREEN, CORE_BLUE, ringAlpha * 0.54f, 0.0f);
        }

        if (awakenIntensity > 0.01f) {
            // Same recipe as the shot pulse, but the base radius is 0.2975 (0.35 of BASE_RADIUS)
            // and every alpha is cut to 0.12 of its value. Ring thickness is not reduced, so these
            // bands are thick relative to their radius.
            float growth = 0.84f + awakenIntensity * 0.30f;
            float outerRadius = 0.2975f * growth * breathe;
            float middleRadius = outerRadius * 0.80f;
            float coreRadius = outerRadius * 0.58f;
            float ringRadius = outerRadius * 1.03f;
            // At awakenIntensity 0.05 the outer alpha is 0.15 * 0.05 * 0.12 = 0.0009, below the
            // 0.001 cutoff, so that shell is skipped even though the 0.01 gate passed.
            float outerAlpha = 0.15f * awakenIntensity * 0.12f;
            float middleAlpha = 0.26f * awakenIntensity * 0.12f;
            float coreAlpha = 0.40f * awakenIntensity * 0.12f;
            float ringAlpha = 0.18f * awakenIntensity * 0.12f;
            float ringThickness = 0.074f + awakenIntensity * 0.016f;

            renderSphereShell(matrix, pulseBuffer, outerRadius, OUTER_RED, OUTER_GREEN, OUTER_BLUE, outerAlpha);
            renderSphereShell(matrix, pulseBuffer, middleRadius, MID_RED, MID_GREEN, MID_BLUE, middleAlpha);
            renderSphereShell(matrix, pulseBuffer, coreRadius, CORE_RED, CORE_GREEN, CORE_BLUE, coreAlpha);

            renderGreatRingXZ(matrix, pulseBuffer, ringRadius, ringThickness, MID_RED, MID_GREEN, MID_BLUE, ringAlpha, 0.0f);
            renderGreatRingYZ(matrix, pulseBuffer, ringRadius * 0.92f, ringThickness * 0.92f, OUTER_RED, OUTER_GREEN, OUTER_BLUE, ringAlpha * 0.84f);
            renderGreatRingXY(matrix, pulseBuffer, ringRadius * 0.92f, ringThickness * 0.92f, OUTER_RED, OUTER_GREEN, OUTER_BLUE, ringAlpha * 0.84f);
            renderGreatRingXZ(matrix, pulseBuffer, ringRadius * 1.14f, ringThickness * 0.76f, CORE_RED, CORE_GREEN, CORE_BLUE, ringAlpha * 0.54f, 0.0f);
        }

        poseStack.m_85849_();
    }

    /**
     * Builds a UV sphere. theta runs from -pi/2 to pi/2, giving height sin(theta) * radius and
     * circle radius cos(theta) * radius, and phi sweeps that circle around Y.
     */
    private static void renderSphereShell(Matrix4f matrix, VertexConsumer buffer, float radius, float red, float green, float blue, float alpha) {
        // A shell this faint is skipped whole, saving its 800 vertices.
        if (alpha <= 0.001f) {
            return;
        }

        // Full-bright packed light
        int light = 15728880;
        for (int lat = 0; lat < LATITUDE_SEGMENTS; lat++) {
            float v0 = lat / (float)LATITUDE_SEGMENTS;
            float v1 = (lat + 1) / (float)LATITUDE_SEGMENTS;
            float theta0 = (v0 - 0.5f) * (float)Math.PI;
            float theta1 = (v1 - 0.5f) * (float)Math.PI;
            // At the poles cos(theta) is near zero, so the first and last bands narrow to quads
            // whose pole-side corners meet at nearly one point.
            float y0 = Mth.m_14031_(theta0) * radius;
            float y1 = Mth.m_14031_(theta1) * radius;
            float r0 = Mth.m_14089_(theta0) * radius;
            float r1 = Mth.m_14089_(theta1) * radius;

            for (int lon = 0; lon < LONGITUDE_SEGMENTS; lon++) {
                float u0 = lon / (float)LONGITUDE_SEGMENTS;
                float u1 = (lon + 1) / (float)LONGITUDE_SEGMENTS;
                float phi0 = u0 * ((float)Math.PI * 2F);
                float phi1 = u1 * ((float)Math.PI * 2F);

                float x00 = Mth.m_14089_(phi0) * r0;
                float z00 = Mth.m_14031_(phi0) * r0;
                float x01 = Mth.m_14089_(phi1) * r0;
                float z01 = Mth.m_14031_(phi1) * r0;
                float x10 = Mth.m_14089_(phi0) * r1;
                float z10 = Mth.m_14031_(phi0) * r1;
                float x11 = Mth.m_14089_(phi1) * r1;
                float z11 = Mth.m_14031_(phi1) * r1;

                // Each cell emits exactly four vertices, walking its corners in a loop so the quad
                // does not twist; u and v span 0 to 1 over the whole sphere.
                putVertex(buffer, matrix, x00, y0, z00, red, green, blue, alpha, u0, v0, light);
                putVertex(buffer, matrix, x10, y1, z10, red, green, blue, alpha, u0, v1, light);
                putVertex(buffer, matrix, x11, y1, z11, red, green, blue, alpha, u1, v1, light);
                putVertex(buffer, matrix, x01, y0, z01, red, green, blue, alpha, u1, v0, light);
            }
        }
    }

    private static void renderGreatRingXZ(Matrix4f matrix, VertexConsumer buffer, float radius, float thickness, float red, float green, float blue, float alpha, float yOffset) {
        renderRing(matrix, buffer, radius, thickness, red, green, blue, alpha, RingPlane.XZ, yOffset);
    }

    private static void renderGreatRingYZ(Matrix4f matrix, VertexConsumer buffer, float radius, float thickness, float red, float green, float blue, float alpha) {
        renderRing(matrix, buffer, radius, thickness, red, green, blue, alpha, RingPlane.YZ, 0.0f);
    }

    private static void renderGreatRingXY(Matrix4f matrix, VertexConsumer buffer, float radius, float thickness, float red, float green, float blue, float alpha) {
        renderRing(matrix, buffer, radius, thickness, red, green, blue, alpha, RingPlane.XY, 0.0f);
    }

    /**
     * Draws a ring as a short open cylinder. Each of its 20 quads runs from offset - halfThickness
     * to offset + halfThickness along the axis the ring wraps, so the band is twice as tall as the
     * thickness the callers pass.
     */
    private static void renderRing(Matrix4f matrix, VertexConsumer buffer, float radius, float halfThickness, float red, float green, float blue, float alpha, RingPlane plane, float offset) {
        if (alpha <= 0.001f) {
            return;
        }

        int light = 15728880;

        for (int i = 0; i < LONGITUDE_SEGMENTS; i++) {
            float t0 = i / (float)LONGITUDE_SEGMENTS;
            float t1 = (i + 1) / (float)LONGITUDE_SEGMENTS;
            float a0 = t0 * ((float)Math.PI * 2F);
            float a1 = t1 * ((float)Math.PI * 2F);

            // p0 and p1 form the lower edge at angles a0 and a1, and p2 and p3 the upper edge, in
            // loop order to match putVertex's quad winding.
            Vec3 p0 = plane.point(radius, a0, offset, -halfThickness);
            Vec3 p1 = plane.point(radius, a1, offset, -halfThickness);
            Vec3 p2 = plane.point(radius, a1, offset, halfThickness);
            Vec3 p3 = plane.point(radius, a0, offset, halfThickness);

            // Each segment maps the whole 0..1 texture square, unlike the sphere, which spreads
            // one square over the whole surface.
            putVertex(buffer, matrix, (float)p0.f_82479_, (float)p0.f_82480_, (float)p0.f_82481_, red, green, blue, alpha, 0.0f, 0.0f, light);
            putVertex(buffer, matrix, (float)p1.f_82479_, (float)p1.f_82480_, (float)p1.f_82481_, red, green, blue, alpha, 1.0f, 0.0f, light);
            putVertex(buffer, matrix, (float)p2.f_82479_, (float)p2.f_82480_, (float)p2.f_82481_, red, green, blue, alpha, 1.0f, 1.0f, light);
            putVertex(buffer, matrix, (float)p3.f_82479_, (float)p3.f_82480_, (float)p3.f_82481_, red, green, blue, alpha, 0.0f, 1.0f, light);
        }
    }

    private static void putVertex(VertexConsumer buffer, Matrix4f matrix, float x, float y, float z, float red, float green, float blue, float alpha, float u, float v, int light) {
        // No overlay and a fixed up normal; the full-bright light makes shading independent of
        // orientation.
        buffer.m_252986_(matrix, x, y, z)
            .m_85950_(red, green, blue, alpha)
            .m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(light)
            .m_5601_(0.0f, 1.0f, 0.0f)
            .m_5752_();
    }

    /**
     * Each plane puts cos(angle) * radius and sin(angle) * radius on its two named axes, in that
     * order, and offset + thicknessOffset on the third axis, which the ring wraps around.
     */
    private enum RingPlane {
        XZ {
            @Override
            Vec3 point(float radius, float angle, float offset, float thicknessOffset) {
                return new Vec3(Mth.m_14089_(angle) * radius, offset + thicknessOffset, Mth.m_14031_(angle) * radius);
            }
        },
        YZ {
            @Override
            Vec3 point(float radius, float angle, float offset, float thicknessOffset) {
                return new Vec3(offset + thicknessOffset, Mth.m_14089_(angle) * radius, Mth.m_14031_(angle) * radius);
            }
        },
        XY {
            @Override
            Vec3 point(float radius, float angle, float offset, float thicknessOffset) {
                return new Vec3(Mth.m_14089_(angle) * radius, Mth.m_14031_(angle) * radius, offset + thicknessOffset);
            }
        };

        abstract Vec3 point(float radius, float angle, float offset, float thicknessOffset);
    }
}
