/*
 * Draws expanding translucent sphere-and-ring pulses in the world after particles, for two
 * sources. Once per game tick, render compares the time-field kind of nearby players and
 * MaltruantEntity instances against the previous tick and queues an ActivePulse when an entity's
 * kind changes. spawnChronosapienImpactPulse queues a pulse directly and scatters spark particles.
 * Both pulse lists and the last-seen kind map are static client state: they are cleared when the
 * level object changes or game time moves backwards, and pulses are pruned once their duration has
 * passed. Each frame, every queued pulse within 64 blocks of the camera is tessellated into one
 * shared buffer and flushed once.
 */
package chrono.entity.render;

import chrono.entity.MaltruantEntity;
import chrono.entity.util.MaltruantFactionHelper;
import chrono.event.ClientShaderHandler;
import chrono.particle.ParticleRegistry;
import chrono.time.TimeClockIntegration;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

public final class TimeFieldRenderer {
    private static final ResourceLocation WHITE_TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/white.png");
    /**
     * A single render type bound to the plain white texture, so vertex colour and alpha alone
     * decide how each shell and ring looks.
     */
    private static final RenderType TIME_FIELD_RENDER_TYPE = RenderType.m_110473_(WHITE_TEXTURE);
    /**
     * Stored squared so it can be compared directly with squared distances, with no square root;
     * the limit is 64 blocks.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 64.0 * 64.0;
    /**
     * Half-size added on each side of the camera entity's bounding box when looking for
     * MaltruantEntity instances.
     */
    private static final double SEARCH_RADIUS = 48.0;
    /**
     * Default lifetime of a state-change pulse; the skill bubble pulse passes its own 12 ticks
     * instead.
     */
    private static final float PULSE_DURATION_TICKS = 38.0F;
    /**
     * At age 0 a state-change pulse starts at 4% of its visual's maxRadius, e.g. 0.72 for a radius
     * of 18.
     */
    private static final float PULSE_START_RADIUS_FACTOR = 0.04F;
    private static final float IMPACT_PULSE_DURATION_TICKS = 8.0F;
    private static final float IMPACT_PULSE_START_RADIUS_FACTOR = 0.18F;
    private static final int IMPACT_ENCHANT_PARTICLE_COUNT = 20;
    private static final int IMPACT_ENCHANT_PARTICLE_COUNT_EXPLOSIVE = 32;
    private static final int LATITUDE_SEGMENTS = 8;
    private static final int LONGITUDE_SEGMENTS = 16;
    private static final String CHRONOSAPIEN_PULSE_OBJECTIVE = "Chrono.Pulse";

    /**
     * Pulses raised by field-kind changes and by pulseStyle 1 impacts; all of them are drawn by
     * renderPulse.
     */
    private static final List<ActivePulse> ACTIVE_PULSES = new ArrayList<>();
    /**
     * Impact pulses drawn by renderImpactPulse with their own duration and start radius.
     */
    private static final List<ImpactPulse> IMPACT_PULSES = new ArrayList<>();
    /**
     * Field kind seen on the previous observed tick for each entity UUID; it is rebuilt every
     * tick, so an entity missing from one scan counts as new on the next.
     */
    private static final Map<UUID, FieldKind> LAST_ACTIVE_KINDS = new HashMap<>();

    /**
     * Game time of the last observation; it starts at the minimum long, so the first frame always
     * counts as a level change.
     */
    private static long cachedObservationTick = Long.MIN_VALUE;
    /**
     * Identity hash of the last observed level object, used to detect a world or dimension switch.
     */
    private static int cachedLevelIdentity = Integer.MIN_VALUE;

    private TimeFieldRenderer() {
    }

    @Nullable
    private static float[] parseHex(String rawHex) {
        if (rawHex == null || rawHex.isBlank()) return null;
        String hex = rawHex.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        if (hex.length() != 6) return null;
        try {
            int rgb = Integer.parseInt(hex, 16);
            return new float[]{
                ((rgb >> 16) & 0xFF) / 255.0f,
                ((rgb >> 8) & 0xFF) / 255.0f,
                (rgb & 0xFF) / 255.0f
            };
        } catch (NumberFormatException e) {
            return null;
        }
    }


    public static void spawnChronosapienImpactPulse(Vec3 origin, boolean explosive, float red, float green, float blue) {
        spawnChronosapienImpactPulse(origin, explosive, red, green, blue, true);
    }

    public static void spawnChronosapienImpactPulse(Vec3 origin, boolean explosive, float red, float green, float blue, boolean renderSpherePulse) {
        spawnChronosapienImpactPulse(origin, explosive, red, green, blue, renderSpherePulse, 0);
    }

    /**
     * @param pulseStyle {@code 1} uses a skill bubble sphere; any other value uses an impact pulse (default {@code 0}).
     */
    public static void spawnChronosapienImpactPulse(Vec3 origin, boolean explosive, float red, float green, float blue,
                                                     boolean renderSpherePulse, int pulseStyle) {
        // Nothing is queued without a client level, because the start tick and the particles both
        // come from it.
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        // An explicit pure red color is used as given
        boolean isExplicitRed = red > 0.95f && green < 0.05f && blue < 0.05f;

        // Unless the caller passed pure red, the given colour is only a last resort and is
        // overridden by the first source that yields one: the local player's faction glow, a
        // non-white shader target, the shader's last auto colour, and then the chrono_r/g/b
        // scores.
        if (!isExplicitRed && minecraft.f_91074_ != null) {

            float[] chronosapienColor = MaltruantFactionHelper.resolveChronosapienGlowColor(minecraft.f_91074_);
            if (chronosapienColor != null) {
                red = chronosapienColor[0];
                green = chronosapienColor[1];
                blue = chronosapienColor[2];
            }
            else if (isNonWhiteColor(ClientShaderHandler.getTargetR(), ClientShaderHandler.getTargetG(), ClientShaderHandler.getTargetB())) {
                red = ClientShaderHandler.getTargetR();
                green = ClientShaderHandler.getTargetG();
                blue = ClientShaderHandler.getTargetB();
            } else if (ClientShaderHandler.hasAutoColor()) {
                red = ClientShaderHandler.getLastAutoR();
                green = ClientShaderHandler.getLastAutoG();
                blue = ClientShaderHandler.getLastAutoB();
            } else {
                Scoreboard scoreboard = minecraft.f_91074_.m_36329_();
                Objective redObjective = scoreboard.m_83477_("chrono_r");
                Objective greenObjective = scoreboard.m_83477_("chrono_g");
                Objective blueObjective = scoreboard.m_83477_("chrono_b");
                // All three objectives must exist. Each score is read as a percentage: 50 gives
                // 0.5, and 250 or -10 are clamped to 1.0 and 0.0.
                if (redObjective != null && greenObjective != null && blueObjective != null) {
                    red = Mth.m_14036_(scoreboard.m_83471_(minecraft.f_91074_.m_6302_(), redObjective).m_83400_() / 100.0f, 0.0f, 1.0f);
                    green = Mth.m_14036_(scoreboard.m_83471_(minecraft.f_91074_.m_6302_(), greenObjective).m_83400_() / 100.0f, 0.0f, 1.0f);
                    blue = Mth.m_14036_(scoreboard.m_83471_(minecraft.f_91074_.m_6302_(), blueObjective).m_83400_() / 100.0f, 0.0f, 1.0f);
                }
            }
        }

        // Clamped again because the caller's own values are used unchanged when no override
        // applies.
        float clampedRed = Mth.m_14036_(red, 0.0f, 1.0f);
        float clampedGreen = Mth.m_14036_(green, 0.0f, 1.0f);
        float clampedBlue = Mth.m_14036_(blue, 0.0f, 1.0f);
        // The impact visual is built even when no sphere is drawn, because the sparks take their
        // radius and colour from it.
        ImpactPulseVisual visual = explosive
            ? explosiveImpactVisual(clampedRed, clampedGreen, clampedBlue)
            : beamImpactVisual(clampedRed, clampedGreen, clampedBlue);
        if (renderSpherePulse) {
            // Style 1 reuses the longer state-change sphere with the CUSTOM visual and a 12-tick
            // lifetime; any other value gives the short impact sphere.
            if (pulseStyle == 1) {
                ACTIVE_PULSES.add(new ActivePulse(origin, minecraft.f_91073_.m_46467_(), customSkillPulseVisual(clampedRed, clampedGreen, clampedBlue), 12.0f));
            } else {
                IMPACT_PULSES.add(new ImpactPulse(origin, minecraft.f_91073_.m_46467_(), visual));
            }
        }
        spawnImpactEnchantSparks(minecraft, origin, visual, explosive);
    }

    public static void render(RenderLevelStageEvent event) {
        // Only the stage after particles is drawn; the event fires for other stages too, and
        // drawing there would repeat the pulses.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing is drawn or observed while paused, so level time is not re-sampled and no new
        // pulses are triggered.
        if (minecraft.f_91073_ == null || minecraft.m_91104_()) {
            return;
        }

        Camera camera = event.getCamera();
        Entity cameraEntity = camera.m_90592_();
        if (cameraEntity == null) {
            return;
        }

        // Observation runs before pruning, so pulses created on this tick are present for this
        // frame's draw.
        observeFieldTransitionsIfNeeded(cameraEntity);
        pruneExpiredPulses(minecraft.f_91073_.m_46467_());
        if (ACTIVE_PULSES.isEmpty() && IMPACT_PULSES.isEmpty()) {
            return;
        }

        float partialTick = event.getPartialTick();
        // Adding the partial tick lets age advance smoothly between game ticks instead of in
        // whole-tick steps.
        float renderTick = (float) minecraft.f_91073_.m_46467_() + partialTick;
        Vec3 cameraPos = camera.m_90583_();
        PoseStack poseStack = event.getPoseStack();
        // All pulses write into the one buffer taken from the shared buffer source; it is only
        // flushed at the end.
        MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
        VertexConsumer buffer = bufferSource.m_6299_(TIME_FIELD_RENDER_TYPE);
        boolean renderedAny = false;

        for (ActivePulse pulse : ACTIVE_PULSES) {
            // The pulse's origin is checked against the camera position, not the observer entity,
            // so detached cameras still cull correctly.
            if (pulse.origin().m_82557_(cameraPos) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }

            renderPulse(poseStack, buffer, pulse, cameraPos, renderTick);
            renderedAny = true;
        }

        for (ImpactPulse pulse : IMPACT_PULSES) {
            if (pulse.origin().m_82557_(cameraPos) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }

            renderImpactPulse(poseStack, buffer, pulse, cameraPos, renderTick);
            renderedAny = true;
        }

        // The batch is ended only when at least one quad was written, which avoids flushing an
        // empty buffer.
        if (renderedAny) {
            bufferSource.m_109912_(TIME_FIELD_RENDER_TYPE);
        }
    }

    private static void observeFieldTransitionsIfNeeded(Entity cameraEntity) {
        // Identity of the level object, not its dimension name, so reloading the same dimension
        // still counts as a change.
        int levelIdentity = System.identityHashCode(cameraEntity.m_9236_());
        long gameTime = cameraEntity.m_9236_().m_46467_();

        // Time going backwards is treated like a level switch, e.g. after a rejoin or a time
        // reset, so stale start ticks cannot yield negative ages.
        boolean levelChanged = levelIdentity != cachedLevelIdentity || gameTime < cachedObservationTick;
        if (levelChanged) {
            ACTIVE_PULSES.clear();
            IMPACT_PULSES.clear();
            LAST_ACTIVE_KINDS.clear();
            cachedLevelIdentity = levelIdentity;
            cachedObservationTick = gameTime;
            // The state is rebuilt without spawning, so fields already active on arrival give no
            // burst of pulses.
            rebuildObservedStates(cameraEntity, false);
            return;
        }

        // Several frames share one game tick; this keeps the entity scan to once per tick.
        if (gameTime == cachedObservationTick) {
            return;
        }

        cachedObservationTick = gameTime;
        rebuildObservedStates(cameraEntity, true);
    }

    private static void rebuildObservedStates(Entity cameraEntity, boolean spawnPulses) {
        Map<UUID, FieldSnapshot> activeNow = new HashMap<>();
        // Queried once per scan and passed down, so every entity in this tick is judged against
        // the same pause state.
        boolean pauseActive = TimeClockIntegration.isPausetimeActive(cameraEntity.m_9236_());
        Player localPlayer = Minecraft.m_91087_().f_91074_;

        for (Player player : cameraEntity.m_9236_().m_6907_()) {
            // Same 64-block squared limit used for drawing, measured from the camera entity.
            if (player.m_20280_(cameraEntity) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }

            // Local fallback colours and the gray-effect fallback are only permitted for the
            // client's own player.
            FieldSnapshot snapshot = getPlayerSnapshot(player, pauseActive, player == localPlayer, cameraEntity);
            if (snapshot != null) {
                activeNow.put(player.m_20148_(), snapshot);
            }
        }

        AABB searchBox = cameraEntity.m_20191_().m_82400_(SEARCH_RADIUS);
        for (MaltruantEntity maltruant : cameraEntity.m_9236_().m_45976_(MaltruantEntity.class, searchBox)) {
            TimeFieldVisual visual = getVisual(maltruant, pauseActive, false, cameraEntity);
            if (visual != null) {
                // Maltruant snapshots never suppress their pulse and never use the local shader
                // colour.
                activeNow.put(maltruant.m_20148_(), new FieldSnapshot(getEntityCenter(maltruant), visual, false));
            }
        }

        // A pulse is queued when the entity had no recorded kind or a different one, so entering
        // range with a field or switching from slow to stop both trigger it.
        if (spawnPulses) {
            for (Map.Entry<UUID, FieldSnapshot> entry : activeNow.entrySet()) {
                UUID entityId = entry.getKey();
                FieldSnapshot snapshot = entry.getValue();
                FieldKind previousKind = LAST_ACTIVE_KINDS.get(entityId);
                if (previousKind != snapshot.visual().kind() && !snapshot.suppressActivationPulse()) {
                    ACTIVE_PULSES.add(new ActivePulse(snapshot.origin(), cachedObservationTick, snapshot.visual()));
                }
            }
        }

        // The map is replaced rather than merged, so entities whose field ended drop out and will
        // pulse again if it returns.
        LAST_ACTIVE_KINDS.clear();
        for (Map.Entry<UUID, FieldSnapshot> entry : activeNow.entrySet()) {
            LAST_ACTIVE_KINDS.put(entry.getKey(), entry.getValue().visual().kind());
        }
    }

    private static FieldSnapshot getPlayerSnapshot(Player player, boolean pauseActive, boolean allowLocalFallback, Entity cameraEntity) {
        boolean pulseActive = hasPendingChronosapienPulse(player);
        // Local fallback needs both the local player and a pending pulse score, e.g. a remote
        // player or a score of 0 never gets it.
        TimeFieldVisual visual = getVisual(player, pauseActive, allowLocalFallback && pulseActive, cameraEntity);
        if (visual == null) {
            return null;
        }

        // Apart from the techno bubble, a player's field counts only while the pulse score is
        // positive, so tags alone do not trigger a player pulse.
        if (visual.kind() != FieldKind.TECHNO_BUBBLE && !pulseActive) {
            return null;
        }

        // A techno bubble that appears while time is paused or stopped is recorded but gives no
        // activation pulse.
        boolean suppressPulse = visual.kind() == FieldKind.TECHNO_BUBBLE
            && (pauseActive || player.m_19880_().contains("Clockwork.stop"));

        return new FieldSnapshot(getEntityCenter(player), visual, suppressPulse);
    }

    private static boolean hasPendingChronosapienPulse(Player player) {
        // A missing objective yields null and a score of 0 or less counts as no pulse; the score
        // is read but not changed here.
        Integer pulseScore = getScoreboardValue(player, CHRONOSAPIEN_PULSE_OBJECTIVE);
        return pulseScore != null && pulseScore > 0;
    }

    private static Integer getScoreboardValue(Player player, String objectiveName) {
        Scoreboard scoreboard = player.m_36329_();
        Objective objective = scoreboard.m_83477_(objectiveName);
        if (objective == null) {
            return null;
        }

        return scoreboard.m_83471_(player.m_6302_(), objective).m_83400_();
    }

    private static Vec3 getEntityCenter(Entity entity) {
        // Raised by half the entity height, so pulses centre on the body rather than the feet.
        return entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.5, 0.0);
    }

    private static void pruneExpiredPulses(long currentGameTime) {
        Iterator<ActivePulse> iterator = ACTIVE_PULSES.iterator();
        while (iterator.hasNext()) {
            ActivePulse pulse = iterator.next();
            // One extra tick of grace keeps a pulse until its last frame has faded. With start 100
            // and duration 38, it survives through tick 139 and is removed at tick 140, since 40 >
            // 39.
            if (currentGameTime - pulse.startTick() > pulse.durationTicks() + 1.0f) {
                iterator.remove();
            }
        }
        java.util.Iterator<ImpactPulse> impactIterator = IMPACT_PULSES.iterator();
        while (impactIterator.hasNext()) {
            ImpactPulse pulse = impactIterator.next();
            if (currentGameTime - pulse.startTick() > pulse.visual().durationTicks() + 1.0f) {
                impactIterator.remove();
            }
        }
    }

    /**
     * Tags are checked in a fixed priority order, so an entity with several tags shows only the
     * first match: techno bubble, stop, rewind, fast, slow.
     */
    private static TimeFieldVisual getVisual(Entity entity, boolean pauseActive, boolean allowLocalFallback, Entity cameraEntity) {
        Set<String> tags = entity.m_19880_();
        boolean isTechnoBubble = tags.contains("Clockwork_Technobubble");
        boolean isClockworkStop = tags.contains("Clockwork.stop");
        boolean isStop = tags.contains("stop_time_now");
        boolean isSlow = tags.contains("slow_time_now") || tags.contains("time_effect");
        boolean isFast = tags.contains("accelerate_time_now");
        boolean isRewind = tags.contains("rewind_time_now");

        // The techno bubble tag alone is not enough; it needs a global pause or the entity's own
        // Clockwork.stop tag.
        if (isTechnoBubble && (pauseActive || isClockworkStop)) {
            return technoBubbleVisual(entity, allowLocalFallback);
        }

        if (isStop) {
            return stopVisual(entity, allowLocalFallback);
        }

        if (isRewind) {
            return rewindVisual(entity, allowLocalFallback);
        }

        if (isFast) {
            return fastVisual(entity, allowLocalFallback);
        }

        if (isSlow) {
            return slowVisual(entity, allowLocalFallback);
        }

        // With no matching tag, the local player can still get a slow-style field from a gray
        // shader effect or from any living entity within 24 blocks whose tick rate is changed.
        if (allowLocalFallback && (ClientShaderHandler.hasActiveGrayEffect() || hasNearbyAlteredTickrate(cameraEntity))) {
            return slowVisual(entity, true);
        }

        return null;
    }

    private static float[] resolvePulseColor(Entity entity, boolean allowLocalFallback, float fallbackR, float fallbackG, float fallbackB) {
        // The local player's shader colour outranks the faction glow, so the pulse matches the
        // on-screen tint.
        if (allowLocalFallback) {
            if (isNonWhiteColor(ClientShaderHandler.getTargetR(), ClientShaderHandler.getTargetG(), ClientShaderHandler.getTargetB())) {
                return new float[] { ClientShaderHandler.getTargetR(), ClientShaderHandler.getTargetG(), ClientShaderHandler.getTargetB() };
            }
            if (ClientShaderHandler.hasAutoColor()) {
                return new float[] { ClientShaderHandler.getLastAutoR(), ClientShaderHandler.getLastAutoG(), ClientShaderHandler.getLastAutoB() };
            }
        }
        float[] entityColor = MaltruantFactionHelper.resolveChronosapienGlowColor(entity);
        if (entityColor != null) {
            return entityColor;
        }
        // The kind's own fallback colour is used when neither the shader nor the faction gives
        // one.
        return new float[] { fallbackR, fallbackG, fallbackB };
    }

    private static boolean isNonWhiteColor(float red, float green, float blue) {
        // True if any channel is under 0.95: (1, 1, 1) is white and gives false, while (1, 0.9, 1)
        // gives true.
        return red < 0.95f || green < 0.95f || blue < 0.95f;
    }

    private static TimeFieldVisual technoBubbleVisual(Entity entity, boolean allowLocalFallback) {
        float[] c = resolvePulseColor(entity, allowLocalFallback, 0.30f, 1.0f, 0.62f);
        // Fields here are kind, maxRadius, shellAlpha, ringAlpha and ringThickness, then colour;
        // the bubble has the largest radius at 18.
        return new TimeFieldVisual(FieldKind.TECHNO_BUBBLE, 18.0f, 0.35f, 0.50f, 0.12f, c[0], c[1], c[2]);
    }

    private static TimeFieldVisual stopVisual(Entity entity, boolean allowLocalFallback) {
        float[] c = resolvePulseColor(entity, allowLocalFallback, 1.0f, 0.30f, 0.15f);
        return new TimeFieldVisual(FieldKind.STOP, 16.0f, 0.35f, 0.50f, 0.12f, c[0], c[1], c[2]);
    }

    private static TimeFieldVisual slowVisual(Entity entity, boolean allowLocalFallback) {
        float[] c = resolvePulseColor(entity, allowLocalFallback, 0.18f, 0.96f, 0.30f);
        return new TimeFieldVisual(FieldKind.SLOW, 14.0f, 0.35f, 0.50f, 0.11f, c[0], c[1], c[2]);
    }

    private static TimeFieldVisual fastVisual(Entity entity, boolean allowLocalFallback) {
        float[] c = resolvePulseColor(entity, allowLocalFallback, 0.30f, 0.60f, 1.0f);
        return new TimeFieldVisual(FieldKind.FAST, 15.0f, 0.35f, 0.50f, 0.12f, c[0], c[1], c[2]);
    }

    private static TimeFieldVisual rewindVisual(Entity entity, boolean allowLocalFallback) {
        float[] c = resolvePulseColor(entity, allowLocalFallback, 0.90f, 0.70f, 0.20f);
        return new TimeFieldVisual(FieldKind.REWIND, 16.0f, 0.35f, 0.50f, 0.12f, c[0], c[1], c[2]);
    }

    private static TimeFieldVisual customSkillPulseVisual(float red, float green, float blue) {
        // Smaller and more opaque than the state pulses, and renderPulse fades the CUSTOM kind out
        // sooner.
        return new TimeFieldVisual(FieldKind.CUSTOM, 8.0f, 0.44f, 0.64f, 0.15f, red, green, blue);
    }

    private static ImpactPulseVisual beamImpactVisual(float red, float green, float blue) {
        // Fields are duration, maxRadius, shellAlpha, ringAlpha, ringThickness, colour and
        // start-radius factor, so a beam impact grows from 0.42 to 2.65 over 8 ticks.
        return new ImpactPulseVisual(8.0f, 2.65f, 0.30f, 0.48f, 0.065f, red, green, blue, 0.16f);
    }

    private static ImpactPulseVisual explosiveImpactVisual(float red, float green, float blue) {
        // Lasts longer, starts from a larger fraction and reaches a slightly smaller radius than
        // the beam impact.
        return new ImpactPulseVisual(9.5f, 2.38f, 0.26f, 0.40f, 0.072f, red, green, blue, 0.18f);
    }

    private static void spawnImpactEnchantSparks(Minecraft minecraft, Vec3 origin, ImpactPulseVisual visual, boolean explosive) {
        if (minecraft.f_91073_ == null) {
            return;
        }

        // The level's own random source, so sparks need no separate generator.
        RandomSource random = minecraft.f_91073_.f_46441_;
        int count = explosive ? IMPACT_ENCHANT_PARTICLE_COUNT_EXPLOSIVE : IMPACT_ENCHANT_PARTICLE_COUNT;
        // For a beam impact of radius 2.65, sparks land between 0.636 and 2.438 blocks out and are
        // flattened to 84% vertically.
        double minRadius = visual.maxRadius() * (explosive ? 0.30 : 0.24);
        double maxRadius = visual.maxRadius() * (explosive ? 1.12 : 0.92);
        double verticalScale = explosive ? 1.02 : 0.84;
        for (int i = 0; i < count; i++) {
            Vec3 offset = randomImpactEnchantOffset(random, minRadius, maxRadius, verticalScale);
            // The visual's colour is passed in the particle's three speed arguments, so the spark
            // particle must read them as colour.
            minecraft.f_91073_.m_7106_(
                ParticleRegistry.RED_ENCHANT_SPARK.get(),
                origin.f_82479_ + offset.f_82479_,
                origin.f_82480_ + offset.f_82480_,
                origin.f_82481_ + offset.f_82481_,
                visual.red(),
                visual.green(),
                visual.blue()
            );
        }
    }

    private static Vec3 randomImpactEnchantOffset(RandomSource random, double minRadius, double maxRadius, double verticalScale) {
        // A uniform angle around the vertical axis plus a uniform height gives an even spread of
        // directions over the sphere.
        double theta = random.m_188500_() * 6.2831854820251465;
        double yUnit = random.m_188500_() * 2.0 - 1.0;
        // Clamped at zero so float rounding near yUnit = ±1 cannot give the square root a negative
        // value.
        double horizontal = Math.sqrt(Math.max(0.0, 1.0 - yUnit * yUnit));
        // The distance is uniform between the two radii, not uniform in volume, so sparks gather
        // toward the inner shell.
        double radius = Mth.m_14139_(random.m_188500_(), minRadius, maxRadius);
        return new Vec3(
            Math.cos(theta) * horizontal * radius,
            yUnit * radius * verticalScale,
            Math.sin(theta) * horizontal * radius
        );
    }

    private static boolean hasNearbyAlteredTickrate(Entity cameraEntity) {
        AABB scanBox = cameraEntity.m_20191_().m_82400_(24.0);
        // Only living entities other than the camera entity are tested, and the loop stops at the
        // first one with any changed tick rate.
        for (Entity entity : cameraEntity.m_9236_().m_6249_(cameraEntity, scanBox, candidate -> candidate.m_6084_())) {
            if (TimeClockIntegration.isEntityTickrateFrozen(entity)
                    || TimeClockIntegration.hasNonDefaultEntityTickrate(entity)
                    || TimeClockIntegration.hasActiveCustomEntityTickrateSource(entity)
                    || TimeClockIntegration.isEntityAffectedByNonDefaultDimensionTickrate(entity)) {
                return true;
            }
        }

        return false;
    }

    private static void renderPulse(PoseStack poseStack, VertexConsumer buffer, ActivePulse pulse, Vec3 cameraPos, float renderTick) {
        // Age is normalised to 0..1. For a 38-tick pulse started at 100, render tick 119 gives age
        // 0.5.
        float age = Mth.m_14036_((renderTick - pulse.startTick()) / pulse.durationTicks(), 0.0f, 1.0f);
        // Fast growth early on: age 0.5 expands to 0.875, so a radius-18 bubble is already 0.72 +
        // 0.875 × 17.28 = 15.84.
        float expansion = easeOutCubic(age);
        float fade;
        // The CUSTOM kind is fully gone by age 0.55. Other kinds hold full alpha until 0.1 and
        // then fade, e.g. age 0.5 leaves about 0.58, so shell alpha is 0.35 × 0.58 ≈ 0.20.
        if(pulse.visual().kind()==FieldKind.CUSTOM) {
            fade=1.0f - smoothstep(0.0f, 0.55f, age);
        }
        else {
            fade=1.0f - smoothstep(0.1f, 1.0f, age);
        }
        TimeFieldVisual visual = pulse.visual();

        float outerRadius = Mth.m_14179_(expansion, visual.maxRadius() * PULSE_START_RADIUS_FACTOR, visual.maxRadius());
        // Three nested shells at fixed fractions of the outer radius, each fainter than the one
        // outside it.
        float innerRadius = outerRadius * 0.82f;
        float coreRadius = outerRadius * 0.62f;
        float ringRadius = outerRadius * 0.99f;
        float shellAlpha = visual.shellAlpha() * fade;
        float ringAlpha = visual.ringAlpha() * fade;
        // Horizontal rings sit at heights relative to the centre, in blocks, and do not grow with
        // the radius.
        float footRingOffset = -0.35f;
        float waistRingOffset = 0.0f;
        float upperRingOffset = 0.45f;

        // Push and pop keep the translation local to this pulse; later pulses and other renderers
        // see the pose unchanged.
        poseStack.m_85836_();
        // Vertices are written relative to the camera, so the origin is shifted by the camera
        // position.
        poseStack.m_85837_(pulse.origin().f_82479_ - cameraPos.f_82479_, pulse.origin().f_82480_ - cameraPos.f_82480_, pulse.origin().f_82481_ - cameraPos.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        renderSphereShell(matrix, buffer, outerRadius, visual.red(), visual.green(), visual.blue(), shellAlpha);
        renderSphereShell(matrix, buffer, innerRadius, visual.red(), visual.green(), visual.blue(), shellAlpha * 0.72f);
        renderSphereShell(matrix, buffer, coreRadius, visual.red(), visual.green(), visual.blue(), shellAlpha * 0.42f);

        // Four stacked horizontal rings, each smaller, thinner and fainter than the one below it.
        renderGreatRingXZ(matrix, buffer, ringRadius, visual.ringThickness(), visual.red(), visual.green(), visual.blue(), ringAlpha, footRingOffset);
        renderGreatRingXZ(matrix, buffer, ringRadius * 0.84f, visual.ringThickness() * 0.92f, visual.red(), visual.green(), visual.blue(), ringAlpha * 0.82f, waistRingOffset);
        renderGreatRingXZ(matrix, buffer, ringRadius * 0.66f, visual.ringThickness() * 0.78f, visual.red(), visual.green(), visual.blue(), ringAlpha * 0.62f, upperRingOffset);
        renderGreatRingXZ(matrix, buffer, ringRadius * 0.48f, visual.ringThickness() * 0.64f, visual.red(), visual.green(), visual.blue(), ringAlpha * 0.42f, upperRingOffset + 0.22f);

        // Two pairs of vertical rings at right angles to each other complete the cage look.
        renderGreatRingYZ(matrix, buffer, ringRadius * 0.94f, visual.ringThickness() * 0.76f, visual.red(), visual.green(), visual.blue(), ringAlpha * 0.54f);
        renderGreatRingXY(matrix, buffer, ringRadius * 0.94f, visual.ringThickness() * 0.76f, visual.red(), visual.green(), visual.blue(), ringAlpha * 0.54f);
        renderGreatRingYZ(matrix, buffer, ringRadius * 0.70f, visual.ringThickness() * 0.54f, visual.red(), visual.green(), visual.blue(), ringAlpha * 0.34f);
        renderGreatRingXY(matrix, buffer, ringRadius * 0.70f, visual.ringThickness() * 0.54f, visual.red(), visual.green(), visual.blue(), ringAlpha * 0.34f);

        poseStack.m_85849_();
    }

    private static void renderImpactPulse(PoseStack poseStack, VertexConsumer buffer, ImpactPulse pulse, Vec3 cameraPos, float renderTick) {
        ImpactPulseVisual visual = pulse.visual();
        // Same age curve as renderPulse, but duration, start radius and fade end come from the
        // impact visual, with full transparency at age 0.72.
        float age = Mth.m_14036_((renderTick - pulse.startTick()) / visual.durationTicks(), 0.0f, 1.0f);
        float expansion = easeOutCubic(age);
        float fade = 1.0f - smoothstep(0.0f, 0.72f, age);
        float outerRadius = Mth.m_14179_(expansion, visual.maxRadius() * visual.startRadiusFactor(), visual.maxRadius());
        float innerRadius = outerRadius * 0.78f;
        float coreRadius = outerRadius * 0.56f;
        float ringRadius = outerRadius * 0.96f;
        float shellAlpha = visual.shellAlpha() * fade;
        float ringAlpha = visual.ringAlpha() * fade;

        poseStack.m_85836_();
        poseStack.m_85837_(
            pulse.origin().f_82479_ - cameraPos.f_82479_,
            pulse.origin().f_82480_ - cameraPos.f_82480_,
            pulse.origin().f_82481_ - cameraPos.f_82481_
        );
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        renderSphereShell(matrix, buffer, outerRadius, visual.red(), visual.green(), visual.blue(), shellAlpha);
        renderSphereShell(matrix, buffer, innerRadius, visual.red(), visual.green(), visual.blue(), shellAlpha * 0.72f);
        renderSphereShell(matrix, buffer, coreRadius, visual.red(), visual.green(), visual.blue(), shellAlpha * 0.36f);

        renderGreatRingXZ(matrix, buffer, ringRadius, visual.ringThickness(), visual.red(), visual.green(), visual.blue(), ringAlpha, 0.0f);
        renderGreatRingXZ(matrix, buffer, ringRadius * 0.72f, visual.ringThickness() * 0.84f, visual.red(), visual.green(), visual.blue(), ringAlpha * 0.76f, 0.08f);
        renderGreatRingYZ(matrix, buffer, ringRadius * 0.86f, visual.ringThickness() * 0.68f, visual.red(), visual.green(), visual.blue(), ringAlpha * 0.50f);
        renderGreatRingXY(matrix, buffer, ringRadius * 0.86f, visual.ringThickness() * 0.68f, visual.red(), visual.green(), visual.blue(), ringAlpha * 0.50f);

        poseStack.m_85849_();
    }

    private static float easeOutCubic(float t) {
        // Cubic ease-out: 0 maps to 0, 1 maps to 1, and the slope is steepest at the start.
        float inv = 1.0f - t;
        return 1.0f - inv * inv * inv;
    }

    private static float smoothstep(float edge0, float edge1, float t) {
        // Hermite smoothstep on the clamped fraction; the two edges must differ, since equal edges
        // divide by zero.
        float x = Mth.m_14036_((t - edge0) / (edge1 - edge0), 0.0f, 1.0f);
        return x * x * (3.0f - 2.0f * x);
    }

    private static void renderSphereShell(Matrix4f matrix, VertexConsumer buffer, float radius, float red, float green, float blue, float alpha) {
        // Shells too faint to see are skipped, which also saves the 128 quads each one emits.
        if (alpha <= 0.001f) {
            return;
        }

        // Packed full block and sky light, so the pulses glow the same in darkness and in
        // daylight.
        int light = 0xF000F0;

        for (int lat = 0; lat < LATITUDE_SEGMENTS; lat++) {
            float v0 = lat / (float) LATITUDE_SEGMENTS;
            float v1 = (lat + 1) / (float) LATITUDE_SEGMENTS;
            // Latitude runs from -π/2 at the bottom pole to +π/2 at the top, in 8 bands.
            float theta0 = (v0 - 0.5f) * 3.1415927f;
            float theta1 = (v1 - 0.5f) * 3.1415927f;
            float y0 = Mth.m_14031_(theta0) * radius;
            float y1 = Mth.m_14031_(theta1) * radius;
            float r0 = Mth.m_14089_(theta0) * radius;
            float r1 = Mth.m_14089_(theta1) * radius;

            for (int lon = 0; lon < LONGITUDE_SEGMENTS; lon++) {
                float u0 = lon / (float) LONGITUDE_SEGMENTS;
                float u1 = (lon + 1) / (float) LONGITUDE_SEGMENTS;
                float phi0 = u0 * 6.2831855f;
                float phi1 = u1 * 6.2831855f;
                float x00 = Mth.m_14089_(phi0) * r0;
                float z00 = Mth.m_14031_(phi0) * r0;
                float x01 = Mth.m_14089_(phi1) * r0;
                float z01 = Mth.m_14031_(phi1) * r0;
                float x10 = Mth.m_14089_(phi0) * r1;
                float z10 = Mth.m_14031_(phi0) * r1;
                float x11 = Mth.m_14089_(phi1) * r1;
                float z11 = Mth.m_14031_(phi1) * r1;

                // Each latitude-by-longitude cell becomes one quad; its four corners must stay in
                // this winding order to match the other corners.
                putVertex(buffer, matrix, x00, y0, z00, red, green, blue, alpha, u0, v0, light);
                putVertex(buffer, matrix, x10, y1, z10, red, green, blue, alpha, u0, v1, light);
                putVertex(buffer, matrix, x11, y1, z11, red, green, blue, alpha, u1, v1, light);
                putVertex(buffer, matrix, x01, y0, z01, red, green, blue, alpha, u1, v0, light);
            }
        }
    }

    private static void renderGreatRingXZ(Matrix4f matrix, VertexConsumer buffer, float radius, float thickness, float red, float green, float blue, float alpha, float yOffset) {
        renderRing(matrix, buffer, radius, thickness, red, green, blue, alpha, RingPlane.XZ, yOffset);
    }

    private static void renderGreatRingYZ(Matrix4f matrix, VertexConsumer buffer, float radius, float thickness, float red, float green, float blue, float alpha) {
        renderRing(matrix, buffer, radius, thickness, red, green, blue, alpha, RingPlane.YZ, 0.0f);
    }

    private static void renderGreatRingXY(Matrix4f matrix, VertexConsumer buffer, float radius, float thickness, float red, float green, float blue, float alpha) {
        renderRing(matrix, buffer, radius, thickness, red, green, blue, alpha, RingPlane.XY, 0.0f);
    }

    /**
     * The last argument is the centre offset along the ring's off-plane axis; the strip spans plus
     * and minus halfThickness, so a ringThickness of 0.12 gives a band 0.24 wide.
     */
    private static void renderRing(Matrix4f matrix, VertexConsumer buffer, float radius, float halfThickness, float red, float green, float blue, float alpha, RingPlane plane, float offset) {
        if (alpha <= 0.001f) {
            return;
        }

        int light = 0xF000F0;
        for (int i = 0; i < LONGITUDE_SEGMENTS; i++) {
            float t0 = i / (float) LONGITUDE_SEGMENTS;
            float t1 = (i + 1) / (float) LONGITUDE_SEGMENTS;
            float a0 = t0 * 6.2831855f;
            float a1 = t1 * 6.2831855f;

            // Each of the 16 segments is a quad whose two edges are the same arc moved by opposite
            // thickness offsets along the plane's fixed axis.
            Vec3 p0 = plane.point(radius, a0, offset, -halfThickness);
            Vec3 p1 = plane.point(radius, a1, offset, -halfThickness);
            Vec3 p2 = plane.point(radius, a1, offset, halfThickness);
            Vec3 p3 = plane.point(radius, a0, offset, halfThickness);

            putVertex(buffer, matrix, (float) p0.f_82479_, (float) p0.f_82480_, (float) p0.f_82481_, red, green, blue, alpha, 0.0f, 0.0f, light);
            putVertex(buffer, matrix, (float) p1.f_82479_, (float) p1.f_82480_, (float) p1.f_82481_, red, green, blue, alpha, 1.0f, 0.0f, light);
            putVertex(buffer, matrix, (float) p2.f_82479_, (float) p2.f_82480_, (float) p2.f_82481_, red, green, blue, alpha, 1.0f, 1.0f, light);
            putVertex(buffer, matrix, (float) p3.f_82479_, (float) p3.f_82480_, (float) p3.f_82481_, red, green, blue, alpha, 0.0f, 1.0f, light);
        }
    }

    private static void putVertex(VertexConsumer buffer, Matrix4f matrix, float x, float y, float z, float red, float green, float blue, float alpha, float u, float v, int light) {
        // Elements are supplied in the order the vertex format expects; the normal points up for
        // every vertex, whatever the surface direction.
        buffer.m_252986_(matrix, x, y, z)
            .m_85950_(red, green, blue, alpha)
            .m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(light)
            .m_5601_(0.0f, 1.0f, 0.0f)
            .m_5752_();
    }

    /**
     * The three-argument constructor gives the default 38-tick lifetime used by field-change
     * pulses.
     */
    private record ActivePulse(Vec3 origin, long startTick, TimeFieldVisual visual, float durationTicks) {
        ActivePulse(Vec3 origin, long startTick, TimeFieldVisual visual) {
            this(origin, startTick, visual, PULSE_DURATION_TICKS);
        }
    }

    private record ImpactPulse(Vec3 origin, long startTick, ImpactPulseVisual visual) {
    }

    /**
     * Centre and visual for one entity on one observed tick; the flag stops an activation pulse
     * while still recording the kind.
     */
    private record FieldSnapshot(Vec3 origin, TimeFieldVisual visual, boolean suppressActivationPulse) {
    }

    private enum FieldKind {
        STOP,
        SLOW,
        FAST,
        REWIND,
        TECHNO_BUBBLE,
        CUSTOM
    }

    private record TimeFieldVisual(
        FieldKind kind,
        float maxRadius,
        float shellAlpha,
        float ringAlpha,
        float ringThickness,
        float red,
        float green,
        float blue
    ) {
    }

    private record ImpactPulseVisual(
        float durationTicks,
        float maxRadius,
        float shellAlpha,
        float ringAlpha,
        float ringThickness,
        float red,
        float green,
        float blue,
        float startRadiusFactor
    ) {
    }

    private enum RingPlane {
        XZ {
            @Override
            Vec3 point(float radius, float angle, float offset, float thicknessOffset) {
                // Ring around the vertical axis at height offset; the thickness shift is along z,
                // within the ring's own plane.
                return new Vec3(Mth.m_14089_(angle) * radius, offset, Mth.m_14031_(angle) * radius + thicknessOffset);
            }
        },
        YZ {
            @Override
            Vec3 point(float radius, float angle, float offset, float thicknessOffset) {
                // Ring in the YZ plane; offset and thickness both move it along x, so the band is
                // perpendicular to the plane.
                return new Vec3(offset + thicknessOffset, Mth.m_14089_(angle) * radius, Mth.m_14031_(angle) * radius);
            }
        },
        XY {
            @Override
            Vec3 point(float radius, float angle, float offset, float thicknessOffset) {
                // Ring in the XY plane; offset and thickness both move it along z.
                return new Vec3(Mth.m_14089_(angle) * radius, Mth.m_14031_(angle) * radius, offset + thicknessOffset);
            }
        };

        abstract Vec3 point(float radius, float angle, float offset, float thicknessOffset);
    }
}
