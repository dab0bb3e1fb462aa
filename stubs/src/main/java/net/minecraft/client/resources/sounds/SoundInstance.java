// Part of the stand-in host: a plain replacement for Minecraft's SoundInstance, written from the mod's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound to be played: what, from which source, how loud, where and whether it loops. */
public interface SoundInstance {
    /** getLocation */
    ResourceLocation m_7904_();

    /** getSource */
    SoundSource m_8070_();

    /** isLooping */
    boolean m_7775_();

    /** isRelative */
    boolean m_7796_();

    /** getDelay */
    int m_7766_();

    /** getVolume */
    float m_7769_();

    /** getPitch */
    float m_7783_();

    /** getX */
    double m_7772_();

    /** getY */
    double m_7780_();

    /** getZ */
    double m_7778_();

    /** getAttenuation */
    Attenuation m_7438_();

    /** canPlaySound */
    default boolean m_7767_() {
        return true;
    }

    /** createUnseededRandom */
    static RandomSource m_235150_() {
        return RandomSource.m_216327_();
    }

    /** How the volume falls off with distance. */
    enum Attenuation {
        NONE,
        LINEAR
    }
}
