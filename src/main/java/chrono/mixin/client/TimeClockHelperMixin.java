/*
 * Hooks TimeClock's TimeFreezeHelper, which is only patched when that class is present, to decide
 * render ticks during a time stop. Both handlers fall through to TimeClock's own code when their
 * argument is null or pausetime is not active in the level. Otherwise the global tick is set to 0,
 * and the per-entity tick is 0 for everything except an unfrozen local player.
 */
package chrono.mixin.client;

import chrono.mixin.client.access.MinecraftAccessor;
import chrono.time.TimeClockIntegration;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "io.github.suel_ki.timeclock.core.helper.TimeFreezeHelper", remap = false)
public abstract class TimeClockHelperMixin {

    /**
     * Single point through which both handlers query pausetime, delegating to
     * TimeClockIntegration.
     */
    private static boolean isPausetimeActiveStable(Level level) {
        return TimeClockIntegration.isPausetimeActive(level);
    }

    /**
     * 修复实体渲染 tick。
     * <p>
     * 本地玩家（自身未被冻结）：
     * <ul>
     *     <li>使用真实渲染 partialTick。</li>
     * </ul>
     * <p>
     * 其他实体：
     * <ul>
     *     <li>保持时停。</li>
     *     <li>仍然强制 renderTick = 0。</li>
     * </ul>
     */
    @Inject(
            method = "modifyRenderTick",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void chrono_fixEntityRenderTick(
            float original,
            Entity entity,
            CallbackInfoReturnable<Float> cir
    ) {
        if (entity == null) {
            return;
        }

        Level level = entity.m_9236_();
        if (!isPausetimeActiveStable(level)) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();

        // Example: during a time stop, a local player who is not frozen gets the timer's f_92518_
        // value, while the same player once frozen, or any other entity, gets 0.
        if (entity == minecraft.f_91074_ && !TimeClockIntegration.isEntityTimeFrozen(entity)) {
            float actualRenderTick = ((MinecraftAccessor) minecraft).getTimer().f_92518_;
            cir.setReturnValue(actualRenderTick);
            return;
        }

        cir.setReturnValue(0.0F);
    }

    /**
     * 时停期间保持全局渲染 tick = 0。
     */
    @Inject(
            method = "modifyGlobalRenderTick",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void chrono_fixGlobalRenderTick(
            float original,
            Level level,
            CallbackInfoReturnable<Float> cir
    ) {
        if (level == null) {
            return;
        }

        if (!isPausetimeActiveStable(level)) {
            return;
        }

        cir.setReturnValue(0.0F);
    }
}
