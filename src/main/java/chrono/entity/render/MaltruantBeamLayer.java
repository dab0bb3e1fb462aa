/*
 * Draws red laser beams from the Maltruant toward a target point while one of its attack tags is
 * set, driving a laser renderer class entirely through reflection. On the first render call,
 * initLasers runs once: it resolves the class and its methods and builds two configured laser
 * objects. If any lookup fails, initLasers logs the error and the layer stays disabled from then
 * on. On each frame, render reads the entity's tags and picks a target. It then makes the hand,
 * body and target positions relative to the entity, undoes the renderer's 1.6 scale and hands each
 * beam to renderBeam.
 */
package chrono.entity.render;

import chrono.entity.MaltruantEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import java.awt.Color;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class MaltruantBeamLayer extends GeoRenderLayer<MaltruantEntity> {
    
    /**
     * Thin beam used for hand shots and for both halves of the double beam. It is null after a
     * failed initialization.
     */
    private Object laserSmall;
    /**
     * Wider, lighter-red beam used only for shot_beam; render falls back to laserSmall if this is
     * null.
     */
    private Object laserBig;
    /**
     * Set before the reflective lookup runs, so a failing lookup is attempted once and never
     * retried.
     */
    private boolean initialized = false;
    private boolean initFailed = false;
    
    private Class<?> laserClass;
    /**
     * These three handles are filled once by initLasers and reused for every beam on every frame.
     * applySettings, by contrast, looks up its setters again on each call.
     */
    private Method lengthMethod;
    private Method faceAndRenderMethod;
    private Method forEntityMethod;
    
    private static final Logger LOGGER = LogUtils.getLogger();
    
    public MaltruantBeamLayer(MaltruantRenderer renderer) {
        super(renderer);
    }
    
    /**
     * Any missing class, method or constructor throws into the catch. The catch nulls both lasers
     * and sets initFailed, so render returns early on every later frame.
     */
    private void initLasers() {
        if (initialized) return;
        initialized = true;
        try {
            laserClass = Class.forName("net.threetag.palladium.client.renderer.LaserRenderer");
            Class<?> dynamicColorClass = Class.forName("net.threetag.palladium.client.renderer.DynamicColor");
            Class<?> dataContextClass = Class.forName("net.threetag.palladium.util.context.DataContext");
            
            Method staticColor = dynamicColorClass.getMethod("staticColor", Color.class);
            Constructor<?> ctor = laserClass.getConstructor(dynamicColorClass, dynamicColorClass);
            
            lengthMethod = laserClass.getMethod("length", float.class);
            faceAndRenderMethod = laserClass.getMethod("faceAndRender",
                dataContextClass, PoseStack.class, MultiBufferSource.class,
                Vec3.class, Vec3.class, int.class, float.class);
            forEntityMethod = dataContextClass.getMethod("forEntity", Entity.class);
            
            // Each laser is built from a glow color and a core color. Both lasers share the white
            // core, and the big one gets a slightly lighter red glow.
            Object glowRed = staticColor.invoke(null, new Color(255, 0, 0));
            Object coreWhite = staticColor.invoke(null, new Color(255, 255, 255));
            
            laserSmall = ctor.newInstance(glowRed, coreWhite);
            // Compared with the big laser below, the small one is narrower (size 3 against 5), has
            // no bloom and is a little less opaque (0.4/0.12 against 0.5/0.15). It also rotates
            // faster in its base setting (5 against 3) but turns more slowly (15 against 20).
            applySettings(laserSmall, 3.0f, 0, 0.4f, 0.12f, 5.0f, 15.0f);
            
            Object bigGlow = staticColor.invoke(null, new Color(255, 30, 30));
            laserBig = ctor.newInstance(bigGlow, coreWhite);
            applySettings(laserBig, 5.0f, 1, 0.5f, 0.15f, 3.0f, 20.0f);
            
            LOGGER.info("[MaltruantBeamLayer] Palladium LaserRenderer initialized successfully");
        } catch (Exception e) {
            LOGGER.error("[MaltruantBeamLayer] Failed to initialize Palladium LaserRenderer", e);
            laserSmall = null;
            laserBig = null;
            initFailed = true;
        }
    }
    
    /**
     * Calls each setter by reflection in a fixed order. If one setter is missing, every setter
     * after it is skipped and the laser keeps only the earlier settings, with just a log line to
     * show it.
     */
    private void applySettings(Object laser, float size, int bloom, float glowOp, float coreOp, float rot, float rotSpeed) {
        try {
            laserClass.getMethod("size", float.class).invoke(laser, size);
            laserClass.getMethod("bloom", int.class).invoke(laser, bloom);
            laserClass.getMethod("opacity", float.class, float.class).invoke(laser, glowOp, coreOp);
            laserClass.getMethod("rotate", float.class).invoke(laser, rot);
            laserClass.getMethod("rotationSpeed", float.class).invoke(laser, rotSpeed);
            laserClass.getMethod("normalTransparency", boolean.class).invoke(laser, false);
        } catch (Exception e) {
            LOGGER.error("[MaltruantBeamLayer] Failed to apply laser settings", e);
        }
    }
    
    @Override
    public void render(PoseStack poseStack, MaltruantEntity entity, BakedGeoModel bakedModel,
                       RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                       float partialTick, int packedLight, int packedOverlay) {
        initLasers();
        // initLasers returns at once after its first call. A failed setup leaves laserSmall null,
        // so this check keeps the reflective calls below from running.
        if (laserSmall == null || initFailed) return;
        
        // The beam modes are string tags in the set returned by m_19880_. Several tags may be
        // present at once, and each present tag draws its own beams.
        boolean handShot = entity.m_19880_().contains("hand_shot");
        boolean ultimateHandShot = entity.m_19880_().contains("ultimate_hand_shot");
        boolean doubleBeam = entity.m_19880_().contains("double_beam");
        boolean shotBeam = entity.m_19880_().contains("shot_beam");
        
        if (!handShot && !ultimateHandShot && !doubleBeam && !shotBeam) return;
        
        Vec3 beamTarget = getBeamTarget(entity, partialTick);
        if (beamTarget == null) return;
        
        Vec3 entityPos = entity.m_20182_();
        Vec3 rightHandWorld = entity.getHandWorldPos(true);
        Vec3 leftHandWorld = entity.getHandWorldPos(false);
        Vec3 bodyWorld = entity.getBodyBeamWorldPos();
        
        // 将世界坐标转为相对于实体的坐标
        Vec3 rightOrigin = rightHandWorld.m_82546_(entityPos);
        Vec3 leftOrigin = leftHandWorld.m_82546_(entityPos);
        Vec3 bodyOrigin = bodyWorld.m_82546_(entityPos);
        // The target is made relative too, so origin and target share one frame. For example, a
        // hand at world (10, 5, 0) on an entity at (10, 3, 0) becomes (0, 2, 0).
        Vec3 targetRel = beamTarget.m_82546_(entityPos);
        
        poseStack.m_85836_();
        
        // 抵消 MaltruantRenderer 中的 1.6 倍缩放
        float inv = 1.0f / 1.6f;
        // With the renderer's 1.6 scale still on the stack, 0.625 × 1.6 = 1.0, so the relative
        // offsets are drawn at their true world length.
        poseStack.m_85841_(inv, inv, inv);
        
        // hand_shot and ultimate_hand_shot draw the same single right-hand beam. If both tags are
        // present, only one beam is drawn.
        if (handShot || ultimateHandShot) {
            renderBeam(poseStack, bufferSource, entity, rightOrigin, targetRel, entity.f_19797_, partialTick, laserSmall);
        }
        if (shotBeam) {
            // shot_beam starts at the body point rather than a hand.
            renderBeam(poseStack, bufferSource, entity, bodyOrigin, targetRel, entity.f_19797_, partialTick, laserBig != null ? laserBig : laserSmall);
        }
        if (doubleBeam) {
            // double_beam draws two small beams to the same target. If hand_shot is also set, the
            // right-hand beam is drawn twice.
            renderBeam(poseStack, bufferSource, entity, rightOrigin, targetRel, entity.f_19797_, partialTick, laserSmall);
            renderBeam(poseStack, bufferSource, entity, leftOrigin, targetRel, entity.f_19797_, partialTick, laserSmall);
        }
        
        // Matches the m_85836_ call before the scale, so the 1/1.6 factor does not carry past this
        // layer.
        poseStack.m_85849_();
    }
    
    /**
     * If the current target exists and passes m_6084_, aims at its interpolated position raised by
     * half of m_20206_. Otherwise aims at a point 32 units from the eye along the normalised
     * m_20154_ vector. The result is in world coordinates, which render then converts.
     */
    private Vec3 getBeamTarget(MaltruantEntity entity, float partialTick) {
        LivingEntity target = entity.m_5448_();
        if (target != null && target.m_6084_()) {
            return target.m_20318_(partialTick).m_82520_(0, target.m_20206_() * 0.5, 0);
        }
        Vec3 look = entity.m_20154_().m_82541_();
        Vec3 eye = entity.m_20299_(partialTick);
        return eye.m_82549_(look.m_82490_(32));
    }
    
    /**
     * One laser object can serve several beams in a frame, so its length is set from this beam's
     * origin-to-target distance right before the draw. A fresh context is built for the entity on
     * each call. A failure logs an error and skips only this beam.
     */
    private void renderBeam(PoseStack poseStack, MultiBufferSource bufferSource, MaltruantEntity entity,
                            Vec3 origin, Vec3 target, int tickCount, float partialTick, Object laser) {
        try {
            double distance = origin.m_82554_(target);
            lengthMethod.invoke(laser, (float) distance);
            Object ctx = forEntityMethod.invoke(null, entity);
            faceAndRenderMethod.invoke(laser, ctx, poseStack, bufferSource, origin, target, tickCount, partialTick);
        } catch (Exception e) {
            LOGGER.error("[MaltruantBeamLayer] renderBeam failed", e);
        }
    }
}
