/*
 * Draws a second pass of the exo skull's model with a separate glow texture over the main render.
 * ExoSkullRenderer attaches this layer. Each render call re-renders the default baked model
 * through the owning renderer, using a render type built from that texture, with colour 1, 1, 1
 * and alpha 0.8.
 */
package chrono.entity.render;

import chrono.entity.ExoSkullEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class ExoSkullGlowLayer extends GeoRenderLayer<ExoSkullEntity> {

    private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "chrono", "textures/models/aliens/exo_skull/exo_skull_glow.png"
    );

    public ExoSkullGlowLayer(ExoSkullRenderer renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, ExoSkullEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        // The incoming renderType and buffer are ignored. A buffer is fetched for this glow type,
        // so the pass draws into its own batch rather than the one the main model used.
        RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);

        this.getRenderer().reRender(
                this.getDefaultBakedModel(animatable),
                poseStack,
                bufferSource,
                animatable,
                glowRenderType,
                bufferSource.m_6299_(glowRenderType),
                partialTick,
                packedLight,
                packedOverlay,
                1f,
                1f,
                1f,
                0.8f
        );
    }

}
