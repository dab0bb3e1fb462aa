// Part of the stand-in host: a plain replacement for Minecraft's AbstractClientPlayer, written from the mod's calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

/**
 * A player as the client sees it. Its game mode is what the server last told the client (the
 * player list entry in the game); it starts in survival.
 */
public abstract class AbstractClientPlayer extends Player {
    protected boolean creative;
    protected boolean spectator;

    public AbstractClientPlayer(ClientLevel level, String name) {
        super(level, BlockPos.f_121853_, 0.0F, name);
    }

    /** isCreative */
    @Override
    public boolean m_7500_() {
        return creative;
    }

    /** isSpectator */
    @Override
    public boolean m_5833_() {
        return spectator;
    }
}
