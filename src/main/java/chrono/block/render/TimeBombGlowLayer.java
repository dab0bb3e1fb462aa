/*
 * Adds two effects on top of the time bomb's normal GeckoLib model: a glow pass that re-renders
 * the model with a separate glow texture, and, while the bomb is active, two nested translucent
 * spheres sized by its current radius. render decides which effects apply from the entity's
 * isBroken, isActive and currentRadius fields, then hands sphere geometry to renderSphere.
 * renderSphere always builds a unit sphere, so the caller's pose-stack scaling alone sets the
 * on-screen size.
 */
package chrono.block.render;

import chrono.block.TimeBombEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class TimeBombGlowLayer extends GeoRenderLayer<TimeBombEntity> {
    private static final ResourceLocation GLOW_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("chrono", "textures/block/chronosapien_time_bomb_block_glow.png");
    
    /**
     * Both spheres bind this plain texture, so their colour comes entirely from the per-vertex
     * colour passed to renderSphere.
     */
    private static final ResourceLocation WHITE_TEXTURE = 
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/white.png");
    
    /**
     * Latitude bands from pole to pole; with 24 slices each sphere is 16 × 24 = 384 quads, 1536
     * vertices.
     */
    private static final int SPHERE_STACKS = 16;
    private static final int SPHERE_SLICES = 24;

    public TimeBombGlowLayer(TimeBombRenderer renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, TimeBombEntity animatable, BakedGeoModel bakedModel,
                       RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                       float partialTick, int packedLight, int packedOverlay) {

        // A broken bomb draws neither the glow pass nor the spheres, only the base model drawn by
        // the renderer.
        if (animatable.isBroken) return;

        RenderType glowRenderType = RenderType.m_234338_(GLOW_TEXTURE);

        // The glow pass uses a fixed light value instead of packedLight, so its brightness does
        // not follow the surrounding light level.
        getRenderer().reRender(getDefaultBakedModel(animatable), poseStack, bufferSource, animatable,
                glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick,
                15728880, packedOverlay, 1.0f, 1.0f, 1.0f, 1.0f);

        // An inactive bomb, or one whose radius is at most 0.1, still gets the glow pass but no
        // spheres.
        if (!animatable.isActive || animatable.currentRadius <= 0.1f) {
            return;
        }

        float visualRadius = animatable.currentRadius;
        float halfHeight = 0.5f;

        // The outer push/pop pair keeps the half-unit lift from leaking into later layers; each
        // sphere also has its own inner pair so its scale is undone before the next.
        poseStack.m_85836_();
        poseStack.m_85837_(0.0, halfHeight, 0.0);

        poseStack.m_85836_();
        float outerRadius = visualRadius;
        // Uniform scaling of the unit sphere; a radius of 4 gives a sphere 4 blocks in radius
        // around the lifted centre.
        poseStack.m_85841_(outerRadius, outerRadius, outerRadius);
        
        VertexConsumer redBuffer = bufferSource.m_6299_(RenderType.m_234338_(WHITE_TEXTURE));
        
        // Faint red shell: alpha 50 of 255.
        renderSphere(poseStack, redBuffer, 255, 0, 0, 50);
        
        poseStack.m_85849_();

        poseStack.m_85836_();
        // Inner sphere sits at 85% of the outer radius, so a radius of 4 gives 3.4, leaving a
        // visible red band outside the white core.
        float innerRadius = outerRadius * 0.85f;
        poseStack.m_85841_(innerRadius, innerRadius, innerRadius);
        
        VertexConsumer whiteBuffer = bufferSource.m_6299_(RenderType.m_234338_(WHITE_TEXTURE));
        
        // Alpha 120 makes the white core more opaque than the red shell.
        renderSphere(poseStack, whiteBuffer, 255, 255, 255, 120);
        
        poseStack.m_85849_();

        poseStack.m_85849_();
    }

    /**
     * Emits a unit sphere as quads in latitude bands (phi from 0 to π) and longitude slices (theta
     * from 0 to 2π), using the pose's current matrix for positions. Four vertices per cell,
     * ordered x1, x2, x3, x4, form one quad.
     */
    private void renderSphere(PoseStack poseStack, VertexConsumer buffer, 
                              int r, int g, int b, int a) {
        
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        
        int light = 15728880;
        // Fixed at 1 because size comes from the caller's scale; changing it would multiply the
        // caller's radius.
        float radius = 1.0f;
        
        // At i = 0 phi1 is 0, so x1, z1, x2, z2 are all 0 and y is 1: the top row of quads
        // collapses to triangles meeting at the pole, and likewise at the bottom for i = 15.
        for (int i = 0; i < SPHERE_STACKS; i++) {
            float phi1 = (float) Math.PI * i / SPHERE_STACKS;
            float phi2 = (float) Math.PI * (i + 1) / SPHERE_STACKS;
            
            float sinPhi1 = (float) Math.sin(phi1);
            float cosPhi1 = (float) Math.cos(phi1);
            float sinPhi2 = (float) Math.sin(phi2);
            float cosPhi2 = (float) Math.cos(phi2);
            
            for (int j = 0; j < SPHERE_SLICES; j++) {
                float theta1 = (float) (2.0 * Math.PI * j / SPHERE_SLICES);
                float theta2 = (float) (2.0 * Math.PI * (j + 1) / SPHERE_SLICES);
                
                float sinTheta1 = (float) Math.sin(theta1);
                float cosTheta1 = (float) Math.cos(theta1);
                float sinTheta2 = (float) Math.sin(theta2);
                float cosTheta2 = (float) Math.cos(theta2);
                
                float x1 = radius * sinPhi1 * cosTheta1;
                float y1 = radius * cosPhi1;
                float z1 = radius * sinPhi1 * sinTheta1;
                
                float x2 = radius * sinPhi1 * cosTheta2;
                float y2 = radius * cosPhi1;
                float z2 = radius * sinPhi1 * sinTheta2;
                
                float x3 = radius * sinPhi2 * cosTheta2;
                float y3 = radius * cosPhi2;
                float z3 = radius * sinPhi2 * sinTheta2;
                
                float x4 = radius * sinPhi2 * cosTheta1;
                float y4 = radius * cosPhi2;
                float z4 = radius * sinPhi2 * sinTheta1;
                
                // UVs spread the texture once over the sphere: u = j/24 around, v = i/16 top to
                // bottom; with a single-colour texture this only affects sampling, not appearance.
                float u1 = (float) j / SPHERE_SLICES;
                float u2 = (float) (j + 1) / SPHERE_SLICES;
                float v1 = (float) i / SPHERE_STACKS;
                float v2 = (float) (i + 1) / SPHERE_STACKS;
                
                // On a unit sphere the position equals the outward normal, so the same coordinates
                // are passed as the normal.
                buffer.m_252986_(matrix, x1, y1, z1)
                        .m_6122_(r, g, b, a)
                        .m_7421_(u1, v1)
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(light)
                        .m_5601_(x1, y1, z1) 
                        .m_5752_();
                
                buffer.m_252986_(matrix, x2, y2, z2)
                        .m_6122_(r, g, b, a)
                        .m_7421_(u2, v1)
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(light)
                        .m_5601_(x2, y2, z2)
                        .m_5752_();
                
                buffer.m_252986_(matrix, x3, y3, z3)
                        .m_6122_(r, g, b, a)
                        .m_7421_(u2, v2)
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(light)
                        .m_5601_(x3, y3, z3)
                        .m_5752_();
                
                buffer.m_252986_(matrix, x4, y4, z4)
                        .m_6122_(r, g, b, a)
                        .m_7421_(u1, v2)
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(light)
                        .m_5601_(x4, y4, z4)
                        .m_5752_();
            }
        }
    }
}
