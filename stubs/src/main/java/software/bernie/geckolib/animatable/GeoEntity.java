// Part of the stand-in host: a plain replacement for GeckoLib 4's GeoEntity, written from the mod's calls.
package software.bernie.geckolib.animatable;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** A GeckoLib-animated entity; its animation clock is the entity's tick count. */
public interface GeoEntity extends GeoAnimatable {

    @Override
    default double getTick(Object entity) {
        return ((Entity) entity).f_19797_;
    }

    /**
     * Starts a triggerable animation. Client and server share one process here, so the
     * controller is told directly instead of through a packet.
     */
    default void triggerAnim(@Nullable String controllerName, String animName) {
        Entity entity = (Entity) this;
        getAnimatableInstanceCache().getManagerForId(entity.m_19879_()).tryTriggerAnimation(controllerName, animName);
    }
}
