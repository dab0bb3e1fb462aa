/*
 * Rewrites the partial tick handed to GameRenderer.render so that, during a time stop, an unfrozen
 * camera entity renders with the timer's f_92518_ value. ordinal 0 with argsOnly selects the first
 * float parameter of render, and every guard returns the incoming value unchanged.
 */
package chrono.mixin.client;

import chrono.mixin.client.access.MinecraftAccessor;
import chrono.time.TimeClockIntegration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(GameRenderer.class)
public class TimeClockRenderTickMixin {

    /**
     * 修改 GameRenderer.render 的 partialTick 参数。
     * <p>
     * TimeClock 时停期间，镜头实体未被冻结时使用真实 partialTick。
     */
    @ModifyVariable(
            method = "render",
            at = @At("HEAD"),
            ordinal = 0,
            argsOnly = true
    )
    private float chrono_fixRenderPartialTick(float partialTick) {
        Minecraft mc = Minecraft.m_91087_();

        // The state checked is that of the entity returned as the camera, not f_91074_ as in the
        // partial tick mixins.
        Entity cameraEntity = mc.m_91288_();
        if (cameraEntity == null) {
            return partialTick;
        }

        if (!TimeClockIntegration.isPausetimeActive(cameraEntity.m_9236_())) {
            return partialTick;
        }

        if (TimeClockIntegration.isEntityTimeFrozen(cameraEntity)) {
            return partialTick;
        }

        return ((MinecraftAccessor) mc).getTimer().f_92518_;
    }
}
