// Part of the stand-in host: a plain replacement for Palladium's GeckoLayerState, written from the mod's calls.
package net.threetag.palladium.compat.geckolib.renderlayer;

import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/** The animatable of one Gecko render layer on one entity; it is animated on the entity's clock. */
public class GeckoLayerState implements GeoAnimatable {
    public final GeckoRenderLayer layer;
    private final Entity entity;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public GeckoLayerState(GeckoRenderLayer layer, Entity entity) {
        this.layer = layer;
        this.entity = entity;
    }

    public Entity getEntity() {
        return this.entity;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The layer's pack defines no animation controllers here.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public double getTick(Object object) {
        return this.entity == null ? 0 : this.entity.f_19797_;
    }
}
