// Part of the stand-in host: a plain replacement for Minecraft's AbstractVillager, written from the mod's calls.
package net.minecraft.world.entity.npc;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/** A mob that trades: its offers are made on first use by updateTrades. */
public abstract class AbstractVillager extends AgeableMob {
    @Nullable
    private Player tradingPlayer;
    @Nullable
    protected MerchantOffers f_35261_;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    /** getOffers: made by updateTrades the first time they are asked for */
    public MerchantOffers m_6616_() {
        if (this.f_35261_ == null) {
            this.f_35261_ = new MerchantOffers();
            this.m_7604_();
        }
        return this.f_35261_;
    }

    /** updateTrades */
    protected abstract void m_7604_();

    /** rewardTradeXp */
    protected abstract void m_8058_(MerchantOffer offer);

    /** notifyTrade: a trade was done, which rewards the trader */
    public void m_6996_(MerchantOffer offer) {
        // Offer uses are not counted here, unlike the game.
        this.m_8058_(offer);
    }

    /** getTradeUpdatedSound */
    @Nullable
    protected SoundEvent m_6068_(boolean validTrade) {
        // Silent here; the game's trader answers with a yes or no sound.
        return null;
    }

    /** notifyTradeUpdated: the trade slot changed */
    public void m_7713_(net.minecraft.world.item.ItemStack stack) {
        SoundEvent sound = this.m_6068_(!stack.m_41619_());
        if (sound != null && !this.m_9236_().f_46443_) {
            this.m_5496_(sound, this.m_6121_(), this.m_6100_());
        }
    }

    /** getTradingPlayer */
    @Nullable
    public Player m_7962_() {
        return this.tradingPlayer;
    }

    /** setTradingPlayer */
    public void m_7189_(@Nullable Player player) {
        this.tradingPlayer = player;
    }

    /** isTrading */
    public boolean m_35306_() {
        return this.tradingPlayer != null;
    }
}
