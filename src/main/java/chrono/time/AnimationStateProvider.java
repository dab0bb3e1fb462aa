package chrono.time;

import java.util.Map;

/**
 * Per-entity animation state that a rewind could restore; GeoAnimatableMixin implements it on every
 * LivingEntity.
 */
public interface AnimationStateProvider {

    /**
     * Keys are animation names and values are the tick each animation had reached.
     */
    Map<String, Integer> chrono$getAnimationStates();

    void chrono$setAnimationState(String animName, int tick);

    void chrono$clearAnimationStates();

    float chrono$getLimbSwing();

    float chrono$getLimbSwingAmount();

    void chrono$setLimbSwing(float swing, float amount);

    boolean chrono$supportsAnimationRewind();
}
