// Part of the stand-in host: a plain replacement for Minecraft's mob categories, written from the mod's calls.
package net.minecraft.world.entity;

/** Spawn groups; the stand-in keeps the name, cap and friendliness only. */
public enum MobCategory {
    MONSTER("monster", 70, false),
    CREATURE("creature", 10, true),
    AMBIENT("ambient", 15, true),
    AXOLOTLS("axolotls", 5, true),
    UNDERGROUND_WATER_CREATURE("underground_water_creature", 5, true),
    WATER_CREATURE("water_creature", 5, true),
    WATER_AMBIENT("water_ambient", 20, true),
    MISC("misc", -1, true);

    private final String name;
    private final int max;
    private final boolean friendly;

    MobCategory(String name, int max, boolean friendly) {
        this.name = name;
        this.max = max;
        this.friendly = friendly;
    }

    /** getName */
    public String m_21607_() {
        return this.name;
    }

    /** getMaxInstancesPerChunk */
    public int m_21608_() {
        return this.max;
    }

    /** isFriendly */
    public boolean m_21609_() {
        return this.friendly;
    }
}
