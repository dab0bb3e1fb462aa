// Part of the stand-in host: a plain replacement for GeckoLib 4's GeoModel, written from the mod's calls.
package software.bernie.geckolib.model;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationState;

/** Names an animatable's geo, texture and animation files, and runs its animation passes. */
public abstract class GeoModel<T extends GeoAnimatable> {

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public RenderType getRenderType(T animatable, ResourceLocation texture) {
        return RenderType.m_110458_(texture);
    }

    public BakedGeoModel getBakedModel(ResourceLocation location) {
        return GeckoLibCache.getBakedModel(location);
    }

    /** The named animation of this animatable's animation file, or null when it is not there. */
    public Animation getAnimation(T animatable, String name) {
        return GeckoLibCache.getAnimations(getAnimationResource(animatable)).get(name);
    }

    /**
     * One animation pass for the animatable: every controller of its instance runs its state
     * handler and advances, at the animatable's tick plus the partial tick.
     */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        double tick = animatable.getTick(animatable) + animationState.getPartialTick();
        manager.animate(animatable, animationState, tick, name -> getAnimation(animatable, name));
        setCustomAnimations(animatable, instanceId, animationState);
    }

    /** Hook for subclasses to pose bones by hand after the controllers ran. */
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }
}
