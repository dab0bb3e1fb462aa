// Part of the stand-in host: a plain replacement for net.minecraft.world.level.block.SoundType, written from the mod's calls.
package net.minecraft.world.level.block;

/** The volume and pitch of a block's sounds (there is no audio; the values are kept). */
public class SoundType {
    public static final SoundType f_56742_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_154661_ = new SoundType(1.0F, 1.0F);

    public final float f_56731_;
    public final float f_56732_;

    public SoundType(float volume, float pitch) {
        this.f_56731_ = volume;
        this.f_56732_ = pitch;
    }
}
