// Part of the stand-in host: a plain replacement for Minecraft's Camera, written from the mod's calls.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Where the view is: the entity it follows, its eye position and its rotation. */
public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.f_82478_;
    private final Quaternionf rotation = new Quaternionf();

    /**
     * setup: follows the entity's eyes, placed between its last and current position by the
     * partial tick, and looks the way it looks.
     */
    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse,
            float partialTick) {
        // Level and detached are ignored: unlike Minecraft's, the view never moves back behind the
        // entity.
        this.entity = entity;
        double eyeHeight = entity.m_20188_() - entity.m_20186_();
        this.position = new Vec3(
                Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()) + eyeHeight,
                Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
        float yaw = entity.m_146908_();
        float pitch = entity.m_146909_();
        if (thirdPersonReverse) {
            yaw += 180.0F;
            pitch = -pitch;
        }
        this.rotation.rotationYXZ(-yaw * ((float) Math.PI / 180F), pitch * ((float) Math.PI / 180F), 0.0F);
    }

    /** getEntity */
    public Entity m_90592_() {
        return entity;
    }

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }

    /** rotation */
    public Quaternionf m_253121_() {
        return rotation;
    }
}
