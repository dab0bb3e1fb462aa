// Part of the stand-in host: a plain replacement for Minecraft's walk animation state, written from the mod's calls.
package net.minecraft.world.entity;

/** How far a living entity's legs have swung and how fast they swing now. */
public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    /** setSpeed */
    public void m_267771_(float speed) {
        this.speed = speed;
    }

    /** update: eases the speed towards the target and advances the swing */
    public void m_267566_(float targetSpeed, float factor) {
        this.speedOld = this.speed;
        this.speed += (targetSpeed - this.speed) * factor;
        this.position += this.speed;
    }

    /** speed */
    public float m_267731_() {
        return this.speed;
    }

    /** speed(partialTick) */
    public float m_267711_(float partialTick) {
        return this.speedOld + (this.speed - this.speedOld) * partialTick;
    }

    /** position */
    public float m_267756_() {
        return this.position;
    }

    /** position(partialTick) */
    public float m_267590_(float partialTick) {
        return this.position - this.speed * (1.0F - partialTick);
    }

    /** isMoving */
    public boolean m_267780_() {
        return this.speed > 1.0E-5F;
    }
}
