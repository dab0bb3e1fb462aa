// Part of the stand-in host: a plain replacement for Minecraft's EntityRenderer, written from the mod's calls.
package net.minecraft.client.renderer.entity;


import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Draws one kind of entity. The base draws nothing of its own (name tags are not drawn here).
 */
public abstract class EntityRenderer<T extends Entity> {
    /** entityRenderDispatcher */
    protected final EntityRenderDispatcher f_114476_;
    /** shadowRadius */
    protected float f_114477_;
    /** shadowStrength */
    protected float f_114478_ = 1.0F;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.f_114476_ = context.m_174022_();
    }

    /** render */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight) {
        // The base renderer has nothing of its own to draw.
    }

    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);
}
