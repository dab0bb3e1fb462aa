// Part of the stand-in host: a plain replacement for Minecraft's Difficulty, written from the mod's calls.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL(0, "peaceful"),
    EASY(1, "easy"),
    NORMAL(2, "normal"),
    HARD(3, "hard");

    private final int id;
    private final String key;

    Difficulty(int id, String key) {
        this.id = id;
        this.key = key;
    }

    public int m_19028_() {
        return id;
    }

    public String m_19036_() {
        return key;
    }

    public static Difficulty m_19029_(int id) {
        Difficulty[] all = values();
        return all[Math.floorMod(id, all.length)];
    }
}
