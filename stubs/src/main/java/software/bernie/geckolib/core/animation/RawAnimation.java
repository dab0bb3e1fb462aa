// Part of the stand-in host: a plain replacement for GeckoLib 4's RawAnimation, written from the mod's calls.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** A chain of animation stages built with begin().thenX(...); equal when the stages are equal. */
public final class RawAnimation {
    /** The animation name used for a pause stage added by thenWait. */
    public static final String WAIT_ANIMATION = "internal.wait";

    private final List<Stage> animationList = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public static RawAnimation copyOf(RawAnimation other) {
        RawAnimation copy = begin();
        copy.animationList.addAll(other.animationList);
        return copy;
    }

    public RawAnimation thenPlay(String animationName) {
        return then(animationName, Animation.LoopType.PLAY_ONCE);
    }

    public RawAnimation thenLoop(String animationName) {
        return then(animationName, Animation.LoopType.LOOP);
    }

    public RawAnimation thenPlayAndHold(String animationName) {
        return then(animationName, Animation.LoopType.HOLD_ON_LAST_FRAME);
    }

    public RawAnimation thenWait(int ticks) {
        this.animationList.add(new Stage(WAIT_ANIMATION, Animation.LoopType.PLAY_ONCE, ticks));
        return this;
    }

    public RawAnimation thenPlayXTimes(String animationName, int times) {
        for (int i = 0; i < times; i++) {
            thenPlay(animationName);
        }
        return this;
    }

    public RawAnimation then(String animationName, Animation.LoopType loopType) {
        this.animationList.add(new Stage(animationName, loopType, 0));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return Collections.unmodifiableList(this.animationList);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof RawAnimation other && this.animationList.equals(other.animationList));
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.animationList);
    }

    @Override
    public String toString() {
        return "RawAnimation" + this.animationList;
    }

    /** One step of the chain; additionalTicks is the length of a wait stage. */
    public record Stage(String animationName, Animation.LoopType loopType, int additionalTicks) {
    }
}
