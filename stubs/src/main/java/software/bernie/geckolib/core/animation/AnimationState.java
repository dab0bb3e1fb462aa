// Part of the stand-in host: a plain replacement for GeckoLib 4's AnimationState, written from the mod's calls.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/**
 * What a controller's state handler is given on each animation pass: the animatable, its motion,
 * the partial tick, and the controller currently being handled.
 */
public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final float limbSwing;
    private final float limbSwingAmount;
    private final float partialTick;
    private final boolean isMoving;
    protected AnimationController<T> controller;
    public double animationTick;

    public AnimationState(T animatable, float limbSwing, float limbSwingAmount, float partialTick, boolean isMoving) {
        this.animatable = animatable;
        this.limbSwing = limbSwing;
        this.limbSwingAmount = limbSwingAmount;
        this.partialTick = partialTick;
        this.isMoving = isMoving;
    }

    public double getAnimationTick() {
        return this.animationTick;
    }

    public T getAnimatable() {
        return this.animatable;
    }

    public float getLimbSwing() {
        return this.limbSwing;
    }

    public float getLimbSwingAmount() {
        return this.limbSwingAmount;
    }

    public float getPartialTick() {
        return this.partialTick;
    }

    public boolean isMoving() {
        return this.isMoving;
    }

    public AnimationController<T> getController() {
        return this.controller;
    }

    public AnimationState<T> withController(AnimationController<T> controller) {
        this.controller = controller;
        return this;
    }

    public void setAnimation(RawAnimation animation) {
        this.controller.setAnimation(animation);
    }

    /** Sets the animation and answers CONTINUE, the usual last line of a handler. */
    public PlayState setAndContinue(RawAnimation animation) {
        setAnimation(animation);
        return PlayState.CONTINUE;
    }

    public boolean isCurrentAnimation(RawAnimation animation) {
        // In this stub a null animation answers false even when no animation is current; GeckoLib
        // compares with Objects.equals, so null matches null.
        return animation != null && animation.equals(this.controller.getCurrentRawAnimation());
    }

    public void resetCurrentAnimation() {
        this.controller.forceAnimationReset();
    }

    public void setControllerSpeed(float speed) {
        this.controller.setAnimationSpeed(speed);
    }
}
