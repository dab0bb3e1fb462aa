// Part of the stand-in host: a plain replacement for Minecraft's WaterAvoidingRandomStrollGoal, written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Random strolling that does not start while the mob is in water. */
public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed) {
        super(mob, speed);
    }

    @Nullable
    @Override
    protected Vec3 m_7037_() {
        if (this.f_25725_.m_20069_()) {
            // Minecraft looks for a land spot while in water. This stub gives none.
            return null;
        }
        return super.m_7037_();
    }
}
