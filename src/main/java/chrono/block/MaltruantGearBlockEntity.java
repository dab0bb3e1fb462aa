/*
 * Block entity that gives each placed gear a GeckoLib animation looping a single idle clip
 * forever. Its type comes from BlockRegistry.MALTRUANT_GEAR, so instances can be created only
 * after block-entity registration has run. It stores no state of its own beyond the animation
 * cache.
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

public class MaltruantGearBlockEntity extends BlockEntity implements GeoAnimatable {
    /**
     * Per-instance cache, created once with this entity as its owner and returned unchanged by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public MaltruantGearBlockEntity(BlockPos pos, BlockState state) {
        super(BlockRegistry.MALTRUANT_GEAR.get(), pos, state);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 ticks means the controller switches animations without
        // blending.
        controllers.add(new AnimationController<>(this, "main_controller", 0, this::animationPredicate));
    }

    /**
     * Every call sets the same looping idle clip and returns CONTINUE, so the animation never
     * stops or changes.
     */
    private <E extends GeoAnimatable> PlayState animationPredicate(AnimationState<E> event) {
        event.getController().setAnimation(RawAnimation.begin().thenLoop("animation.maltruant_gear_block.idle"));
        return PlayState.CONTINUE;
    }


    // GeckoLib boilerplate
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object animatable) {
        // The tick follows the current render tick so the animation advances.
        return RenderUtils.getCurrentTick();
    }

}
