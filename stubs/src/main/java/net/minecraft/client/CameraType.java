// Part of the stand-in host: a plain replacement for Minecraft's CameraType, written from the mod's calls.
package net.minecraft.client;

/** The three views the game cycles through. */
public enum CameraType {
    FIRST_PERSON(true, false),
    THIRD_PERSON_BACK(false, false),
    THIRD_PERSON_FRONT(false, true);

    private final boolean firstPerson;
    /**
     * Unlike Minecraft's, no isMirrored or cycle method exists here.
     */
    private final boolean mirrored;

    CameraType(boolean firstPerson, boolean mirrored) {
        this.firstPerson = firstPerson;
        this.mirrored = mirrored;
    }

    /** isFirstPerson */
    public boolean m_90612_() {
        return firstPerson;
    }
}
