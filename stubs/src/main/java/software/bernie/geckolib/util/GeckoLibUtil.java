// Part of the stand-in host: a plain replacement for GeckoLib 4's GeckoLibUtil, written from the mod's calls.
package software.bernie.geckolib.util;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animatable.instance.SingletonAnimatableInstanceCache;

public final class GeckoLibUtil {
    private GeckoLibUtil() {
    }

    /** Every animatable in the mod is its own single instance, so a singleton cache serves it. */
    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
        // GeckoLib gives items an instanced cache instead.
        return new SingletonAnimatableInstanceCache(animatable);
    }
}
