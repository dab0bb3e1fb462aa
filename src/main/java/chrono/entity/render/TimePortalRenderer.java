/*
 * Renders the time portal through GeckoLib as a model turned to face the camera, scaled up 1.25
 * times and textured red or blue from the entity's isBlue flag. The constructor adds
 * TimePortalGlowLayer, which redraws the model full-bright with the matching texture. Both classes
 * hold the same two texture paths, so they have to be changed together.
 */
package chrono.entity.render;

import chrono.entity.TimePortalEntity;
import chrono.entity.model.TimePortalModel;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class TimePortalRenderer extends GeoEntityRenderer<TimePortalEntity> {

    private static final ResourceLocation RED_TEXTURE = ResourceLocation.fromNamespaceAndPath("chrono", "textures/models/time_portal/red_portal.png");
    private static final ResourceLocation BLUE_TEXTURE = ResourceLocation.fromNamespaceAndPath("chrono", "textures/models/time_portal/blue_portal.png");

    public TimePortalRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new TimePortalModel());
        addRenderLayer(new TimePortalGlowLayer(this));
    }

    @Override
    @NotNull
    public ResourceLocation m_5478_(@NotNull TimePortalEntity instance) {
        return instance.isBlue() ? BLUE_TEXTURE : RED_TEXTURE;
    }

    @Override
    public void m_7392_(@NotNull TimePortalEntity entity, float entityYaw, float partialTick, PoseStack poseStack, @NotNull MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();

        // Face the camera
        poseStack.m_252781_(f_114476_.m_253208_());

        // After the camera rotation comes a fixed 180 degree turn about Axis.f_252436_, then a
        // uniform 1.25 scale.
        float spawnAngle = 180f;
        poseStack.m_252781_(Axis.f_252436_.m_252977_(spawnAngle));
        poseStack.m_85841_(1.25f, 1.25f, 1.25f);

        // The caller's entityYaw is not passed on; 0 is used instead, so this method adds no
        // rotation from the entity's yaw.
        super.m_7392_(entity, 0f, partialTick, poseStack, bufferSource, packedLight);

        // Matches the push at the start, so the camera turn and scale do not carry over to
        // whatever is rendered next.
        poseStack.m_85849_();
    }

    @NotNull
    public ResourceLocation getTextureLocation(@NotNull TimePortalEntity animatable) {
        // Delegates to m_5478_, so both texture lookups always agree on red or blue.
        return m_5478_(animatable);
    }
}
