/*
 * Adds a second, full-bright pass of the time portal model, using the same red or blue texture
 * that TimePortalRenderer picks, so the model shows fully lit whatever the world light is.
 */
package chrono.entity.render;

import chrono.entity.TimePortalEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class TimePortalGlowLayer extends GeoRenderLayer<TimePortalEntity> {
    private static final ResourceLocation RED_TEXTURE = ResourceLocation.fromNamespaceAndPath("chrono", "textures/models/time_portal/red_portal.png");
    private static final ResourceLocation BLUE_TEXTURE = ResourceLocation.fromNamespaceAndPath("chrono", "textures/models/time_portal/blue_portal.png");

    public TimePortalGlowLayer(TimePortalRenderer renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, TimePortalEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        // The texture test mirrors TimePortalRenderer.m_5478_, so both passes use the same image;
        // the render type is built again each frame from that texture.
        RenderType glow = RenderType.m_110488_(animatable.isBlue() ? BLUE_TEXTURE : RED_TEXTURE);
        // The same baked model and pose are drawn again with light 15728880, the full-bright
        // value. Colour 1,1,1,1 leaves the texture untinted, and packedOverlay is passed through
        // unchanged.
        getRenderer().reRender(
            bakedModel,
            poseStack,
            bufferSource,
            animatable,
            glow,
            bufferSource.m_6299_(glow),
            partialTick,
            15728880,
            packedOverlay,
            1.0f,
            1.0f,
            1.0f,
            1.0f
        );
    }
}
