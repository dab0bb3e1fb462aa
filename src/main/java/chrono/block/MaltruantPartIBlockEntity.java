/*
 * Holds the animation state for the first part block. GeckoLib gets one controller that keeps
 * looping the part1 idle animation, a per-entity instance cache, and a tick source taken from the
 * render tick.
 */
package chrono.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;
import software.bernie.geckolib.util.RenderUtils;

public class MaltruantPartIBlockEntity extends BlockEntity implements GeoAnimatable {
    /**
     * Created with this block entity, so two placed parts never share animation state.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public MaltruantPartIBlockEntity(BlockPos pos, BlockState state) {
        super(BlockRegistry.MALTRUANT_PARTI.get(), pos, state);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 0 passed as the transition time starts the idle loop with no blend.
        controllers.add(new AnimationController<>(this, "main_controller", 0, this::animationPredicate));
    }

    private <E extends GeoAnimatable> PlayState animationPredicate(AnimationState<E> event) {
        // Re-sets the same looping idle animation on every evaluation and returns CONTINUE, so the
        // controller keeps it running without end.
        event.getController().setAnimation(RawAnimation.begin().thenLoop("animation.maltruant_part1_block.idle"));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Reports the current render tick regardless of the argument, so tick-driven timing advances.
     */
    @Override
    public double getTick(Object o) {
        return RenderUtils.getCurrentTick();
    }
}
