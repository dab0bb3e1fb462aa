package chrono.entity.render;

import chrono.entity.MaltruantEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Full-body glow overlay for the Maltruant, drawn every frame with no condition.
 */
public class MaltruantGlowLayer extends GeoRenderLayer<MaltruantEntity> {

    private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("chrono", "textures/models/aliens/maltruant/maltruant_glow_0.png");

    public MaltruantGlowLayer(MaltruantRenderer renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MaltruantEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);
        // Re-renders the default model with the glow texture at full white and full alpha, using
        // the same pose stack as the main body.
        this.getRenderer().reRender(this.getDefaultBakedModel(animatable), poseStack, bufferSource,
                animatable, glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick, packedLight, packedOverlay,
                1, 1, 1, 1);
    }
}
