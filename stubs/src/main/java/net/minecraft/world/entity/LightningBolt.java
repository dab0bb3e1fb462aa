// Part of the stand-in host: a plain replacement for Minecraft's LightningBolt, written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/** A bolt that lives a few ticks; no fire or damage in the stand-in beyond its lifetime. */
public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    /** setVisualOnly */
    public void m_20874_(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    /** whether the bolt only shows */
    public boolean isVisualOnly() {
        return this.visualOnly;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.life--;
        // Removed at once here; the game's bolt may flash again first.
        if (this.life < 0) {
            this.m_146870_();
        }
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
