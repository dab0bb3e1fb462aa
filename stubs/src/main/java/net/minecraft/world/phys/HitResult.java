// Part of the stand-in host: a plain replacement for net.minecraft.world.phys.HitResult, written from the mod's calls.
package net.minecraft.world.phys;

/** Where a ray or an attack landed. */
public abstract class HitResult {
    protected final Vec3 f_82445_;

    protected HitResult(Vec3 location) {
        this.f_82445_ = location;
    }

    public Vec3 m_82450_() {
        return f_82445_;
    }

    public abstract Type m_6662_();

    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
