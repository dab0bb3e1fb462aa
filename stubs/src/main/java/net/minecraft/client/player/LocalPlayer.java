// Part of the stand-in host: a plain replacement for Minecraft's LocalPlayer, written from the mod's calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * The player this client plays. In the game the server's packets keep it up to date; here
 * syncFrom copies the integrated server's player directly (saved data, old position, tick count,
 * sneaking, pose and game mode), and the client calls it every tick.
 */
public class LocalPlayer extends AbstractClientPlayer {
    /** minecraft */
    protected final Minecraft f_108619_;

    /**
     * Unlike the game's constructor, this one needs no connection, stats or recipe book.
     */
    public LocalPlayer(Minecraft minecraft, ClientLevel level, String name) {
        super(level, name);
        this.f_108619_ = minecraft;
    }

    /** Copies the state of this player's server-side self. */
    public void syncFrom(Player serverPlayer) {
        this.m_20258_(serverPlayer.m_20240_(new CompoundTag()));
        this.f_19854_ = serverPlayer.f_19854_;
        this.f_19855_ = serverPlayer.f_19855_;
        this.f_19856_ = serverPlayer.f_19856_;
        this.f_19797_ = serverPlayer.f_19797_;
        this.m_20260_(serverPlayer.m_6144_());
        this.m_20124_(serverPlayer.m_20089_());
        this.creative = serverPlayer.m_7500_();
        this.spectator = serverPlayer.m_5833_();
    }
}
