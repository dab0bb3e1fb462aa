// Part of the stand-in host: a plain replacement for Minecraft's synced-data kinds, written from the mod's calls.
package net.minecraft.network.syncher;

/** The value kinds the mod's entities sync. */
public final class EntityDataSerializers {
    /** INT */
    public static final EntityDataSerializer<Integer> f_135028_ = new Named<>("int");
    /** BOOLEAN */
    public static final EntityDataSerializer<Boolean> f_135035_ = new Named<>("boolean");

    private EntityDataSerializers() {
    }

    private record Named<T>(String name) implements EntityDataSerializer<T> {
    }
}
