// Part of the stand-in host: a plain replacement for net.minecraft.world.damagesource.DamageScaling, written from the mod's calls.
package net.minecraft.world.damagesource;

/** Whether damage grows with difficulty. */
public enum DamageScaling {
    NEVER("never"),
    WHEN_CAUSED_BY_LIVING_NON_PLAYER("when_caused_by_living_non_player"),
    ALWAYS("always");

    private final String id;

    DamageScaling(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public static DamageScaling byId(String id) {
        for (DamageScaling s : values()) if (s.id.equals(id)) return s;
        throw new IllegalArgumentException("Unknown damage scaling: " + id);
    }
}
