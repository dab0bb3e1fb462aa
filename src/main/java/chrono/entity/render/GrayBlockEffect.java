package chrono.entity.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

/**
 * Client side of the grey dissolve: draws each block that a GrayscaleBlockPacket named, in its
 * original state and grey, until the server has turned it to ash. A block the server removed at
 * once (no delay) fades out over FADE_TICKS instead.
 */
public class GrayBlockEffect {

    /**
     * The fade length for blocks removed at once; 20 ticks is one second at the normal tick rate.
     */
    private static final int FADE_TICKS = 20;
    private static final Direction[] DIRECTIONS = Direction.values();
    /** Full brightness on every corner: the grey comes from the shader, not the vertex colour. */
    private static final float[] BRIGHTNESS = {1.0F, 1.0F, 1.0F, 1.0F};

    private record GrayBlock(BlockState state, long startTick, long endTick, boolean fading) {
    }

    /**
     * Keyed by position, so a second packet for the same block replaces its entry and restarts its
     * timer.
     */
    private static final Map<BlockPos, GrayBlock> BLOCKS = new HashMap<>();
    private static ClientLevel cachedLevel;

    /**
     * @param delayTicks ticks until the server replaces the block, or a negative value when it was
     *                   removed already
     */
    public static void add(BlockPos pos, BlockState state, int delayTicks) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Packets that arrive with no level loaded are dropped.
        if (level == null) {
            return;
        }
        syncLevel(level);
        long now = level.m_46467_();
        // Only a negative delay fades. A zero delay ends now, so the next render pass drops it
        // unseen.
        boolean fading = delayTicks < 0;
        // At tick 1000 with delay 40, the grey copy lasts until 1040. With -1 it fades out until
        // 1020.
        BLOCKS.put(pos.m_7949_(), new GrayBlock(state, now, now + (fading ? FADE_TICKS : delayTicks), fading));
    }

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return;
        }
        syncLevel(level);
        long now = level.m_46467_();
        // Expired entries are pruned before the shader check, so the map still empties while the
        // shader is missing.
        BLOCKS.values().removeIf(block -> now >= block.endTick());
        if (BLOCKS.isEmpty() || !GrayBlockRenderType.isGrayBlockShaderReady()) {
            return;
        }
        Vec3 cameraPos = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
        VertexConsumer consumer = bufferSource.m_6299_(GrayBlockRenderType.grayBlock());
        RandomSource random = RandomSource.m_216327_();
        float partialTick = event.getPartialTick();
        for (Map.Entry<BlockPos, GrayBlock> entry : BLOCKS.entrySet()) {
            BlockPos pos = entry.getKey();
            GrayBlock block = entry.getValue();
            // Five ticks into a fade with partial tick 0.5, alpha is 1 - 5.5/20 = 0.725.
            float alpha = block.fading()
                    ? 1.0F - Math.min(1.0F, (now - block.startTick() + partialTick) / FADE_TICKS)
                    : 1.0F;
            poseStack.m_85836_();
            poseStack.m_85837_(pos.m_123341_() - cameraPos.f_82479_, pos.m_123342_() - cameraPos.f_82480_, pos.m_123343_() - cameraPos.f_82481_);
            // Slightly enlarged around the block centre so the grey copy covers the real block
            // that is still standing during the delay.
            poseStack.m_85837_(0.5D, 0.5D, 0.5D);
            poseStack.m_85841_(1.002F, 1.002F, 1.002F);
            poseStack.m_85837_(-0.5D, -0.5D, -0.5D);
            BakedModel model = minecraft.m_91289_().m_110910_(block.state());
            // One light value, taken at the block position, lights all four corners of every quad.
            int light = LevelRenderer.m_109541_(level, pos);
            int[] lights = {light, light, light, light};
            long seed = block.state().m_60726_(pos);
            for (Direction direction : DIRECTIONS) {
                // Reseeded with the same positional seed before every face, so models with random
                // variants draw the same quads as the real block each frame.
                random.m_188584_(seed);
                renderQuads(poseStack, consumer, model.m_213637_(block.state(), direction, random), alpha, lights);
            }
            random.m_188584_(seed);
            renderQuads(poseStack, consumer, model.m_213637_(block.state(), null, random), alpha, lights);
            poseStack.m_85849_();
        }
        // Flushes the batch within this stage, so the grey copies draw after the translucent
        // blocks.
        bufferSource.m_109911_();
    }

    private static void renderQuads(PoseStack poseStack, VertexConsumer consumer, Iterable<BakedQuad> quads, float alpha, int[] lights) {
        for (BakedQuad quad : quads) {
            consumer.putBulkData(poseStack.m_85850_(), quad, BRIGHTNESS, 1.0F, 1.0F, 1.0F, alpha,
                    lights, OverlayTexture.f_118083_, false);
        }
    }

    /**
     * A different level object means another world: the stored blocks belong to the old one.
     */
    private static void syncLevel(ClientLevel level) {
        if (level != cachedLevel) {
            BLOCKS.clear();
            cachedLevel = level;
        }
    }
}
