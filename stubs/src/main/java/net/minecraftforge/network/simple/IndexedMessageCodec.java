// Part of the stand-in host: a plain replacement for Forge's IndexedMessageCodec, written from the mod's calls.
package net.minecraftforge.network.simple;

import net.minecraft.network.FriendlyByteBuf;

/** The buffer factory of SimpleChannel, and the registration record registerMessage hands back. */
public class IndexedMessageCodec {
    private IndexedMessageCodec() {
    }

    /** An empty, growable buffer for one message. */
    static FriendlyByteBuf newBuffer() {
        return new FriendlyByteBuf();
    }

    /** A registered message type. */
    public static class MessageHandler<MSG> {
        private final int index;
        private final Class<MSG> messageType;

        MessageHandler(int index, Class<MSG> messageType) {
            this.index = index;
            this.messageType = messageType;
        }

        @Override
        public String toString() {
            return "MessageHandler[" + index + " " + messageType.getName() + "]";
        }
    }
}
