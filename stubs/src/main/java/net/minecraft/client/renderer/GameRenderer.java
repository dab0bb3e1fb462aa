// Part of the stand-in host: a plain replacement for Minecraft's GameRenderer, written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.io.IOException;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a frame: sets up the camera, draws the level's entities into the in-memory buffers and
 * posts Forge's level-stage and GUI events where the game does. Nothing reaches a screen. Also
 * holds the active post effect.
 */
public class GameRenderer {
    private static final Logger LOGGER = LoggerFactory.getLogger(GameRenderer.class);
    /** Entities farther than this from the camera are not drawn (the default entity distance). */
    private static final double ENTITY_RENDER_DISTANCE = 64.0D;

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private PostChain postEffect;
    private int renderTick;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** currentEffect: the active post chain, or null. */
    public PostChain m_109149_() {
        return postEffect;
    }

    /** loadEffect: replaces the active post chain; a chain that cannot be read leaves none active. */
    public void m_109128_(ResourceLocation location) {
        postEffect = null;
        try {
            postEffect = new PostChain(location);
        } catch (IOException e) {
            LOGGER.warn("Failed to load shader: {} ({})", location, e.toString());
        }
    }

    /** getMainCamera */
    public Camera m_109153_() {
        return mainCamera;
    }

    /** render: one frame, the level (when asked and loaded), then the HUD and the open screen. */
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
        renderTick++;
        if (renderLevel && minecraft.f_91073_ != null && minecraft.m_91288_() != null) {
            m_109089_(partialTick, nanoTime, new PoseStack());
        }
        GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.m_91269_().m_110104_());
        if (minecraft.f_91073_ != null) {
            if (!MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(minecraft.m_91268_(), graphics, partialTick))) {
                MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(minecraft.m_91268_(), graphics, partialTick));
            }
        }
        if (minecraft.f_91080_ != null) {
            minecraft.f_91080_.m_88315_(graphics, 0, 0, partialTick);
        }
        minecraft.m_91269_().m_110104_().m_109911_();
    }

    /**
     * renderLevel: places the camera on the camera entity, lets ComputeCameraAngles change its
     * angles, draws the entities near it and posts each RenderLevelStageEvent stage in order.
     */
    public void m_109089_(float partialTick, long nanoTime, PoseStack poseStack) {
        ClientLevel level = minecraft.f_91073_;
        Entity cameraEntity = minecraft.m_91288_();
        CameraType view = minecraft.f_91066_.m_92176_();
        mainCamera.m_90575_(level, cameraEntity, !view.m_90612_(), view == CameraType.THIRD_PERSON_FRONT, partialTick);

        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(this, mainCamera, partialTick,
                cameraEntity.m_146908_(), cameraEntity.m_146909_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(angles.getRoll()));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(angles.getPitch()));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(angles.getYaw() + 180.0F));

        // Identity here; the game passes the camera's projection, so stage handlers cannot rely on
        // this matrix.
        Matrix4f projection = new Matrix4f();
        LevelRenderer levelRenderer = minecraft.f_91060_;
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        for (RenderLevelStageEvent.Stage stage : new RenderLevelStageEvent.Stage[] {
                RenderLevelStageEvent.Stage.AFTER_SKY,
                RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS,
                RenderLevelStageEvent.Stage.AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS,
                RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS,
                RenderLevelStageEvent.Stage.AFTER_ENTITIES,
                RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES,
                RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS,
                RenderLevelStageEvent.Stage.AFTER_PARTICLES,
                RenderLevelStageEvent.Stage.AFTER_WEATHER,
                RenderLevelStageEvent.Stage.AFTER_LEVEL}) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                renderEntities(level, partialTick, poseStack, buffers);
            }
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, levelRenderer, poseStack, projection,
                    renderTick, partialTick, mainCamera));
        }
    }

    /** Draws each entity within range, except the camera entity in first person. */
    private void renderEntities(ClientLevel level, float partialTick, PoseStack poseStack,
            MultiBufferSource.BufferSource buffers) {
        double camX = mainCamera.m_90583_().f_82479_;
        double camY = mainCamera.m_90583_().f_82480_;
        double camZ = mainCamera.m_90583_().f_82481_;
        boolean firstPerson = minecraft.f_91066_.m_92176_().m_90612_();
        for (Entity entity : level.m_104735_()) {
            if (entity == mainCamera.m_90592_() && firstPerson) {
                continue;
            }
            double x = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
            double y = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
            double z = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
            double dx = x - camX;
            double dy = y - camY;
            double dz = z - camZ;
            // A fixed 64-block sphere, unlike the game, which asks each entity's renderer and the
            // frustum whether to draw it.
            if (dx * dx + dy * dy + dz * dz > ENTITY_RENDER_DISTANCE * ENTITY_RENDER_DISTANCE) {
                continue;
            }
            // Always full sky light and no block light in this stub.
            int light = LevelRenderer.m_109541_(level, entity.m_20183_());
            minecraft.m_91290_().m_114384_(entity, dx, dy, dz, entity.m_146908_(), partialTick, poseStack, buffers,
                    light);
        }
        buffers.m_109911_();
    }
}
