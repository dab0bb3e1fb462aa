// Part of the stand-in host: a plain replacement for GeckoLib 4's GeoAnimatable, written from the mod's calls.
package software.bernie.geckolib.core.animatable;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;

/** Anything GeckoLib can animate: it registers its controllers and owns an instance cache. */
public interface GeoAnimatable {

    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** The animation clock, in ticks, that controllers are advanced with. */
    double getTick(Object object);
}
