// Part of the stand-in host: a plain replacement for Minecraft's EntityModel, written from the mod's calls.
package net.minecraft.client.model;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;

/** A model posed from an entity each frame. */
public abstract class EntityModel<T extends Entity> extends Model {
    protected EntityModel() {
        super(RenderType::m_110473_);
    }

    /** setupAnim */
    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch);
}
