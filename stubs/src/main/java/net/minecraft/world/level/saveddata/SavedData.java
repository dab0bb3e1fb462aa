// Part of the stand-in host: a plain replacement for net.minecraft.world.level.saveddata.SavedData, written from the mod's calls.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

/** Data kept per level under a name; the dirty flag says it has changed since last saved. */
public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag m_7176_(CompoundTag tag);

    public void m_77762_() {
        // Nothing here ever clears the flag; Minecraft clears it after saving.
        this.dirty = true;
    }

    public boolean m_77764_() {
        return dirty;
    }

    // Mojang name, called from ServerEvents.java.
    public void setDirty() {
        m_77762_();
    }
}
