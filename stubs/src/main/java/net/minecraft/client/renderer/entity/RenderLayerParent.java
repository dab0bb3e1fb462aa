// Part of the stand-in host: a plain replacement for Minecraft's RenderLayerParent, written from the mod's calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** A renderer that layers draw on top of: it gives them its model and the entity's texture. */
public interface RenderLayerParent<T extends Entity, M extends EntityModel<T>> {
    /** getModel */
    M m_7200_();

    /** getTextureLocation */
    ResourceLocation m_5478_(T entity);
}
