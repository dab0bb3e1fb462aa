/*
 * Draws the KiraraHoshi model a second time with its glow texture, but only while the entity
 * reports that it is attacking. At all other times the layer adds nothing to the frame.
 */
package chrono.entity.render;

import chrono.entity.KiraraHoshiEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class KiraraHoshiGlowLayer extends GeoRenderLayer<KiraraHoshiEntity> {

    private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("chrono", "textures/models/entity/kirara_hoshi_glow.png");

    public KiraraHoshiGlowLayer(KiraraHoshiRenderer renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, KiraraHoshiEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        // The check runs on every frame, so the glow appears and disappears at once with
        // isAttacking. Returning early costs nothing while the entity is idle.
        if (!animatable.isAttacking()) {
            return;
        }

        RenderType glowRenderType = RenderType.m_110488_(GLOW_TEXTURE);
        // Redraws the default baked model, not the bakedModel argument, into the buffer for the
        // glow render type. All four color factors are 1, so the glow texture is drawn untinted at
        // full alpha.
        this.getRenderer().reRender(this.getDefaultBakedModel(animatable), poseStack, bufferSource,
                animatable, glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick, packedLight, packedOverlay,
                1, 1, 1, 1);
    }
}
