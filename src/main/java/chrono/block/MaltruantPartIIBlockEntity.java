/*
 * Block entity that plays a GeckoLib animation for the MALTRUANT_PARTII block type.
 * registerControllers adds one controller whose predicate keeps a looping idle animation running.
 * The cache holds the per-instance animation state, and getTick supplies the render tick that the
 * animation clock reads.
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

public class MaltruantPartIIBlockEntity extends BlockEntity implements GeoAnimatable {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public MaltruantPartIIBlockEntity(BlockPos pPos, BlockState pBlockState) {
        super(BlockRegistry.MALTRUANT_PARTII.get(), pPos, pBlockState);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 0 is the controller's transition time in ticks, so the idle loop starts without
        // blending from a previous animation.
        controllers.add(new AnimationController<>(this, "main_controller", 0, this::animationPredicate));
    }

    private <E extends GeoAnimatable> PlayState animationPredicate(AnimationState<E> event) {
        // The predicate sets the same looping animation each time it is evaluated and returns
        // CONTINUE, so the idle loop never stops or switches.
        event.getController().setAnimation(RawAnimation.begin().thenLoop("animation.maltruant_part2_block.idle"));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object o) {
        // Returns the current render tick so the animation advances.
        return RenderUtils.getCurrentTick();
    }
}
