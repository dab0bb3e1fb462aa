// Part of the stand-in host: a plain replacement for Minecraft's ServerPlayer, written from the mod's calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * The server's side of a player: its server, its connection (set by the player list when the
 * player joins), creative flag and permission level. Chat and action-bar messages it receives
 * are printed to standard output, where the example shows them.
 */
public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    public final MinecraftServer server;
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;
    private boolean creative;
    private boolean spectator;
    private int permissionLevel;
    private final List<String> receivedMessages = new ArrayList<>();

    /** where the player joined, and comes back after dying */
    private static final BlockPos SPAWN = new BlockPos(0, 64, 0);

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, SPAWN, 0.0F, name);
        this.f_8924_ = server;
        this.server = server;
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) this.m_9236_();
    }

    public ServerLevel serverLevel() {
        return this.m_284548_();
    }

    /** isCreative */
    @Override
    public boolean m_7500_() {
        return this.creative;
    }

    /** isSpectator */
    @Override
    public boolean m_5833_() {
        return this.spectator;
    }

    /** switches creative mode, with the abilities creative mode gives */
    public void setCreative(boolean creative) {
        this.creative = creative;
        this.m_150110_().f_35937_ = creative;
        this.m_150110_().f_35936_ = creative;
        this.m_150110_().f_35934_ = creative;
        if (!creative) {
            this.m_150110_().f_35935_ = false;
        }
    }

    /** switches spectator mode */
    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    /** getPermissionLevel */
    @Override
    public int m_8088_() {
        // Minecraft reads this from the server's operator list; here it is a stored value, 0 until
        // set.
        return this.permissionLevel;
    }

    /** sets the operator level (0 to 4) */
    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    /** sendSystemMessage: printed as chat */
    @Override
    public void m_213846_(Component message) {
        String text = message.getString();
        this.receivedMessages.add(text);
        System.out.println("[chat to " + this.m_6302_() + "] " + text);
    }

    public void sendSystemMessage(Component message) {
        this.m_213846_(message);
    }

    /** displayClientMessage: printed as chat or as the action bar */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        String text = message.getString();
        this.receivedMessages.add(text);
        System.out.println((actionBar ? "[action bar " : "[chat to ") + this.m_6302_() + "] " + text);
    }

    /** every message this player was sent, oldest first */
    public List<String> receivedMessages() {
        return Collections.unmodifiableList(this.receivedMessages);
    }

    /**
     * Always true here; Minecraft follows the sendCommandFeedback game rule.
     */
    @Override
    public boolean m_6999_() {
        return true;
    }

    @Override
    public boolean m_7028_() {
        return true;
    }

    @Override
    public boolean m_6102_() {
        return true;
    }

    /**
     * tickDeath: a player is not taken out of the level when the death animation ends; it comes
     * back at the spawn with full health (Minecraft makes a new player object; this one is kept).
     */
    @Override
    protected void m_6153_() {
        this.f_20919_++;
        if (this.f_20919_ >= 20 && !this.m_213877_()) {
            this.m_213846_(Component.m_237113_(this.m_6302_() + " died and respawned"));
            this.m_21219_();
            this.revive();
            this.m_21153_(this.m_21233_());
            this.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            this.f_19789_ = 0.0F;
            this.m_7678_(SPAWN.m_123341_() + 0.5D, SPAWN.m_123342_(), SPAWN.m_123343_() + 0.5D, 0.0F, 0.0F);
        }
    }

    /** playNotifySound: there is no audio */
    @Override
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** teleportTo(level, x, y, z, yRot, xRot): moves the player, into the other level if needed */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != this.m_9236_()) {
            this.m_284535_(level);
        }
        this.m_7678_(x, y, z, yRot, xRot);
        this.m_5616_(yRot);
    }

}
