/*
 * Gives every LivingEntity the AnimationStateProvider methods, but only entities that are also
 * GeoEntity report rewind support and real limb-swing values; all other entities get zeros.
 * Reading animation states returns a new empty map on each call.
 */
package chrono.mixin.common.compat.geckolib;

import chrono.time.AnimationStateProvider;
import chrono.time.AnimationStateRecord;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import software.bernie.geckolib.animatable.GeoEntity;

/**
 * Stub mixin for GeckoLib compatibility.
 */
@Mixin(LivingEntity.class)
public class GeoAnimatableMixin implements AnimationStateProvider {

    @Unique
    private AnimationStateRecord chrono$pendingAnimationState = null;

    @Unique
    private boolean chrono$isGeoEntity() {
        // Casting through Object lets the instanceof test see the real entity class that the mixin
        // is merged into.
        return (Object) this instanceof GeoEntity;
    }

    @Override
    public Map<String, Integer> chrono$getAnimationStates() {
        return new HashMap<>();
    }

    @Override
    public void chrono$setAnimationState(String animName, int tick) {
    }

    @Override
    public void chrono$clearAnimationStates() {
        this.chrono$pendingAnimationState = null;
    }

    @Override
    public float chrono$getLimbSwing() {
        // For a GeoEntity this returns a value read from the entity's f_267362_ field; any other
        // entity returns 0.
        if (chrono$isGeoEntity()) {
            LivingEntity entity = (LivingEntity) (Object) this;
            return entity.f_267362_.m_267756_();
        }
        return 0f;
    }

    @Override
    public float chrono$getLimbSwingAmount() {
        if (chrono$isGeoEntity()) {
            LivingEntity entity = (LivingEntity) (Object) this;
            return entity.f_267362_.m_267731_();
        }
        return 0f;
    }

    @Override
    public void chrono$setLimbSwing(float swing, float amount) {
    }

    @Override
    public boolean chrono$supportsAnimationRewind() {
        // Rewind support depends on the GeoEntity check alone, so plain living entities report
        // false.
        return chrono$isGeoEntity();
    }
}
