/*
 * Draws a client-side ground fracture. When spawn is called, each exposed surface block within a
 * crater radius becomes a timed copy that sinks, tilts and drifts outward, holds, then eases back.
 * For effect types that hide real blocks, the actual block is also swapped for air on the client
 * and put back later. spawn fills three static tables: visuals, a per-block spawn cache and
 * hidden-block schedules. render, driven by the level render event, prunes and advances these
 * tables and draws each visual with the block's own baked model. syncLevel runs first in both
 * entry points, so state from another level or a rewound clock is dropped before use.
 */
package chrono.entity.render;

import chrono.network.packet.ExoSkullCollapsePacket;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Quaternionf;

public final class ExoSkullGroundFractureRenderer {
    private static final Direction[] DIRECTIONS = Direction.values();
    /**
     * Squared, so it compares directly with distanceToSqr; 56 blocks gives 3136.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 56.0D * 56.0D;
    /**
     * Hard cap on sampled horizontal distance, applied alongside the per-effect crater radius.
     */
    private static final double MAX_FRACTURE_RADIUS = 5.5D;
    /**
     * A block that already spawned a visual within this many ticks is skipped, so spawns in the
     * same or the next two ticks do not stack visuals on it.
     */
    private static final long DUPLICATE_SPAWN_TICKS = 2L;
    /**
     * Spawn cache entries older than this are dropped; the cache only needs to outlive the
     * duplicate window.
     */
    private static final long SPAWN_CACHE_TTL = 12L;
    /**
     * Phase lengths: the block eases down over SINK_IN_TICKS, stays down for SINK_HOLD_TICKS plus
     * any per-effect bonus, then eases back over SINK_RECOVER_TICKS.
     */
    private static final int SINK_IN_TICKS = 7;
    private static final int SINK_HOLD_TICKS = 60;
    private static final int SINK_RECOVER_TICKS = 18;
    /**
     * Hidden real blocks come back this many ticks before their visual ends, so the real block is
     * in place while the copy is nearly settled.
     */
    private static final int EARLY_RESTORE_TICKS = 3;
    /**
     * Fallback: a hidden block still present this long after its restore tick is put back by
     * pruneExpired.
     */
    private static final long FORCE_RESTORE_GRACE_TICKS = 10L;
    /**
     * Second fallback, counted from the first hide tick; merges that push restoreTick later do not
     * move it.
     */
    private static final long MAX_HIDDEN_LIFETIME_TICKS = 100L;
    /**
     * Below this sink amount the moving copy is not drawn; a still cover block may be drawn
     * instead.
     */
    private static final float FINAL_RENDER_CUTOFF = 0.035F;
    /**
     * Visuals in spawn order; pruneExpired removes them once they are past their end tick.
     */
    private static final List<FractureVisual> ACTIVE_VISUALS = new ArrayList<>();
    /**
     * Keyed by packed block position, holding the game time of the last visual spawned there.
     */
    private static final Map<Long, Long> LAST_SPAWN_TICKS = new HashMap<>();
    /**
     * One schedule per packed block position; repeated spawns merge into the existing entry.
     */
    private static final Map<Long, HiddenBlock> HIDDEN_BLOCKS = new HashMap<>();
    /**
     * Identity hash of the level the tables belong to; the MIN_VALUE start forces a reset on the
     * first sync.
     */
    private static int cachedLevelIdentity = Integer.MIN_VALUE;
    /**
     * Last game time seen by syncLevel, used to detect the clock running backwards.
     */
    private static long lastObservedTick = Long.MIN_VALUE;

    private ExoSkullGroundFractureRenderer() {
    }

    /**
     * Builds one FractureVisual per surface block in a square of half-width ceil(craterRadius)
     * around centerPos, keeping cells whose horizontal centre distance is within the radius.
     * Example with radius 1.85: ceil gives 2, a 5x5 grid; the diagonal cell (1,1) at 1.414 is
     * kept, and (2,0) at 2.0 is skipped.
     */
    public static void spawn(ClientLevel level, BlockPos centerPos, Vec3 chargeDirection, ExoSkullCollapsePacket.CollapseEffectType effectType) {
        if (level == null) {
            return;
        }
        // Runs before the tables are touched, so entries from another level are cleared first.
        syncLevel(level);
        pruneSpawnCache(level.m_46467_());
        // Horizontal part of the charge direction, reversed; it becomes the radial axis of the
        // centre block, whose own offset is zero.
        Vec3 forward = new Vec3(-chargeDirection.f_82479_, 0.0D, -chargeDirection.f_82481_);
        // A vertical or zero charge direction leaves nothing to normalise, so a fixed horizontal
        // direction is used.
        if (forward.m_82556_() < 1.0E-4D) {
            forward = new Vec3(0.0D, 0.0D, -1.0D);
        } else {
            forward = forward.m_82541_();
        }
        Vec3 center = Vec3.m_82512_(centerPos);
        // Defaults match CHARGE_LIGHT, and any type not listed in the switch keeps them.
        double craterRadius = 1.85D;
        double startDelayScale = 5.0D;
        double baseLift = 0.095D;
        double baseSinkDepth = 0.025D;
        double sinkDepthScale = 0.30D;
        double outwardDriftBase = 0.012D;
        double outwardDriftScale = 0.055D;
        double tangentDriftScale = 0.016D;
        double pitchScale = 13.0D;
        double rollScale = 7.0D;
        double yawScale = 2.5D;
        int lifetimeBonus = 0;
        switch (effectType) {
            case CHARGE_HEAVY -> {
                craterRadius = 2.35D;
                startDelayScale = 6.0D;
                baseLift = 0.105D;
                baseSinkDepth = 0.035D;
                sinkDepthScale = 0.42D;
                outwardDriftBase = 0.018D;
                outwardDriftScale = 0.080D;
                tangentDriftScale = 0.022D;
                pitchScale = 18.0D;
                rollScale = 10.0D;
                yawScale = 4.0D;
                lifetimeBonus = 0;
            }
            // IMPACT_CRATER, VISUAL_OVERLAY and CHRONOSAPIEN_SLAM share one parameter set; the
            // negative baseLift places blocks slightly below their cell instead of raised.
            case IMPACT_CRATER -> {
                craterRadius = 4.65D;
                startDelayScale = 9.0D;
                baseLift = -0.038D;
                baseSinkDepth = 0.055D;
                sinkDepthScale = 0.58D;
                outwardDriftBase = 0.010D;
                outwardDriftScale = 0.040D;
                tangentDriftScale = 0.012D;
                pitchScale = 12.0D;
                rollScale = 6.0D;
                yawScale = 2.0D;
                lifetimeBonus = 10;
            }
            case CHARGE_LIGHT -> {
                craterRadius = 1.85D;
                startDelayScale = 5.0D;
                baseLift = 0.095D;
                baseSinkDepth = 0.025D;
                sinkDepthScale = 0.30D;
                outwardDriftBase = 0.012D;
                outwardDriftScale = 0.055D;
                tangentDriftScale = 0.016D;
                pitchScale = 13.0D;
                rollScale = 7.0D;
                yawScale = 2.5D;
                lifetimeBonus = 0;
            }
            case VISUAL_OVERLAY, CHRONOSAPIEN_SLAM -> {
                craterRadius = 4.65D;
                startDelayScale = 9.0D;
                baseLift = -0.038D;
                baseSinkDepth = 0.055D;
                sinkDepthScale = 0.58D;
                outwardDriftBase = 0.010D;
                outwardDriftScale = 0.040D;
                tangentDriftScale = 0.012D;
                pitchScale = 12.0D;
                rollScale = 6.0D;
                yawScale = 2.0D;
                lifetimeBonus = 10;
            }
            // Same as the crater set but with half the radius.
            case MELEE_GROUND_SLAM, TIME_BEAST_SLAM -> {
                craterRadius = 2.325D;
                startDelayScale = 9.0D;
                baseLift = -0.038D;
                baseSinkDepth = 0.055D;
                sinkDepthScale = 0.58D;
                outwardDriftBase = 0.010D;
                outwardDriftScale = 0.040D;
                tangentDriftScale = 0.012D;
                pitchScale = 12.0D;
                rollScale = 6.0D;
                yawScale = 2.0D;
                lifetimeBonus = 10;
            }
            default -> {
            }
        }
        int blockRadius = Mth.m_14165_(craterRadius);
        long gameTime = level.m_46467_();
        for (int dx = -blockRadius; dx <= blockRadius; dx++) {
            for (int dz = -blockRadius; dz <= blockRadius; dz++) {
                BlockPos sampledPos = centerPos.m_7918_(dx, 0, dz);
                Vec3 sampledCenter = Vec3.m_82512_(sampledPos);
                // Horizontal distance only, so the sampled height has no effect on inclusion.
                double radialDistance = sampledCenter.m_82546_(center).m_165924_();
                if (radialDistance > craterRadius || radialDistance > MAX_FRACTURE_RADIUS) {
                    continue;
                }
                // craterFactor is 1 at the centre and falls linearly to 0 at the radius; 1.414 of
                // 1.85 gives about 0.236. spreadFactor is its complement.
                double craterFactor = 1.0D - Mth.m_14008_(radialDistance / craterRadius, 0.0D, 1.0D);
                double spreadFactor = 1.0D - craterFactor;
                // IMPACT_CRATER and CHRONOSAPIEN_SLAM keep more depth away from the centre: at
                // craterFactor 0.5 they give 0.25 * 0.86 = 0.215, against 0.125 for the plain
                // cube.
                double depthFactor = effectType == ExoSkullCollapsePacket.CollapseEffectType.IMPACT_CRATER || effectType == ExoSkullCollapsePacket.CollapseEffectType.CHRONOSAPIEN_SLAM
                        ? craterFactor * craterFactor * (0.72D + craterFactor * 0.28D)
                        : craterFactor * craterFactor * craterFactor;
                // The copy uses the block actually found in the column, which may be one above or
                // up to three below the sampled cell.
                BlockPos blockPos = findRenderableSurfacePos(level, sampledPos);
                if (blockPos == null) {
                    continue;
                }
                BlockState state = level.m_8055_(blockPos);
                long blockKey = blockPos.m_121878_();
                // Duplicate guard keyed on the found block, not the sampled cell.
                Long lastSpawnTick = LAST_SPAWN_TICKS.get(blockKey);
                if (lastSpawnTick != null && gameTime - lastSpawnTick <= DUPLICATE_SPAWN_TICKS) {
                    continue;
                }
                // Recorded here so another spawn within the next two ticks skips this block.
                LAST_SPAWN_TICKS.put(blockKey, gameTime);
                Vec3 blockCenter = Vec3.m_82512_(blockPos);
                Vec3 radialOffset = new Vec3(blockCenter.f_82479_ - center.f_82479_, 0.0D, blockCenter.f_82481_ - center.f_82481_);
                // The radial axis points from the centre outward, and the centre block falls back
                // to forward; the tangent is that axis turned 90 degrees in the horizontal plane.
                Vec3 radialAxis = radialOffset.m_82556_() < 1.0E-4D ? forward : radialOffset.m_82541_();
                Vec3 tangentAxis = new Vec3(-radialAxis.f_82481_, 0.0D, radialAxis.f_82479_);
                double rimFactor = 1.0D - craterFactor;
                // Drift is mostly outward and stronger toward the rim, plus a random sideways
                // jitter of at most half of tangentDriftScale either way.
                Vec3 sinkDrift = radialAxis.m_82490_(outwardDriftBase + spreadFactor * outwardDriftScale)
                        .m_82549_(tangentAxis.m_82490_((level.f_46441_.m_188500_() - 0.5D) * tangentDriftScale));
                // CHARGE_LIGHT centre example: 0.025 + 1 * 0.30 = 0.325 blocks down at full sink;
                // at the rim only the 0.025 base remains.
                float sinkDepth = (float) (baseSinkDepth + depthFactor * sinkDepthScale);
                // Pitch grows toward the rim, with random jitter of ±1.25 degrees for
                // IMPACT_CRATER and ±2 otherwise; roll is mostly random with a small rim bias, and
                // yaw is purely random.
                float pitchDeg = (float) (rimFactor * pitchScale + (level.f_46441_.m_188500_() - 0.5D) * (effectType == ExoSkullCollapsePacket.CollapseEffectType.IMPACT_CRATER ? 2.5D : 4.0D));
                float rollDeg = (float) ((level.f_46441_.m_188500_() - 0.5D) * rollScale + rimFactor * (effectType == ExoSkullCollapsePacket.CollapseEffectType.IMPACT_CRATER ? 3.5D : 4.5D));
                float yawDeg = (float) ((level.f_46441_.m_188500_() - 0.5D) * yawScale);
                // Outer blocks start later, which makes a ripple: spreadFactor 0.5 with scale 9
                // gives round(4.5) = 5 ticks of delay.
                long visualStartTick = gameTime + Math.round(spreadFactor * startDelayScale);
                // IMPACT_CRATER counts recovery from the spawn tick, so every block of that spawn
                // begins rising together. Other types count from each block's own start, so outer
                // blocks rise later. CHARGE_LIGHT centre: start +0, recover +67, end +85.
                long recoverStartTick = effectType == ExoSkullCollapsePacket.CollapseEffectType.IMPACT_CRATER
                        ? gameTime + SINK_IN_TICKS + SINK_HOLD_TICKS + lifetimeBonus
                        : visualStartTick + SINK_IN_TICKS + SINK_HOLD_TICKS + lifetimeBonus;
                long visualEndTick = recoverStartTick + SINK_RECOVER_TICKS;
                // radialAxis is stored as forwardAxis and tangentAxis as sideAxis; render pitches
                // about the side axis and rolls about the forward axis.
                ACTIVE_VISUALS.add(new FractureVisual(
                        blockPos.m_7949_(),
                        state,
                        visualStartTick,
                        recoverStartTick,
                        visualEndTick,
                        sinkDrift,
                        sinkDepth,
                        pitchDeg,
                        rollDeg,
                        yawDeg,
                        baseLift,
                        radialAxis,
                        tangentAxis,
                        effectType.hideRealBlocks()
                ));
                // Only effect types whose hideRealBlocks is true swap the real block for air
                // during the visual.
                if (effectType.hideRealBlocks()) {
                    long earlyRestoreTick;
                    // CHRONOSAPIEN_SLAM brings the real block back 4 ticks after its visual
                    // starts; other types bring it back 3 ticks before the visual ends, but never
                    // before it starts.
                    if (effectType == ExoSkullCollapsePacket.CollapseEffectType.CHRONOSAPIEN_SLAM) {
                        earlyRestoreTick = visualStartTick + 4;
                    } else {
                        earlyRestoreTick = Math.max(visualStartTick, visualEndTick - EARLY_RESTORE_TICKS);
                    }
                    scheduleOriginalBlockHide(blockPos, state, visualStartTick, earlyRestoreTick);
                }
            }
        }
    }

    /**
     * Acts only at the AFTER_BLOCK_ENTITIES stage. Each such frame advances the hidden-block
     * schedule and draws every live visual within 56 blocks of the camera. Sink amount is an
     * ease-out over the first 7 ticks, times one minus a smoothstep recovery over 18 ticks from
     * recoverStartTick.
     */
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // Nothing advances while the game is paused, so hidden blocks stay hidden until play
        // resumes.
        if (level == null || minecraft.m_91104_()) {
            return;
        }
        syncLevel(level);
        // Pruning also hides and restores real blocks, so it runs before the empty check and even
        // when nothing would be drawn.
        pruneExpired(level, level.m_46467_());
        if (ACTIVE_VISUALS.isEmpty()) {
            return;
        }
        Camera camera = event.getCamera();
        if (camera == null || camera.m_90592_() == null) {
            return;
        }
        Vec3 cameraPos = camera.m_90583_();
        PoseStack poseStack = event.getPoseStack();
        BlockRenderDispatcher blockRenderer = minecraft.m_91289_();
        MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
        float partialTick = event.getPartialTick();
        boolean renderedAny = false;
        for (FractureVisual visual : ACTIVE_VISUALS) {
            if (Vec3.m_82512_(visual.blockPos).m_82557_(cameraPos) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }
            long gameTime = level.m_46467_();
            // The partial tick smooths motion between game ticks; a negative age means the block's
            // delayed start has not come yet.
            float age = (float) (gameTime - visual.startTick) + partialTick;
            if (age < 0.0F || gameTime + partialTick >= visual.endTick) {
                continue;
            }
            float sinkInProgress = Mth.m_14036_(age / (float) SINK_IN_TICKS, 0.0F, 1.0F);
            // Ease-out: age 3.5 gives progress 0.5 and settle sin(pi/4), about 0.707.
            float settle = Mth.m_14031_(sinkInProgress * ((float) Math.PI / 2.0F));
            float recoverAge = (float) (gameTime - visual.recoverStartTick) + partialTick;
            float recoverProgress = recoverAge <= 0.0F ? 0.0F : Mth.m_14036_(recoverAge / (float) SINK_RECOVER_TICKS, 0.0F, 1.0F);
            // Smoothstep: progress 0.5 gives 0.5, and both ends have zero slope, so the rise
            // starts and stops gently.
            float recover = recoverProgress * recoverProgress * (3.0F - 2.0F * recoverProgress);
            float sinkAmount = settle * (1.0F - recover);
            // Near the start and end the offset is tiny, so the moving copy is not drawn; if the
            // real block is currently air, a still cover block fills the hole.
            if (sinkAmount <= FINAL_RENDER_CUTOFF) {
                if (shouldRenderStaticCover(level, visual)) {
                    renderStaticCoverBlock(level, blockRenderer, bufferSource, poseStack, cameraPos, visual);
                    renderedAny = true;
                }
                continue;
            }
            // Some drift always remains: 6% at zero sink, reaching the full sinkDrift at
            // sinkAmount 1.
            Vec3 drift = visual.sinkDrift.m_82490_(0.06D + sinkAmount * 0.94D);
            // Height is the per-effect lift, minus depth scaled by sink, plus up to 0.02 during
            // recovery.
            double verticalOffset = visual.baseLift - visual.sinkDepth * sinkAmount + (0.02D * recover);
            // Tilts scale with the sink and are damped further while recovering; yaw keeps 30%
            // even at zero sink.
            float pitch = visual.pitchDeg * sinkAmount * (1.0F - recover * 0.35F);
            float roll = visual.rollDeg * sinkAmount * (1.0F - recover * 0.30F);
            float yaw = visual.yawDeg * (0.30F + sinkAmount * 0.70F);
            poseStack.m_85836_();
            // The pose stack is camera-relative, so the block is placed by subtracting the camera
            // position. Pivoting on the block centre makes the rotations and scaling act about it.
            poseStack.m_85837_(visual.blockPos.m_123341_() - cameraPos.f_82479_, visual.blockPos.m_123342_() - cameraPos.f_82480_, visual.blockPos.m_123343_() - cameraPos.f_82481_);
            poseStack.m_85837_(0.5D, 0.5D, 0.5D);
            poseStack.m_85837_(drift.f_82479_, verticalOffset, drift.f_82481_);
            poseStack.m_252781_(new Quaternionf().rotateAxis((float) Math.toRadians(pitch), (float) visual.sideAxis.f_82479_, (float) visual.sideAxis.f_82480_, (float) visual.sideAxis.f_82481_));
            poseStack.m_252781_(new Quaternionf().rotateAxis((float) Math.toRadians(roll), (float) visual.forwardAxis.f_82479_, (float) visual.forwardAxis.f_82480_, (float) visual.forwardAxis.f_82481_));
            poseStack.m_252781_(new Quaternionf().rotateY((float) Math.toRadians(yaw)));
            // Shrinks the copy by 0.1% so its faces sit just inside those of neighbouring blocks
            // instead of lying exactly on them.
            poseStack.m_85841_(0.999F, 0.999F, 0.999F);
            poseStack.m_85837_(-0.5D, -0.5D, -0.5D);
            renderWorldBlock(level, blockRenderer, bufferSource, poseStack, visual);
            poseStack.m_85849_();
            renderedAny = true;
        }
        // Flushes the buffered quads; skipped when nothing was queued this frame.
        if (renderedAny) {
            bufferSource.m_109911_();
        }
    }

    /**
     * A block qualifies if it is drawn from a baked model, has no block entity, is not air, and
     * has air or a replaceable block above it, so only exposed surface blocks crack.
     */
    private static boolean isRenderableFractureBlock(ClientLevel level, BlockPos pos, BlockState state) {
        if (state.m_60795_() || state.m_60799_() != RenderShape.MODEL || state.m_155947_()) {
            return false;
        }
        BlockState aboveState = level.m_8055_(pos.m_7494_());
        return aboveState.m_60795_() || aboveState.m_247087_();
    }

    /**
     * Scans the column from one above the sampled cell down to three below and returns the highest
     * qualifying block. Returns null if none qualifies, which makes spawn skip the cell.
     */
    private static BlockPos findRenderableSurfacePos(ClientLevel level, BlockPos sampleOrigin) {
        for (int dy = 1; dy >= -3; dy--) {
            BlockPos candidate = sampleOrigin.m_7918_(0, dy, 0);
            BlockState candidateState = level.m_8055_(candidate);
            if (isRenderableFractureBlock(level, candidate, candidateState)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Draws the stored state's model with the current pose: the quads of each face first, then the
     * unculled quads. The random source is reseeded with the same position-derived seed before
     * every getQuads call, so each call picks from the same random sequence.
     */
    private static void renderWorldBlock(ClientLevel level, BlockRenderDispatcher blockRenderer, MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, FractureVisual visual) {
        // The render type comes from the stored state, so cutout or translucent blocks use their
        // matching buffer.
        VertexConsumer consumer = bufferSource.m_6299_(ItemBlockRenderTypes.m_109282_(visual.state));
        BakedModel model = blockRenderer.m_110910_(visual.state);
        RandomSource random = RandomSource.m_216327_();
        long seed = visual.state.m_60726_(visual.blockPos);
        // Light is sampled once per block and shared by all of its quads.
        int packedLight = resolvePackedLight(level, visual.blockPos);
        for (Direction direction : DIRECTIONS) {
            random.m_188584_(seed);
            renderQuadList(level, poseStack, consumer, model.m_213637_(visual.state, direction, random), visual, packedLight);
        }
        random.m_188584_(seed);
        renderQuadList(level, poseStack, consumer, model.m_213637_(visual.state, null, random), visual, packedLight);
    }

    /**
     * Emits each quad with its face tint, directional shade and one light value for all four
     * vertices; untinted quads use white, so their colour comes only from the texture.
     */
    private static void renderQuadList(ClientLevel level, PoseStack poseStack, VertexConsumer consumer, List<BakedQuad> quads, FractureVisual visual, int packedLight) {
        Minecraft minecraft = Minecraft.m_91087_();
        for (BakedQuad quad : quads) {
            int tintColor = quad.m_111304_() ? minecraft.m_91298_().m_92577_(visual.state, level, visual.blockPos, quad.m_111305_()) : 0xFFFFFF;
            // Unpacks 0xRRGGBB; for example, 0x80FF00 gives red 128/255 ≈ 0.502, green 1 and blue
            // 0.
            float red = ((tintColor >> 16) & 0xFF) / 255.0F;
            float green = ((tintColor >> 8) & 0xFF) / 255.0F;
            float blue = (tintColor & 0xFF) / 255.0F;
            float shade = level.m_7717_(quad.m_111306_(), quad.m_111307_());
            consumer.putBulkData(poseStack.m_85850_(), quad, new float[]{shade, shade, shade, shade}, red, green, blue, 1.0F, new int[]{packedLight, packedLight, packedLight, packedLight}, OverlayTexture.f_118083_, true);
        }
    }

    /**
     * Reads light from the cell above, which the surface check requires to be air or replaceable,
     * so it is an open cell.
     */
    private static int resolvePackedLight(ClientLevel level, BlockPos blockPos) {
        return LevelRenderer.m_109541_(level, blockPos.m_7494_());
    }

    /**
     * True only while the real block is air, as after updateHiddenBlocks has hidden it or anything
     * else has removed it.
     */
    private static boolean shouldRenderStaticCover(ClientLevel level, FractureVisual visual) {
        return level.m_8055_(visual.blockPos).m_60795_();
    }

    /**
     * Draws the block still at its own cell, raised by 18% of baseLift and shrunk to 99.75%, to
     * fill the gap left by a hidden block while the moving copy is too close to rest to be drawn.
     */
    private static void renderStaticCoverBlock(ClientLevel level, BlockRenderDispatcher blockRenderer, MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Vec3 cameraPos, FractureVisual visual) {
        poseStack.m_85836_();
        poseStack.m_85837_(visual.blockPos.m_123341_() - cameraPos.f_82479_, visual.blockPos.m_123342_() - cameraPos.f_82480_, visual.blockPos.m_123343_() - cameraPos.f_82481_);
        poseStack.m_85837_(0.5D, 0.5D, 0.5D);
        poseStack.m_85837_(0.0D, visual.baseLift * 0.18D, 0.0D);
        poseStack.m_85841_(0.9975F, 0.9975F, 0.9975F);
        poseStack.m_85837_(-0.5D, -0.5D, -0.5D);
        renderWorldBlock(level, blockRenderer, bufferSource, poseStack, visual);
        poseStack.m_85849_();
    }

    /**
     * Writes the state captured at spawn time with update flags 3, replacing whatever the client
     * now has at that position.
     */
    private static void restoreOriginalBlock(ClientLevel level, BlockPos pos, BlockState originalState) {
        level.m_7731_(pos, originalState, 3);
    }

    /**
     * Merges with an existing schedule by keeping the earliest hide tick and the latest restore
     * tick, so overlapping effects keep the block hidden across both. The original state and
     * createdTick stay those of the first schedule.
     */
    private static void scheduleOriginalBlockHide(BlockPos pos, BlockState originalState, long hideTick, long restoreTick) {
        long key = pos.m_121878_();
        HiddenBlock hidden = HIDDEN_BLOCKS.get(key);
        if (hidden == null) {
            HIDDEN_BLOCKS.put(key, new HiddenBlock(pos.m_7949_(), originalState, hideTick, restoreTick));
            return;
        }
        hidden.hideTick = Math.min(hidden.hideTick, hideTick);
        hidden.restoreTick = Math.max(hidden.restoreTick, restoreTick);
    }

    /**
     * Before hideTick nothing happens; from hideTick the block is set to air once; from
     * restoreTick the original is written back and the entry removed. Both steps can happen in one
     * call when a frame lands past both ticks.
     */
    private static void updateHiddenBlocks(ClientLevel level, long currentGameTime) {
        Iterator<Map.Entry<Long, HiddenBlock>> iterator = HIDDEN_BLOCKS.entrySet().iterator();
        while (iterator.hasNext()) {
            HiddenBlock hidden = iterator.next().getValue();
            if (currentGameTime < hidden.hideTick) {
                continue;
            }
            if (!hidden.hidden) {
                BlockState currentState = level.m_8055_(hidden.blockPos);
                // Skips the write when the block is already air, but still marks the entry hidden.
                if (!currentState.m_60795_()) {
                    level.m_7731_(hidden.blockPos, Blocks.f_50016_.m_49966_(), 3);
                }
                hidden.hidden = true;
            }
            if (currentGameTime < hidden.restoreTick) {
                continue;
            }
            restoreOriginalBlock(level, hidden.blockPos, hidden.originalState);
            iterator.remove();
        }
    }

    /**
     * A different level object, or game time going backwards, means the stored state belongs to
     * another world. When time went backwards in the same level, each hidden block is put back
     * before clearing; a new level gets none of them, because the old world's blocks would turn
     * into ghost blocks at the same coordinates there. Failures are swallowed so one bad restore
     * cannot stop the reset. lastObservedTick is updated on every call so the backwards check
     * compares against the latest tick seen.
     */
    private static void syncLevel(ClientLevel level) {
        int levelIdentity = System.identityHashCode(level);
        long gameTime = level.m_46467_();
        if (levelIdentity != cachedLevelIdentity || gameTime < lastObservedTick) {
            if (levelIdentity == cachedLevelIdentity) {
                for (HiddenBlock hidden : HIDDEN_BLOCKS.values()) {
                    try {
                        restoreOriginalBlock(level, hidden.blockPos, hidden.originalState);
                    } catch (Exception ignored) {
                    }
                }
            }
            ACTIVE_VISUALS.clear();
            LAST_SPAWN_TICKS.clear();
            HIDDEN_BLOCKS.clear();
            cachedLevelIdentity = levelIdentity;
        }
        lastObservedTick = gameTime;
    }

    /**
     * Runs in order: expired visuals, the normal hide and restore pass, forced restores, then the
     * spawn cache. A block first hidden at tick 1000 is forced back after tick 1100, even if
     * merges pushed restoreTick to 1105. Visuals linger one tick past endTick, though render
     * already skips them from endTick on.
     */
    private static void pruneExpired(ClientLevel level, long currentGameTime) {
        Iterator<FractureVisual> iterator = ACTIVE_VISUALS.iterator();
        while (iterator.hasNext()) {
            FractureVisual visual = iterator.next();
            if (currentGameTime > visual.endTick + 1L) {
                iterator.remove();
            }
        }
        updateHiddenBlocks(level, currentGameTime);
        Iterator<Map.Entry<Long, HiddenBlock>> hbIterator = HIDDEN_BLOCKS.entrySet().iterator();
        while (hbIterator.hasNext()) {
            HiddenBlock hidden = hbIterator.next().getValue();
            boolean exceededGrace = currentGameTime > hidden.restoreTick + FORCE_RESTORE_GRACE_TICKS;
            boolean exceededMaxLifetime = currentGameTime > hidden.createdTick + MAX_HIDDEN_LIFETIME_TICKS;
            if (exceededGrace || exceededMaxLifetime) {
                restoreOriginalBlock(level, hidden.blockPos, hidden.originalState);
                hbIterator.remove();
            }
        }
        pruneSpawnCache(currentGameTime);
    }

    /**
     * Drops entries more than 12 ticks old; an entry from tick 100 is removed once time passes
     * 112.
     */
    private static void pruneSpawnCache(long currentGameTime) {
        Iterator<Map.Entry<Long, Long>> iterator = LAST_SPAWN_TICKS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, Long> entry = iterator.next();
            if (currentGameTime - entry.getValue() > SPAWN_CACHE_TTL) {
                iterator.remove();
            }
        }
    }

    /**
     * Immutable per-block animation snapshot, built in spawn and read by render each frame.
     */
    private static final class FractureVisual {
        private final BlockPos blockPos;
        /**
         * The state captured at spawn; it is what gets drawn even after the real block changes.
         */
        private final BlockState state;
        private final long startTick;
        private final long recoverStartTick;
        private final long endTick;
        private final Vec3 sinkDrift;
        private final float sinkDepth;
        private final float pitchDeg;
        private final float rollDeg;
        private final float yawDeg;
        private final double baseLift;
        /**
         * Radial direction from the effect centre, about which render rolls; sideAxis is the
         * horizontal tangent, used for pitch.
         */
        private final Vec3 forwardAxis;
        private final Vec3 sideAxis;
        private final boolean hideRealBlocks;

        private FractureVisual(
                BlockPos blockPos,
                BlockState state,
                long startTick,
                long recoverStartTick,
                long endTick,
                Vec3 sinkDrift,
                float sinkDepth,
                float pitchDeg,
                float rollDeg,
                float yawDeg,
                double baseLift,
                Vec3 forwardAxis,
                Vec3 sideAxis,
                boolean hideRealBlocks
        ) {
            this.blockPos = blockPos;
            this.state = state;
            this.startTick = startTick;
            this.recoverStartTick = recoverStartTick;
            this.endTick = endTick;
            this.sinkDrift = sinkDrift;
            this.sinkDepth = sinkDepth;
            this.pitchDeg = pitchDeg;
            this.rollDeg = rollDeg;
            this.yawDeg = yawDeg;
            this.baseLift = baseLift;
            this.forwardAxis = forwardAxis;
            this.sideAxis = sideAxis;
            this.hideRealBlocks = hideRealBlocks;
        }
    }

    /**
     * Mutable hide schedule for one position; hideTick and restoreTick widen as spawns merge.
     */
    private static final class HiddenBlock {
        private final BlockPos blockPos;
        private final BlockState originalState;
        private long hideTick;
        private long restoreTick;
        /**
         * Set once the block has been swapped for air, so the swap is not repeated every frame.
         */
        private boolean hidden;
        /**
         * Fixed at the first hideTick; the lifetime cap in pruneExpired counts from here.
         */
        private final long createdTick;

        private HiddenBlock(BlockPos blockPos, BlockState originalState, long hideTick, long restoreTick) {
            this.blockPos = blockPos;
            this.originalState = originalState;
            this.hideTick = hideTick;
            this.restoreTick = restoreTick;
            this.hidden = false;
            this.createdTick = hideTick;
        }
    }
}
