// Part of the stand-in host: a plain replacement for Minecraft's BlockEntityRendererProvider, written from the mod's calls.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Makes the renderer of a block entity type from the shared rendering context. */
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    /** create */
    BlockEntityRenderer<T> m_173570_(Context context);

    /** What block entity renderers are built with. */
    class Context {
        /**
         * No getters, unlike Minecraft's context, so renderers built here cannot read these.
         */
        private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
        private final BlockRenderDispatcher blockRenderDispatcher;
        private final ItemRenderer itemRenderer;
        private final EntityRenderDispatcher entityRenderer;
        private final Font font;

        public Context(BlockEntityRenderDispatcher blockEntityRenderDispatcher,
                BlockRenderDispatcher blockRenderDispatcher, ItemRenderer itemRenderer,
                EntityRenderDispatcher entityRenderer, Font font) {
            this.blockEntityRenderDispatcher = blockEntityRenderDispatcher;
            this.blockRenderDispatcher = blockRenderDispatcher;
            this.itemRenderer = itemRenderer;
            this.entityRenderer = entityRenderer;
            this.font = font;
        }
    }
}
