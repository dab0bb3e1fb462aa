// Part of the stand-in host: a plain replacement for Minecraft's EntityRendererProvider, written from the mod's calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.entity.Entity;

/** Makes the renderer of an entity type from the shared rendering context. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    /** create */
    EntityRenderer<T> m_174009_(Context context);

    /** What renderers are built with. */
    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;
        /**
         * Unread: only the dispatcher has a getter, unlike Minecraft's context.
         */
        private final ItemRenderer itemRenderer;
        private final BlockRenderDispatcher blockRenderDispatcher;
        private final Font font;

        public Context(EntityRenderDispatcher entityRenderDispatcher, ItemRenderer itemRenderer,
                BlockRenderDispatcher blockRenderDispatcher, Font font) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.itemRenderer = itemRenderer;
            this.blockRenderDispatcher = blockRenderDispatcher;
            this.font = font;
        }

        /** getEntityRenderDispatcher */
        public EntityRenderDispatcher m_174022_() {
            return entityRenderDispatcher;
        }
    }
}
