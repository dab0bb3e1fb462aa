// Part of the stand-in host: a plain replacement for Minecraft's Villager, written from the mod's calls.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

/** A village trader; the stand-in gives it no trades and no jobs. */
public class Villager extends AbstractVillager {
    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_7604_() {
    }

    @Override
    protected void m_8058_(MerchantOffer offer) {
    }
}
