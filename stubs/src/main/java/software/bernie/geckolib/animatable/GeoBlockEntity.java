// Part of the stand-in host: a plain replacement for GeckoLib 4's GeoBlockEntity, written from the mod's calls.
package software.bernie.geckolib.animatable;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** A GeckoLib-animated block entity; its animation clock is its level's game time. */
public interface GeoBlockEntity extends GeoAnimatable {

    @Override
    default double getTick(Object blockEntity) {
        Level level = ((BlockEntity) blockEntity).m_58904_();
        return level == null ? 0 : level.m_46467_();
    }

    /**
     * Starts a triggerable animation. Client and server share one process here, so the
     * controller is told directly instead of through a packet.
     */
    default void triggerAnim(@Nullable String controllerName, String animName) {
        // A block entity is one instance, so its cache has a single manager whatever the id.
        getAnimatableInstanceCache().getManagerForId(0).tryTriggerAnimation(controllerName, animName);
    }
}
