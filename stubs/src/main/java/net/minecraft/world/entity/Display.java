// Part of the stand-in host: a plain replacement for Minecraft's display entities, written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/** Entities that only show something; they keep their saved display settings. */
public abstract class Display extends Entity {
    /**
     * Keys such as billboard and view_range are dropped on load; vanilla keeps them.
     */
    private static final String[] COMPOUND_KEYS = {"block_state", "brightness", "transformation"};
    private CompoundTag displayData = new CompoundTag();

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
    }

    /** the display keys of the last loaded tag (block_state, brightness, transformation ...) */
    public CompoundTag displayData() {
        return this.displayData;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        CompoundTag kept = new CompoundTag();
        for (String key : COMPOUND_KEYS) {
            if (tag.m_128441_(key)) {
                kept.m_128365_(key, tag.m_128469_(key).m_6426_());
            }
        }
        if (tag.m_128441_("glow_color_override")) {
            kept.m_128405_("glow_color_override", tag.m_128451_("glow_color_override"));
        }
        this.displayData = kept;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        for (String key : COMPOUND_KEYS) {
            if (this.displayData.m_128441_(key)) {
                tag.m_128365_(key, this.displayData.m_128469_(key).m_6426_());
            }
        }
        if (this.displayData.m_128441_("glow_color_override")) {
            tag.m_128405_("glow_color_override", this.displayData.m_128451_("glow_color_override"));
        }
    }

    /** Shows a block state. */
    public static class BlockDisplay extends Display {
        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }
    }
}
