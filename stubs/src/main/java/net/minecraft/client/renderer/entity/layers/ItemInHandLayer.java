// Part of the stand-in host: a plain replacement for Minecraft's ItemInHandLayer, written from the mod's calls.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** The layer that draws held items. The mod only targets it with a mixin; nothing is drawn here. */
public class ItemInHandLayer<T extends LivingEntity, M extends EntityModel<T> & ArmedModel> extends RenderLayer<T, M> {
    public ItemInHandLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    /**
     * Minecraft's layer calls m_117184_ here for both hands; this never calls it.
     */
    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // No drawing in the stand-in.
    }

    /** renderArmWithItem */
    protected void m_117184_(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, HumanoidArm arm,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // No drawing in the stand-in.
    }
}
