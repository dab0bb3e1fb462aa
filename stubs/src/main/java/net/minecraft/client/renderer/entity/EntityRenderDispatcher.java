// Part of the stand-in host: a plain replacement for Minecraft's EntityRenderDispatcher, written from the mod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.joml.Quaternionf;

/** Finds the renderer of an entity and runs it at the entity's place relative to the camera. */
public class EntityRenderDispatcher {
    /** camera */
    public Camera f_114358_;
    private final ItemRenderer itemRenderer;
    private final BlockRenderDispatcher blockRenderDispatcher;
    private final Font font;
    private Map<EntityType<?>, EntityRenderer<?>> renderers;

    public EntityRenderDispatcher(Camera camera, ItemRenderer itemRenderer, BlockRenderDispatcher blockRenderDispatcher,
            Font font) {
        this.f_114358_ = camera;
        this.itemRenderer = itemRenderer;
        this.blockRenderDispatcher = blockRenderDispatcher;
        this.font = font;
    }

    /** cameraOrientation: the camera's current rotation. */
    public Quaternionf m_253208_() {
        return f_114358_.m_253121_();
    }

    /**
     * getRenderer: renderers are built from the registered providers the first time one is
     * asked for, as a resource reload does in the game. Null for a type with no renderer.
     */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        // Built once; later registrations are ignored.
        if (renderers == null) {
            renderers = EntityRenderers.m_174049_(
                    new EntityRendererProvider.Context(this, itemRenderer, blockRenderDispatcher, font));
        }
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /** render: draws the entity with its renderer, offset by (x, y, z) from the camera. */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float rotationYaw,
            float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) {
            return;
        }
        // Only translates and draws; Minecraft also adds the renderer's offset and may draw fire
        // and shadow.
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        renderer.m_7392_(entity, rotationYaw, partialTick, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }
}
