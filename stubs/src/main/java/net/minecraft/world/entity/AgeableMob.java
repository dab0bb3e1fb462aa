// Part of the stand-in host: a plain replacement for Minecraft's AgeableMob, written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/** A mob that is a baby while its age is below zero and grows up over time. */
public abstract class AgeableMob extends PathfinderMob {
    /** age */
    protected int f_146733_;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    /** getAge */
    public int m_146764_() {
        return this.f_146733_;
    }

    /** setAge */
    public void m_146762_(int age) {
        // Vanilla setAge also syncs the baby flag and calls ageBoundaryReached when crossing zero.
        this.f_146733_ = age;
    }

    /** isBaby */
    @Override
    public boolean m_6162_() {
        return this.f_146733_ < 0;
    }

    /** setBaby */
    public void m_6863_(boolean baby) {
        this.m_146762_(baby ? -24000 : 0);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_6084_() && !this.m_9236_().f_46443_) {
            if (this.f_146733_ < 0) {
                this.f_146733_++;
            } else if (this.f_146733_ > 0) {
                this.f_146733_--;
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Age", this.f_146733_);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_146733_ = tag.m_128451_("Age");
    }
}
