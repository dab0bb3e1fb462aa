// Part of the stand-in host: a plain replacement for net.minecraft.sounds.SoundSource, written from the mod's calls.
package net.minecraft.sounds;

/** The volume category of a sound. */
public enum SoundSource {
    MASTER("master"),
    MUSIC("music"),
    RECORDS("record"),
    WEATHER("weather"),
    BLOCKS("block"),
    HOSTILE("hostile"),
    NEUTRAL("neutral"),
    PLAYERS("player"),
    AMBIENT("ambient"),
    VOICE("voice");

    private final String name;

    SoundSource(String name) {
        this.name = name;
    }

    public String m_12676_() {
        return name;
    }
}
