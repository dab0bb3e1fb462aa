// Part of the stand-in host: a plain replacement for Minecraft's LivingEntityRenderer, written from the mod's calls.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/** A renderer of living entities: a model, its layers and the render type choice the mod's mixin targets. */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    /** model */
    protected M f_115290_;
    /** layers */
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    @Override
    public M m_7200_() {
        return f_115290_;
    }

    /** getRenderType: the model's type for a visible or translucent body, none otherwise. */
    @Nullable
    protected RenderType m_7225_(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        ResourceLocation texture = m_5478_(entity);
        // Minecraft returns a translucent type when translucent and an outline when glowing; not
        // here.
        if (translucent || bodyVisible) {
            return f_115290_.m_103119_(texture);
        }
        return null;
    }
}
