// Part of the stand-in host: a plain replacement for Minecraft's TradeWithPlayerGoal, written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;

/** A trader stands still while a nearby player trades with it. */
public class TradeWithPlayerGoal extends Goal {
    private final AbstractVillager mob;

    public TradeWithPlayerGoal(AbstractVillager mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Goal.Flag.JUMP, Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (!this.mob.m_6084_() || this.mob.m_20069_() || !this.mob.m_20096_() || this.mob.f_19864_) {
            return false;
        }
        Player player = this.mob.m_7962_();
        // Minecraft also requires the player to have a menu open. This stub does not check that.
        return player != null && this.mob.m_20280_(player) <= 16.0D;
    }

    @Override
    public void m_8056_() {
        this.mob.m_21573_().m_26573_();
    }

    @Override
    public void m_8041_() {
        this.mob.m_7189_(null);
    }
}
