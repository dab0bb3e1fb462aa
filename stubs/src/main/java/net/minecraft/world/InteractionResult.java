// Part of the stand-in host: a plain replacement for Minecraft's InteractionResult, written from the mod's calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    CONSUME_PARTIAL,
    PASS,
    FAIL;

    /** Whether the action counts as done (the caller stops trying other handlers). */
    public boolean m_19077_() {
        return this == SUCCESS || this == CONSUME || this == CONSUME_PARTIAL;
    }

    /** Whether the hand swings: only a full success does. */
    public boolean m_19080_() {
        return this == SUCCESS;
    }

    /** SUCCESS on the client side (which swings), CONSUME on the server side. */
    public static InteractionResult m_19078_(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
