// Part of the stand-in host: a plain replacement for GeckoLib 4's SingletonAnimatableInstanceCache, written from the mod's calls.
package software.bernie.geckolib.core.animatable.instance;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;

/** One manager for the one animatable that owns the cache; the id is not needed. */
public class SingletonAnimatableInstanceCache extends AnimatableInstanceCache {
    private AnimatableManager<?> manager;

    public SingletonAnimatableInstanceCache(GeoAnimatable animatable) {
        super(animatable);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long uniqueId) {
        // Built on first use, because registerControllers may read fields set after the cache
        // was created in the animatable's constructor.
        if (this.manager == null) {
            this.manager = new AnimatableManager<>(this.animatable);
        }
        return (AnimatableManager<T>) this.manager;
    }
}
