/*
 * Client-only MUSIC sound bound to one boss entity, played with no attenuation. Each m_7788_ call
 * raises f_119573_ by 0.05 up to a cap of 1.8. Once the boss reports m_213877_ true or m_6084_
 * false, or fadeOut is called, it lowers the value by 0.05 instead, until it reaches 0.01 or less,
 * where m_119609_ is called.
 */
package chrono.sound;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class BossBgmSound extends AbstractTickableSoundInstance {
    private final LivingEntity boss;
    private boolean fadingIn = true;
    private boolean fadingOut = false;
    private static final float FADE_STEP = 0.05F;

    public BossBgmSound(SoundEvent sound, LivingEntity boss) {
        super(sound, SoundSource.MUSIC, SoundInstance.m_235150_());
        this.boss = boss;
        this.f_119578_ = true;
        this.f_119582_ = true;
        // Starting at one step makes the ramp begin at 0.05, so 35 calls reach the 1.8 cap (0.05 +
        // 35 × 0.05).
        this.f_119573_ = FADE_STEP;
        this.f_119580_ = SoundInstance.Attenuation.NONE;
    }

    @Override
    public void m_7788_() {
        if (boss.m_213877_() || !boss.m_6084_()) {
            fadeOut();
        }
            
        if (fadingIn) {
            f_119573_ += FADE_STEP;
            if (f_119573_ >= 1.8F) {
                f_119573_ = 1.8F;
                fadingIn = false;
            }
        }
        
        if (fadingOut) {
            f_119573_ -= FADE_STEP;
            // Falling from 1.8 takes about 36 calls to cross this threshold.
            if (f_119573_ <= 0.01F) {
                m_119609_();
            }
        }
    }
    
    /**
     * Clearing fadingIn matters, because with both flags set each call would add and then subtract
     * 0.05, and the value would never fall.
     */
    public void fadeOut() {
        fadingOut = true;
        fadingIn = false;
    }
}
