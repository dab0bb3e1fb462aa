// Part of the stand-in host: a plain replacement for net.minecraft.network.protocol.game.ClientGamePacketListener, written from the mod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** The client side of the game connection: one handler per packet the host sends. */
public interface ClientGamePacketListener extends PacketListener {
    /**
     * Empty defaults; the game's handlers are abstract.
     */
    default void handleTeleportEntity(ClientboundTeleportEntityPacket packet) {
    }

    default void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet) {
    }

    default void handleStopSoundEvent(ClientboundStopSoundPacket packet) {
    }

    default void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
    }
}
