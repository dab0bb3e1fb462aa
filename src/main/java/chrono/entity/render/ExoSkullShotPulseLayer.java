/*
 * Draws a warm-coloured pulse of three nested sphere shells and four bands near the exo skull's
 * head whenever its shot-pulse strength is above 0.01. render sizes and fades every shape from
 * that strength and from a tick-driven breathing wave. It then computes the head point relative to
 * the entity, cancels the renderer's 3x scale and emits quads through the static helpers.
 * renderSphereShell and renderRing both feed putVertex, which writes each vertex with one fixed
 * light value over a white texture, so only the per-shape colour and alpha vary.
 */
package chrono.entity.render;

import chrono.entity.ExoSkullEntity;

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

public class ExoSkullShotPulseLayer extends GeoRenderLayer<ExoSkullEntity> {

    private static final ResourceLocation WHITE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "minecraft",
            "textures/misc/white.png"
    );

    private static final RenderType PULSE_RENDER_TYPE = RenderType.m_234338_(WHITE_TEXTURE);
    /**
     * Cancels the 3x scale that ExoSkullRenderer applies around its layers, so the radii and
     * offsets below act in unscaled units.
     */
    private static final float INV_RENDERER_SCALE = 1f / 3f;

    /**
     * Ten latitude bands of 18 degrees by twenty longitude slices of 18 degrees give 200 quads per
     * shell. The rings reuse the twenty slices, giving 20 quads each.
     */
    private static final int LATITUDE_SEGMENTS = 10;
    private static final int LONGITUDE_SEGMENTS = 20;

    private static final float BASE_RADIUS = 1.08f;
    /**
     * How far along the forward vector the pulse centre is pushed out from the head point.
     */
    private static final double FORWARD_NUDGE = 0.58d;

    private static final float OUTER_RED = 1f;
    private static final float OUTER_GREEN = 0.39f;
    private static final float OUTER_BLUE = 0.04f;
    private static final float MID_RED = 1f;
    private static final float MID_GREEN = 0.61f;
    private static final float MID_BLUE = 0.15f;
    private static final float CORE_RED = 1f;
    private static final float CORE_GREEN = 0.8f;
    private static final float CORE_BLUE = 0.3f;

    public ExoSkullShotPulseLayer(ExoSkullRenderer renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, ExoSkullEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        float intensity = animatable.getShotPulseRenderStrength(partialTick);
        // At or below this threshold nothing is drawn, which also skips the pose change and the
        // buffer fetch.
        if (intensity <= 0.01f) {
            return;
        }

        float renderTick = animatable.f_19797_ + partialTick;
        // The two waves advance at 0.52 and 1.11 per tick and are weighted 0.24 and 0.08, so
        // breathe varies around 1 by at most 0.32 either way.
        float breathe = 1.0f
                + Mth.m_14031_(renderTick * 0.52f) * 0.24f
                + Mth.m_14031_(renderTick * 1.11f + 1.1f) * 0.08f;

        float growth = 0.84f + intensity * 0.30f;
        // Example at full intensity with breathe 1: growth is 1.14, outer radius is 1.08 × 1.14 ≈
        // 1.231, middle ≈ 0.985, core ≈ 0.714 and ring ≈ 1.268.
        float outerRadius = BASE_RADIUS * growth * breathe;
        float middleRadius = outerRadius * 0.80f;
        float coreRadius = outerRadius * 0.58f;
        float ringRadius = outerRadius * 1.03f;

        // Alphas scale linearly with intensity. At 0.5 they are 0.15, 0.24, 0.36 and 0.17, so the
        // core shell is the most opaque.
        float outerAlpha = 0.30f * intensity;
        float middleAlpha = 0.48f * intensity;
        float coreAlpha = 0.72f * intensity;
        float ringAlpha = 0.34f * intensity;
        // This value is passed as the ring half-thickness, so each band spans twice it. The value
        // runs from 0.074 at intensity 0 to 0.090 at intensity 1.
        float ringThickness = 0.074f + intensity * 0.016f;

        Vec3 entityPos = animatable.m_20318_(partialTick);
        Vec3 forward = animatable.m_20252_(partialTick);
        // A near-zero forward vector falls back to +Z, so the forward nudge still has a direction.
        if (forward.m_82556_() < 0.00001d) {
            forward = new Vec3(0, 0, 1);
        } else {
            forward = forward.m_82541_();
        }

        // The nudged head point is made relative to the entity position because the shapes are
        // drawn in the entity's pose space.
        Vec3 origin = animatable.getHeadWorldPos(partialTick)
                .m_82549_(forward.m_82490_(FORWARD_NUDGE))
                .m_82546_(entityPos);

        VertexConsumer pulseBuffer = bufferSource.m_6299_(PULSE_RENDER_TYPE);
        poseStack.m_85836_();
        // Scaling before translating scales the origin offset as well, so the offset ends up in
        // unscaled units like the radii.
        poseStack.m_85841_(INV_RENDERER_SCALE, INV_RENDERER_SCALE, INV_RENDERER_SCALE);
        poseStack.m_85837_(origin.f_82479_, origin.f_82480_, origin.f_82481_);

        // All seven shapes share this one matrix, and putVertex transforms each vertex by it.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // The shells are drawn outermost first, all into the same buffer.
        renderSphereShell(matrix, pulseBuffer, outerRadius, OUTER_RED, OUTER_GREEN, OUTER_BLUE, outerAlpha);
        renderSphereShell(matrix, pulseBuffer, middleRadius, MID_RED, MID_GREEN, MID_BLUE, middleAlpha);
        renderSphereShell(matrix, pulseBuffer, coreRadius, CORE_RED, CORE_GREEN, CORE_BLUE, coreAlpha);

        // Two horizontal bands are drawn, the second at 1.14x radius and thinner and fainter. Two
        // vertical bands in the YZ and XY planes use 0.92x radius and thickness and 0.84x alpha.
        renderGreatRingXZ(matrix, pulseBuffer, ringRadius, ringThickness, MID_RED, MID_GREEN, MID_BLUE, ringAlpha, 0f);
        renderGreatRingYZ(matrix, pulseBuffer, ringRadius * 0.92f, ringThickness * 0.92f, OUTER_RED, OUTER_GREEN, OUTER_BLUE, ringAlpha * 0.84f);
        renderGreatRingXY(matrix, pulseBuffer, ringRadius * 0.92f, ringThickness * 0.92f, OUTER_RED, OUTER_GREEN, OUTER_BLUE, ringAlpha * 0.84f);
        renderGreatRingXZ(matrix, pulseBuffer, ringRadius * 1.14f, ringThickness * 0.76f, CORE_RED, CORE_GREEN, CORE_BLUE, ringAlpha * 0.54f, 0f);

        // Closes the pose pair opened before the scale and translate, so later layers see the pose
        // as this layer received it.
        poseStack.m_85849_();
    }

    /**
     * Builds a sphere of quads. Each latitude band takes theta in 18-degree steps from -π/2 to
     * π/2, which gives that ring's height y and its radius r. Each longitude step sweeps phi
     * through 18 degrees around the Y axis. A shell whose alpha is at or below 0.001 is skipped.
     */
    private static void renderSphereShell(Matrix4f matrix, VertexConsumer buffer, float radius, float red, float green, float blue, float alpha) {
        if (alpha <= 0.001f) {
            return;
        }

        int light = 15728880;

        for (int lat = 0; lat < LATITUDE_SEGMENTS; lat++) {
            float v0 = (float) lat / LATITUDE_SEGMENTS;
            float v1 = (float) (lat + 1) / LATITUDE_SEGMENTS;
            // A v of 0 maps to -π/2 and a v of 1 maps to +π/2. For lat 4, for example, theta runs
            // from -18 degrees to 0.
            float theta0 = (v0 - 0.5f) * (float) Math.PI;
            float theta1 = (v1 - 0.5f) * (float) Math.PI;

            float y0 = Mth.m_14031_(theta0) * radius;
            float y1 = Mth.m_14031_(theta1) * radius;
            float r0 = Mth.m_14089_(theta0) * radius;
            float r1 = Mth.m_14089_(theta1) * radius;

            for (int lon = 0; lon < LONGITUDE_SEGMENTS; lon++) {
                float u0 = (float) lon / LONGITUDE_SEGMENTS;
                float u1 = (float) (lon + 1) / LONGITUDE_SEGMENTS;
                float phi0 = u0 * ((float) Math.PI * 2.0f);
                float phi1 = u1 * ((float) Math.PI * 2.0f);

                float x00 = Mth.m_14089_(phi0) * r0;
                float z00 = Mth.m_14031_(phi0) * r0;
                float x01 = Mth.m_14089_(phi1) * r0;
                float z01 = Mth.m_14031_(phi1) * r0;
                float x10 = Mth.m_14089_(phi0) * r1;
                float z10 = Mth.m_14031_(phi0) * r1;
                float x11 = Mth.m_14089_(phi1) * r1;
                float z11 = Mth.m_14031_(phi1) * r1;

                // Vertices go in the order (lat, lon), (lat+1, lon), (lat+1, lon+1), (lat, lon+1),
                // so every quad on the sphere has the same winding. The u and v fractions double
                // as texture coordinates.
                putVertex(buffer, matrix, x00, y0, z00, red, green, blue, alpha, u0, v0, light);
                putVertex(buffer, matrix, x10, y1, z10, red, green, blue, alpha, u0, v1, light);
                putVertex(buffer, matrix, x11, y1, z11, red, green, blue, alpha, u1, v1, light);
                putVertex(buffer, matrix, x01, y0, z01, red, green, blue, alpha, u1, v0, light);
            }
        }
    }

    /**
     * Only the XZ variant exposes an offset along its normal axis, and both of its callers pass 0.
     */
    private static void renderGreatRingXZ(Matrix4f matrix, VertexConsumer buffer, float radius, float thickness, float red, float green, float blue, float alpha, float yOffset) {
        renderRing(matrix, buffer, radius, thickness, red, green, blue, alpha, RingPlane.XZ, yOffset);
    }

    private static void renderGreatRingYZ(Matrix4f matrix, VertexConsumer buffer, float radius, float thickness, float red, float green, float blue, float alpha) {
        renderRing(matrix, buffer, radius, thickness, red, green, blue, alpha, RingPlane.YZ, 0f);
    }

    private static void renderGreatRingXY(Matrix4f matrix, VertexConsumer buffer, float radius, float thickness, float red, float green, float blue, float alpha) {
        renderRing(matrix, buffer, radius, thickness, red, green, blue, alpha, RingPlane.XY, 0f);
    }

    /**
     * Draws the band as 20 flat quads, each joining two angles on the circle. Each quad is offset
     * by -halfThickness and +halfThickness along the plane's remaining axis, so the band is 2 ×
     * halfThickness wide. A band whose alpha is at or below 0.001 is skipped.
     */
    private static void renderRing(Matrix4f matrix, VertexConsumer buffer, float radius, float halfThickness, float red, float green, float blue, float alpha, RingPlane plane, float offset) {
        if (alpha <= 0.001f) {
            return;
        }

        int light = 15728880;

        for (int i = 0; i < LONGITUDE_SEGMENTS; i++) {
            float t0 = (float) i / LONGITUDE_SEGMENTS;
            float t1 = (float) (i + 1) / LONGITUDE_SEGMENTS;
            float a0 = t0 * ((float) Math.PI * 2.0f);
            float a1 = t1 * ((float) Math.PI * 2.0f);

            // p0 and p1 lie on one edge and p2 and p3 on the other, listed in order around the
            // quad.
            Vec3 p0 = plane.point(radius, a0, offset, -halfThickness);
            Vec3 p1 = plane.point(radius, a1, offset, -halfThickness);
            Vec3 p2 = plane.point(radius, a1, offset, halfThickness);
            Vec3 p3 = plane.point(radius, a0, offset, halfThickness);

            // Each segment maps the full 0 to 1 UV square, and since the texture is the white one,
            // the UVs leave the vertex colour unchanged.
            putVertex(buffer, matrix, (float) p0.f_82479_, (float) p0.f_82480_, (float) p0.f_82481_, red, green, blue, alpha, 0f, 0f, light);
            putVertex(buffer, matrix, (float) p1.f_82479_, (float) p1.f_82480_, (float) p1.f_82481_, red, green, blue, alpha, 1f, 0f, light);
            putVertex(buffer, matrix, (float) p2.f_82479_, (float) p2.f_82480_, (float) p2.f_82481_, red, green, blue, alpha, 1f, 1f, light);
            putVertex(buffer, matrix, (float) p3.f_82479_, (float) p3.f_82480_, (float) p3.f_82481_, red, green, blue, alpha, 0f, 1f, light);
        }
    }

    private static void putVertex(VertexConsumer buffer, Matrix4f matrix, float x, float y, float z, float red, float green, float blue, float alpha, float u, float v, int light) {
        // No overlay and a fixed up normal; the colour comes only from the vertex colour over a
        // white texture.
        buffer.m_252986_(matrix, x, y, z)
                .m_85950_(red, green, blue, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_5601_(0f, 1f, 0f)
                .m_5752_();
    }

    /**
     * Maps an angle on a circle of the given radius to a point in one axis plane. The remaining
     * axis gets offset + thicknessOffset, which is how renderRing gives each band its width.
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
