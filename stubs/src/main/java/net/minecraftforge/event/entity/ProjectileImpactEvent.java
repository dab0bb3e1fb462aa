// Part of the stand-in host: a plain replacement for Forge's ProjectileImpactEvent, written from the mod's calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.Cancelable;

/** Posted before a projectile acts on what it hit; the impact result says how to go on. */
@Cancelable
public class ProjectileImpactEvent extends EntityEvent {
    private final HitResult ray;
    private final Projectile projectile;
    private ImpactResult result = ImpactResult.DEFAULT;

    public ProjectileImpactEvent(Projectile projectile, HitResult ray) {
        super(projectile);
        this.ray = ray;
        this.projectile = projectile;
    }

    public HitResult getRayTraceResult() {
        return ray;
    }

    public Projectile getProjectile() {
        return projectile;
    }

    public void setImpactResult(ImpactResult newResult) {
        this.result = newResult;
    }

    public ImpactResult getImpactResult() {
        return isCanceled() ? ImpactResult.SKIP_ENTITY : result;
    }

    public enum ImpactResult {
        /** The impact happens as usual. */
        DEFAULT,
        /** The projectile ignores the hit entity and flies on. */
        SKIP_ENTITY,
        /** The projectile stops where it is, the impact is not applied, and it is not removed. */
        STOP_AT_CURRENT,
        /** As STOP_AT_CURRENT, without damage. */
        STOP_AT_CURRENT_NO_DAMAGE
    }
}
