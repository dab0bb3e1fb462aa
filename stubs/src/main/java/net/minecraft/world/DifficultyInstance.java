// Part of the stand-in host: a plain replacement for Minecraft's DifficultyInstance, written from the mod's calls.
package net.minecraft.world;

/**
 * The difficulty at a place and time, handed to finalizeSpawn. The mod reads nothing from it
 * beyond its presence, so it keeps the level's difficulty and the inputs it was made from.
 */
public class DifficultyInstance {
    private final Difficulty base;
    private final long levelTime;
    private final long chunkInhabitedTime;
    private final float moonBrightness;

    /**
     * Keeps the inputs only; Minecraft's constructor also computes an effective difficulty from
     * them.
     */
    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.levelTime = levelTime;
        this.chunkInhabitedTime = chunkInhabitedTime;
        this.moonBrightness = moonBrightness;
    }

    public Difficulty m_19048_() {
        return base;
    }

    @Override
    public String toString() {
        return "DifficultyInstance{" + base + ", levelTime=" + levelTime + ", inhabited=" + chunkInhabitedTime
                + ", moon=" + moonBrightness + "}";
    }
}
