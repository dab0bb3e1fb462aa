// Part of the stand-in host: a plain replacement for GeckoLib 4's AnimatableManager, written from the mod's calls.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nullable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** The controllers of one animatable instance, filled by its registerControllers. */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> animationControllers;
    private double lastUpdateTime;
    private boolean isFirstTick = true;
    private double firstTickTime = -1;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar(new ArrayList<>());
        animatable.registerControllers(registrar);
        Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();
        for (AnimationController controller : registrar.controllers) {
            controllers.put(controller.getName(), controller);
        }
        this.animationControllers = controllers;
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return this.animationControllers;
    }

    public void addController(AnimationController<T> controller) {
        this.animationControllers.put(controller.getName(), controller);
    }

    public void removeController(String name) {
        this.animationControllers.remove(name);
    }

    public void updatedAt(double updateTime) {
        this.lastUpdateTime = updateTime;
    }

    public double getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public void startedAt(double time) {
        this.firstTickTime = time;
        this.isFirstTick = false;
    }

    public double getFirstTickTime() {
        return this.firstTickTime;
    }

    public boolean isFirstTick() {
        return this.isFirstTick;
    }

    /**
     * One animation pass: runs every controller at the given tick. The lookup gives an Animation
     * by name from the model's animation file (null when there is no model or no file); the
     * renderers pass their model's, and a host without renderers may pass null.
     */
    public void animate(T animatable, AnimationState<T> state, double tick,
                        @Nullable Function<String, Animation> animationLookup) {
        if (this.isFirstTick) {
            startedAt(tick);
        }
        state.animationTick = tick - this.firstTickTime;
        for (AnimationController<T> controller : this.animationControllers.values()) {
            controller.process(state, tick, animationLookup);
        }
        updatedAt(tick);
    }

    /** Triggers the named animation in the first controller that has it registered. */
    public void tryTriggerAnimation(String animName) {
        for (AnimationController<T> controller : this.animationControllers.values()) {
            if (controller.tryTriggerAnimation(animName)) {
                return;
            }
        }
    }

    /** Triggers in the named controller, or in any controller when the name is null. */
    public void tryTriggerAnimation(@Nullable String controllerName, String animName) {
        if (controllerName == null) {
            tryTriggerAnimation(animName);
            return;
        }
        AnimationController<T> controller = this.animationControllers.get(controllerName);
        if (controller != null) {
            controller.tryTriggerAnimation(animName);
        }
    }

    /** Collects the controllers an animatable registers. */
    public static final class ControllerRegistrar {
        private final List<AnimationController<? extends GeoAnimatable>> controllers;

        public ControllerRegistrar(List<AnimationController<? extends GeoAnimatable>> controllers) {
            this.controllers = controllers;
        }

        public ControllerRegistrar add(AnimationController<?> controller) {
            this.controllers.add(controller);
            return this;
        }

        public ControllerRegistrar add(AnimationController<?>... controllers) {
            Collections.addAll(this.controllers, controllers);
            return this;
        }

        public ControllerRegistrar remove(String name) {
            this.controllers.removeIf(controller -> controller.getName().equals(name));
            return this;
        }
    }
}
