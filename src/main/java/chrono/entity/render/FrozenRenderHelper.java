/*
 * Decides, for each living entity, whether the frozen look applies and in which form.
 * shouldRenderFrozenOverlay is the base test and relies on TimeClockIntegration.
 * shouldApplyFrozenMainTint narrows it to entities with no damage flash, and
 * shouldUseFrozenMainTintRenderType narrows it further to entities not kept on the vanilla
 * outline. Every check returns false for null.
 */
package chrono.entity.render;

import chrono.time.TimeClockIntegration;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public final class FrozenRenderHelper {

    public static final float FROZEN_WHITE_OVERLAY_PROGRESS = 0.35f;

    private FrozenRenderHelper() {}

    public static boolean shouldRenderFrozenOverlay(@Nullable Entity entity) {
        // A null or non-living entity fails the pattern match and yields false.
        return entity instanceof LivingEntity livingEntity && shouldRenderFrozenOverlay(livingEntity);
    }

    public static boolean shouldRenderFrozenOverlay(@Nullable LivingEntity livingEntity) {
        // All four conditions must hold. The null check comes first, so the calls after it are
        // never made on null.
        return livingEntity != null
                && livingEntity.m_6084_()
                && !livingEntity.m_20145_()
                && isEntityIndividuallyFrozen(livingEntity);
    }

    private static boolean isEntityIndividuallyFrozen(Entity entity) {
        return TimeClockIntegration.isEntityIndividuallyFrozen(entity);
    }

    public static boolean shouldApplyFrozenMainTint(@Nullable LivingEntity livingEntity) {
        // While isDamageFlashActive holds, the tint is withheld even though the entity is frozen.
        return shouldRenderFrozenOverlay(livingEntity) && !isDamageFlashActive(livingEntity);
    }

    public static boolean shouldUseFrozenMainTintRenderType(@Nullable LivingEntity livingEntity) {
        // Entities for which shouldKeepVanillaOutline holds keep the normal render type even while
        // tinted.
        return shouldApplyFrozenMainTint(livingEntity) && !shouldKeepVanillaOutline(livingEntity);
    }

    public static boolean shouldKeepVanillaOutline(@Nullable LivingEntity livingEntity) {
        return livingEntity != null && Minecraft.m_91087_().m_91314_(livingEntity);
    }

    public static boolean isDamageFlashActive(@Nullable LivingEntity livingEntity) {
        // Either counter above zero counts as a flash. Both at zero, or a null entity, means no
        // flash.
        return livingEntity != null
                && (livingEntity.f_20916_ > 0
                || livingEntity.f_20919_ > 0);
    }

}
