// Part of the stand-in host: a plain replacement for Minecraft's ExperienceOrb, written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A ball of experience that falls, ages and disappears after five minutes. */
public class ExperienceOrb extends Entity {
    /** age */
    public int f_20767_;
    /** value */
    public int f_20770_;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.f_20570_, level);
        this.m_6034_(x, y, z);
        this.m_146922_(this.f_19796_.m_188501_() * 360.0F);
        this.f_20770_ = value;
    }

    /** award: spawns orbs adding up to the amount, in the usual orb sizes */
    public static void m_147082_(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            int value = m_20782_(amount);
            amount -= value;
            // Each orb is spawned fresh here; the game first tries to add the value to a matching
            // orb nearby.
            level.m_7967_(new ExperienceOrb(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, value));
        }
    }

    /** getExperienceValue: the largest standard orb size not above the amount */
    public static int m_20782_(int amount) {
        int[] sizes = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3, 1};
        for (int size : sizes) {
            if (amount >= size) {
                return size;
            }
        }
        return 1;
    }

    /** getValue */
    public int m_20801_() {
        return this.f_20770_;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.applyMotionWithGravity(0.03D, 0.98D);
        this.f_20767_++;
        if (this.f_20767_ >= 6000) {
            this.m_146870_();
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128376_("Age", (short) this.f_20767_);
        tag.m_128405_("Value", this.f_20770_);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.f_20767_ = tag.m_128448_("Age");
        this.f_20770_ = tag.m_128451_("Value");
    }
}
