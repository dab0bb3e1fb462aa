// Part of the stand-in host: a plain replacement for Minecraft's synced-data key, written from the mod's calls.
package net.minecraft.network.syncher;

/** A slot number in an entity's synced data together with the kind of value it holds. */
public class EntityDataAccessor<T> {
    private final int id;
    private final EntityDataSerializer<T> serializer;

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
        this.id = id;
        this.serializer = serializer;
    }

    /** getId */
    public int m_135015_() {
        return this.id;
    }

    /** getSerializer */
    public EntityDataSerializer<T> m_135016_() {
        return this.serializer;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof EntityDataAccessor<?> other && other.id == this.id;
    }

    @Override
    public int hashCode() {
        return this.id;
    }

    @Override
    public String toString() {
        return "<entity data: " + this.id + ">";
    }
}
