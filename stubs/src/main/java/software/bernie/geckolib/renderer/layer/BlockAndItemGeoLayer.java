// Part of the stand-in host: a plain replacement for GeckoLib 4's BlockAndItemGeoLayer, written from the mod's calls.
package software.bernie.geckolib.renderer.layer;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.util.RenderUtils;

/** Renders an item stack at bones that ask for one (getStackForBone). */
public class BlockAndItemGeoLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {

    public BlockAndItemGeoLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    /** The stack to draw at this bone; null or empty draws nothing. */
    @Nullable
    protected ItemStack getStackForBone(GeoBone bone, T animatable) {
        return null;
    }

    protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, T animatable) {
        return ItemDisplayContext.NONE;
    }

    @Override
    public void renderForBone(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
                              MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                              int packedLight, int packedOverlay) {
        ItemStack stack = getStackForBone(bone, animatable);
        // Only item stacks are handled here. GeckoLib can also draw a block state at a bone.
        if (stack == null || stack.m_41619_()) {
            return;
        }
        poseStack.m_85836_();
        RenderUtils.translateAndRotateMatrixForBone(poseStack, bone);
        renderStackForBone(poseStack, bone, stack, animatable, bufferSource, partialTick, packedLight, packedOverlay);
        poseStack.m_85849_();
    }

    /** Hands the stack to the item renderer, as held by the animatable when it is a living entity. */
    protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack, T animatable,
                                      MultiBufferSource bufferSource, float partialTick, int packedLight,
                                      int packedOverlay) {
        // GeckoLib still renders the stack when the animatable is not a living entity.
        if (animatable instanceof LivingEntity living) {
            Minecraft.m_91087_().m_91291_().m_269491_(living, stack, getTransformTypeForStack(bone, stack, animatable),
                    false, poseStack, bufferSource, living.m_9236_(), packedLight, packedOverlay, living.m_19879_());
        }
    }
}
