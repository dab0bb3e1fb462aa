package chrono.mixin.client.compat.tickrateapi;

import com.min01.tickrateapi.util.TickrateUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * TickrateAPI fix: disables per-entity timers on the client render thread and
 * resets client interpolation state when an entity's tickrate changes.
 */
@Mixin(value = TickrateUtil.class, remap = false)
public class TickrateCapabilityTickFixMixin {

    /**
     * Reports no per-entity timer for client-side entities queried on the client render thread.
     */
    @Inject(method = "hasTimer", at = @At("HEAD"), cancellable = true)
    private static void chrono$fixHasTimerOnRenderThread(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        try {
            // Only client-side entities queried on the render thread are affected; server and
            // other threads keep TickrateAPI's own answer.
            if (entity.m_9236_().f_46443_ && Minecraft.m_91087_().m_18695_()) {
                cir.setReturnValue(false);
            }
        } catch (Throwable ignored) {
            // Best-effort compatibility fix only.
        }
    }

    /**
     * On the client, lock previous interpolation state to the current position.
     */
    @Inject(method = "setTickrate", at = @At("TAIL"))
    private static void chrono$syncPrevPosOnTickrateChange(Entity entity, float tickrate, CallbackInfo ci) {
        // Setting both the old and previous positions to the current position removes the gap that
        // interpolation would otherwise smear across frames after the rate change.
        if (entity.m_9236_().f_46443_) {
            entity.f_19790_ = entity.m_20185_();
            entity.f_19791_ = entity.m_20186_();
            entity.f_19792_ = entity.m_20189_();
            entity.f_19854_ = entity.m_20185_();
            entity.f_19855_ = entity.m_20186_();
            entity.f_19856_ = entity.m_20189_();
        }
    }
}
