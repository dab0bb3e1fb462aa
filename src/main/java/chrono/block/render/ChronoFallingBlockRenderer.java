package chrono.block.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.FallingBlockRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws every falling block. Blocks drawn by their block entity (the fragments and the time bomb)
 * get a block entity of their own, loaded with the block-entity data PersistentEntityFallingBlock
 * copied into the falling entity where the entity holds it (the game sends that data to no
 * client, so there it draws with its defaults); model blocks are left to the vanilla renderer.
 */
public class ChronoFallingBlockRenderer extends FallingBlockRenderer {

    /**
     * One block entity per falling entity, so its animation state carries on from frame to frame.
     */
    private final Map<FallingBlockEntity, BlockEntity> blockEntities = new WeakHashMap<>();

    public ChronoFallingBlockRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(FallingBlockEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        BlockState state = entity.m_31980_();
        // Only states drawn by a block entity whose block is an EntityBlock take this path; every
        // other state goes to the vanilla renderer below.
        if (state.m_60799_() == RenderShape.ENTITYBLOCK_ANIMATED && state.m_60734_() instanceof EntityBlock entityBlock) {
            // The weak keys let an entry go once its falling entity is no longer referenced
            // elsewhere.
            BlockEntity blockEntity = blockEntities.computeIfAbsent(entity, e -> {
                // A block may create no block entity. computeIfAbsent then stores nothing, so
                // creation is tried again on the next frame.
                BlockEntity created = entityBlock.m_142194_(e.m_20183_(), state);
                if (created != null) {
                    // Null where the data never arrived, so the block entity keeps its defaults.
                    if (e.f_31944_ != null) {
                        created.m_142466_(e.f_31944_);
                    }
                    created.m_142339_(e.m_9236_());
                }
                return created;
            });
            if (blockEntity != null) {
                poseStack.m_85836_();
                // The entity stands at the centre of the block's bottom face; block entities draw
                // from its corner.
                poseStack.m_85837_(-0.5D, 0.0D, -0.5D);
                Minecraft.m_91087_().m_167982_().m_112272_(blockEntity, poseStack, bufferSource, packedLight, OverlayTexture.f_118083_);
                poseStack.m_85849_();
            }
            // Returns even when no block entity was made, so these states never reach the vanilla
            // renderer.
            return;
        }
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
