/*
 * During a TimeClock time stop, replaces getPartialTick's result with the timer's f_92518_ value
 * as long as the local player is not frozen itself. It has no TickrateAPI check and acts only when
 * pausetime is active, which is the case TickrateAPIPartialTickMixin skips.
 */
package chrono.mixin.client;

import chrono.mixin.client.access.MinecraftAccessor;
import chrono.time.TimeClockIntegration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Minecraft.class, priority = 1001)
public class TimeClockPartialTickMixin {

    /**
     * TimeClock 时停期间，本地玩家自身未被冻结时使用真实 partialTick。
     * <p>
     * 其他情况保持原行为。
     */
    @Inject(method = "getPartialTick", at = @At("HEAD"), cancellable = true, remap = false)
    private void chrono_fixPartialTick(CallbackInfoReturnable<Float> cir) {
        Minecraft mc = (Minecraft) (Object) this;

        // A null local player leaves no level to ask about pausetime, so the original result
        // stands.
        LocalPlayer player = mc.f_91074_;
        if (player == null) {
            return;
        }

        if (!TimeClockIntegration.isPausetimeActive(player.m_9236_())) {
            return;
        }

        /*
         * 玩家自身被冻结时保持 TimeClock 原行为。
         */
        if (TimeClockIntegration.isEntityTimeFrozen(player)) {
            return;
        }

        float actualPartialTick = ((MinecraftAccessor) mc).getTimer().f_92518_;

        cir.setReturnValue(actualPartialTick);
    }
}
