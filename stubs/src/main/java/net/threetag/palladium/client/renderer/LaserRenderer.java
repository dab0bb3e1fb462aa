// Part of the stand-in host: a plain replacement for Palladium's LaserRenderer, written from the mod's calls.
package net.threetag.palladium.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

import net.threetag.palladium.util.context.DataContext;

/**
 * A laser beam's look (colours, size, opacity, spin) and its drawing from an origin towards a
 * target. Nothing is drawn; the pose work is done and the last beam is kept.
 */
public class LaserRenderer {
    private final DynamicColor glowColor;
    private final DynamicColor coreColor;
    private float size = 1;
    private int bloom;
    private float glowOpacity = 1;
    private float coreOpacity = 1;
    private float rotate;
    private float rotationSpeed;
    private boolean normalTransparency = true;
    private float length = 1;
    private Vec3 lastOrigin;
    private Vec3 lastTarget;

    public LaserRenderer(DynamicColor glowColor, DynamicColor coreColor) {
        this.glowColor = glowColor;
        this.coreColor = coreColor;
    }

    public LaserRenderer size(float size) {
        this.size = size;
        return this;
    }

    public LaserRenderer bloom(int bloom) {
        this.bloom = bloom;
        return this;
    }

    public LaserRenderer opacity(float glowOpacity, float coreOpacity) {
        this.glowOpacity = glowOpacity;
        this.coreOpacity = coreOpacity;
        return this;
    }

    public LaserRenderer rotate(float rotate) {
        this.rotate = rotate;
        return this;
    }

    public LaserRenderer rotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        return this;
    }

    public LaserRenderer normalTransparency(boolean normalTransparency) {
        this.normalTransparency = normalTransparency;
        return this;
    }

    public LaserRenderer length(float length) {
        this.length = length;
        return this;
    }

    public float getLength() {
        return this.length;
    }

    public Vec3 getLastOrigin() {
        return this.lastOrigin;
    }

    public Vec3 getLastTarget() {
        return this.lastTarget;
    }

    /** Turns the pose from the origin to face the target, spun by the beam's rotation, and draws. */
    public void faceAndRender(DataContext context, PoseStack poseStack, MultiBufferSource bufferSource, Vec3 origin,
                              Vec3 target, int ticks, float partialTick) {
        double dx = target.f_82479_ - origin.f_82479_;
        double dy = target.f_82480_ - origin.f_82480_;
        double dz = target.f_82481_ - origin.f_82481_;
        float yaw = (float) Math.atan2(dx, dz);
        float pitch = (float) Math.atan2(Math.sqrt(dx * dx + dz * dz), dy);
        float spin = (float) Math.toRadians(this.rotate + (ticks + partialTick) * this.rotationSpeed);
        poseStack.m_85836_();
        poseStack.m_85837_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        poseStack.m_252781_(new Quaternionf().rotationY(yaw));
        poseStack.m_252781_(new Quaternionf().rotationX(pitch));
        poseStack.m_252781_(new Quaternionf().rotationY(spin));
        this.lastOrigin = origin;
        this.lastTarget = target;
        poseStack.m_85849_();
    }
}
