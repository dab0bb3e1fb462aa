/*
 * Silences hurt sounds for players who hold either Chronosapien power: getHurtSound answers null
 * and playHurtSound is cancelled. Both injections share one power check, and other living entities
 * are untouched.
 */
package chrono.mixin.common;

import chrono.compat.PalladiumIntegration;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Suppresses hurt sounds for players with a Chronosapien power.
 */
@Mixin({LivingEntity.class, Player.class})
public class ChronosapienHurtSoundMixin {

    // Targets both LivingEntity and Player so that Player's override of getHurtSound is
    // intercepted as well; the null return replaces whatever sound would have been chosen.
    @Inject(method = "getHurtSound", at = @At("HEAD"), cancellable = true)
    private void chrono$getHurtSound(DamageSource source, CallbackInfoReturnable<SoundEvent> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self instanceof Player player && chrono$isChronosapien(player)) {
            cir.setReturnValue(null);
        }
    }

    // require = 0 lets this injection find no playHurtSound on one of the target classes without
    // failing the mixin.
    @Inject(method = "playHurtSound", at = @At("HEAD"), cancellable = true, require = 0)
    private void chrono$playHurtSound(DamageSource source, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self instanceof Player player && chrono$isChronosapien(player)) {
            ci.cancel();
        }
    }

    private static boolean chrono$isChronosapien(Player player) {
        return PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien")
                || PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien_upgrade");
    }
}
