// Part of the stand-in host: a plain replacement for GeckoLib 4's AnimationController, written from the mod's calls.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Plays one RawAnimation at a time for its animatable. Each animation pass runs the state handler
 * (unless a triggered animation is playing), which picks the animation, and then advances the
 * current stage by the animatable's tick. Stage lengths come from the model's animation file when
 * it is on the class path; an animation whose length is unknown counts as zero ticks long.
 */
public class AnimationController<T extends GeoAnimatable> {
    protected final T animatable;
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    protected final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    protected double transitionLength;
    protected double animationSpeed = 1;

    protected RawAnimation currentRawAnimation;
    protected RawAnimation triggeredAnimation;
    protected State animationState = State.STOPPED;
    protected boolean needsAnimationReload = false;

    protected int stageIndex;
    protected double stageStartTick;
    protected double transitionStartTick;
    protected double lastTick;
    protected Function<String, Animation> animationLookup = name -> null;

    public AnimationController(T animatable, AnimationStateHandler<T> stateHandler) {
        this(animatable, "base_controller", 0, stateHandler);
    }

    public AnimationController(T animatable, int transitionTickTime, AnimationStateHandler<T> stateHandler) {
        this(animatable, "base_controller", transitionTickTime, stateHandler);
    }

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> stateHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = stateHandler;
    }

    public String getName() {
        return this.name;
    }

    public T getAnimatable() {
        return this.animatable;
    }

    /** Registers an animation that triggerAnim can start by name. */
    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        this.triggerableAnimations.put(name, animation);
        return this;
    }

    /**
     * Starts a registered triggerable animation on the next animation pass. Answers false, and
     * changes nothing, when no animation was registered under that name.
     */
    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = this.triggerableAnimations.get(animName);
        if (animation == null) {
            return false;
        }
        this.triggeredAnimation = animation;
        this.needsAnimationReload = true;
        return true;
    }

    public boolean isPlayingTriggeredAnimation() {
        return this.triggeredAnimation != null && !hasAnimationFinished();
    }

    public void setAnimation(RawAnimation rawAnimation) {
        if (rawAnimation == null || rawAnimation.getAnimationStages().isEmpty()) {
            stop();
            return;
        }
        // The same animation set again keeps playing from where it is; only a different one, or
        // a forced reset, starts over.
        if (this.needsAnimationReload || !rawAnimation.equals(this.currentRawAnimation)) {
            start(rawAnimation, this.lastTick);
        }
    }

    public RawAnimation getCurrentRawAnimation() {
        return this.currentRawAnimation;
    }

    public State getAnimationState() {
        return this.animationState;
    }

    public boolean hasAnimationFinished() {
        return this.currentRawAnimation != null && this.animationState == State.STOPPED;
    }

    public void forceAnimationReset() {
        this.needsAnimationReload = true;
    }

    public void stop() {
        this.animationState = State.STOPPED;
    }

    public void setAnimationSpeed(double speed) {
        this.animationSpeed = speed;
    }

    public double getAnimationSpeed() {
        return this.animationSpeed;
    }

    public AnimationController<T> setTransitionLength(int ticks) {
        this.transitionLength = ticks;
        return this;
    }

    /**
     * One animation pass at the given tick. The lookup gives the Animation for a name from the
     * model's animation file, or null when it is not known.
     */
    public void process(AnimationState<T> state, double tick, Function<String, Animation> animationLookup) {
        this.lastTick = tick;
        if (animationLookup != null) {
            this.animationLookup = animationLookup;
        }
        state.withController(this);

        if (this.triggeredAnimation != null) {
            if (this.needsAnimationReload || this.currentRawAnimation != this.triggeredAnimation) {
                start(this.triggeredAnimation, tick);
            }
        } else {
            PlayState playState = this.stateHandler.handle(state);
            if (playState == PlayState.STOP || this.currentRawAnimation == null) {
                stop();
                // Whatever the handler sets after a stop plays again from its start.
                this.needsAnimationReload = true;
                return;
            }
        }

        advance(tick);

        if (this.triggeredAnimation != null && this.animationState == State.STOPPED) {
            // A finished triggered animation hands control back to the state handler.
            this.triggeredAnimation = null;
            this.needsAnimationReload = true;
        }
    }

    protected void start(RawAnimation animation, double tick) {
        this.currentRawAnimation = animation;
        this.needsAnimationReload = false;
        this.stageIndex = 0;
        this.transitionStartTick = tick;
        this.stageStartTick = tick + this.transitionLength;
        this.animationState = this.transitionLength > 0 ? State.TRANSITIONING : State.RUNNING;
    }

    protected void advance(double tick) {
        if (this.animationState == State.TRANSITIONING) {
            if (tick - this.transitionStartTick < this.transitionLength) {
                return;
            }
            this.animationState = State.RUNNING;
        }
        if (this.animationState != State.RUNNING || this.currentRawAnimation == null) {
            return;
        }
        List<RawAnimation.Stage> stages = this.currentRawAnimation.getAnimationStages();
        // A speed of zero plays at normal speed in this stub, unlike GeckoLib, where a zero speed
        // holds the animation on its current frame.
        double speed = this.animationSpeed > 0 ? this.animationSpeed : 1;
        while (true) {
            RawAnimation.Stage stage = stages.get(this.stageIndex);
            double length = stageLength(stage);
            double elapsed = (tick - this.stageStartTick) * speed;
            if (elapsed < length) {
                return;
            }
            Animation.LoopType loopType = loopTypeOf(stage);
            if (loopType == Animation.LoopType.LOOP) {
                // A looping stage repeats for ever; a zero-length loop simply stays running.
                if (length > 0) {
                    this.stageStartTick += Math.floor(elapsed / length) * length / speed;
                }
                return;
            }
            if (this.stageIndex + 1 < stages.size()) {
                this.stageStartTick += length / speed;
                this.stageIndex++;
                continue;
            }
            this.animationState = loopType == Animation.LoopType.HOLD_ON_LAST_FRAME ? State.PAUSED : State.STOPPED;
            return;
        }
    }

    protected double stageLength(RawAnimation.Stage stage) {
        if (RawAnimation.WAIT_ANIMATION.equals(stage.animationName())) {
            return stage.additionalTicks();
        }
        Animation animation = this.animationLookup.apply(stage.animationName());
        return animation == null ? 0 : animation.length();
    }

    protected Animation.LoopType loopTypeOf(RawAnimation.Stage stage) {
        if (stage.loopType() != Animation.LoopType.DEFAULT) {
            return stage.loopType();
        }
        Animation animation = this.animationLookup.apply(stage.animationName());
        return animation == null ? Animation.LoopType.PLAY_ONCE : animation.loopType();
    }

    /** The stage of the current animation being played, or null before any animation. */
    public RawAnimation.Stage getCurrentStage() {
        if (this.currentRawAnimation == null) {
            return null;
        }
        return this.currentRawAnimation.getAnimationStages().get(this.stageIndex);
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    public enum State {
        RUNNING,
        TRANSITIONING,
        PAUSED,
        STOPPED
    }
}
