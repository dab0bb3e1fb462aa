// Part of the stand-in host: a plain replacement for Minecraft's BlockEntityRenderDispatcher, written from the mod's calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jetbrains.annotations.Nullable;

/** Finds the renderer of a block entity and runs it. */
public class BlockEntityRenderDispatcher {
    private final BlockRenderDispatcher blockRenderDispatcher;
    private final ItemRenderer itemRenderer;
    private final EntityRenderDispatcher entityRenderer;
    private final Font font;
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers;

    public BlockEntityRenderDispatcher(BlockRenderDispatcher blockRenderDispatcher, ItemRenderer itemRenderer,
            EntityRenderDispatcher entityRenderer, Font font) {
        this.blockRenderDispatcher = blockRenderDispatcher;
        this.itemRenderer = itemRenderer;
        this.entityRenderer = entityRenderer;
        this.font = font;
    }

    /**
     * getRenderer: renderers are built from the registered providers the first time one is
     * asked for, as a resource reload does in the game. Null for a type with no renderer.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> m_112265_(E blockEntity) {
        // Built once; later registrations are ignored, while Minecraft rebuilds renderers on every
        // resource reload.
        if (renderers == null) {
            renderers = BlockEntityRenderers.m_173598_(new BlockEntityRendererProvider.Context(this,
                    blockRenderDispatcher, itemRenderer, entityRenderer, font));
        }
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.m_58903_());
    }

    /** renderItem: draws the block entity at the current pose with the given light and overlay. */
    public <E extends BlockEntity> boolean m_112272_(E blockEntity, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, int packedOverlay) {
        BlockEntityRenderer<E> renderer = m_112265_(blockEntity);
        if (renderer == null) {
            return true;
        }
        renderer.m_6922_(blockEntity, 0.0F, poseStack, buffer, packedLight, packedOverlay);
        return false;
    }
}
