/*
 * Makes Minecraft's getPartialTick and getFrameTime return the timer's f_92518_ value when
 * TickrateAPI is loaded and the local player qualifies for the vanilla client partial tick. Each
 * guard returns early and lets the original method run. Only when all guards pass is the return
 * value set, which skips the original body.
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
public class TickrateAPIPartialTickMixin {

    /**
     * TickrateAPI 存在且本地玩家应使用原版客户端 partialTick 时，返回真实 partialTick。
     * <p>
     * TimeClock 时停生效或游戏被 TickrateAPI 暂停时保持原行为。
     */
    @Inject(method = {"getPartialTick", "getFrameTime"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void chrono_fixTickrateApiPartialTick(CallbackInfoReturnable<Float> cir) {
        Minecraft mc = (Minecraft) (Object) this;

        // A null f_91073_ leaves the original result in place, and it is checked before any
        // integration call is made.
        if (mc.f_91073_ == null) {
            return;
        }

        if (!TimeClockIntegration.isTickrateApiPresent()) {
            return;
        }

        LocalPlayer player = mc.f_91074_;
        if (player == null) {
            return;
        }

        if (!TimeClockIntegration.shouldUseVanillaClientPartialTick(player)) {
            return;
        }

        /*
         * TimeClock 时停时交给 TimeClock 相关的 Mixin 处理。
         */
        if (TimeClockIntegration.isPausetimeActive(player.m_9236_())) {
            return;
        }

        /*
         * 游戏被 TickrateAPI 暂停时保持原行为。
         */
        if (TimeClockIntegration.isGamePausedByTickrate(Minecraft.m_91087_().m_91092_())) {
            return;
        }

        float actualPartialTick = ((MinecraftAccessor) mc).getTimer().f_92518_;

        cir.setReturnValue(actualPartialTick);
    }
}
