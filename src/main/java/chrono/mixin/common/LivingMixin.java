package chrono.mixin.common;

import chrono.time.TimeManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Player.die / LivingEntity.die — skip while rewinding.
 * Creeper.explodeCreeper — same for explosions during rewind.
 */
@Mixin({LivingEntity.class, Player.class, ServerPlayer.class})
public class LivingMixin {

    // Targets all three classes so the Player and ServerPlayer die overrides are cancelled too,
    // not just the LivingEntity version.
    @Inject(method = "die", at = @At("HEAD"), cancellable = true)
    private void cancelDeathDuringRewind(DamageSource source, CallbackInfo ci) {
        // While rewinding, the death is skipped completely, so no drops, death events or removal
        // happen.
        if (TimeManager.get().isRewinding()) ci.cancel();
    }

    @Mixin(Creeper.class)
    public abstract static class CreeperMixin {

        /**
         * Skipping the explosion leaves the creeper alive while a rewind is in progress.
         */
        @Inject(method = "explodeCreeper", at = @At("HEAD"), cancellable = true)
        private void cancelExplosionDuringRewind(CallbackInfo ci) {
            if (TimeManager.get().isRewinding()) ci.cancel();
        }
    }
}
