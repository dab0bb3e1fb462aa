// Part of the stand-in host: a plain replacement for Minecraft's WanderingTrader, written from the mod's calls.
package net.minecraft.world.entity.npc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.LookAtTradingPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TradeWithPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

/** A travelling trader that leaves when its despawn delay runs out (when one is set). */
public class WanderingTrader extends AbstractVillager {
    private int despawnDelay;

    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
    }

    /**
     * Minecraft's trader also drinks potions or milk, flees zombies and illagers, panics and heads
     * to a wander target; this stub adds none of those goals.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new TradeWithPlayerGoal(this));
        this.f_21345_.m_25352_(1, new LookAtTradingPlayerGoal(this));
        this.f_21345_.m_25352_(8, new WaterAvoidingRandomStrollGoal(this, 0.35D));
        this.f_21345_.m_25352_(9, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(10, new RandomLookAroundGoal(this));
    }

    /** updateTrades: the stand-in has no vanilla trade lists */
    @Override
    protected void m_7604_() {
    }

    /** rewardTradeXp */
    @Override
    protected void m_8058_(MerchantOffer offer) {
    }

    /** setDespawnDelay */
    public void m_35891_(int delay) {
        this.despawnDelay = delay;
    }

    /** getDespawnDelay */
    public int m_35876_() {
        return this.despawnDelay;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (!this.m_9236_().f_46443_ && this.despawnDelay > 0 && !this.m_35306_() && --this.despawnDelay == 0) {
            this.m_146870_();
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Minecraft also saves a wander target; only the delay is kept here.
        tag.m_128405_("DespawnDelay", this.despawnDelay);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("DespawnDelay")) {
            this.despawnDelay = tag.m_128451_("DespawnDelay");
        }
    }
}
