// Part of the stand-in host: a plain replacement for net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings, written from the mod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

/** How a template is placed; each setting is kept. */
public class StructurePlaceSettings {
    private boolean ignoreEntities;
    private boolean finalizeEntities;

    public StructurePlaceSettings m_74392_(boolean ignoreEntities) {
        this.ignoreEntities = ignoreEntities;
        return this;
    }

    public StructurePlaceSettings m_74405_(boolean finalizeEntities) {
        this.finalizeEntities = finalizeEntities;
        return this;
    }


    // Mojang names, called from ServerEvents.java.
    public StructurePlaceSettings setIgnoreEntities(boolean ignoreEntities) {
        return m_74392_(ignoreEntities);
    }

    public StructurePlaceSettings setFinalizeEntities(boolean finalizeEntities) {
        return m_74405_(finalizeEntities);
    }
}
