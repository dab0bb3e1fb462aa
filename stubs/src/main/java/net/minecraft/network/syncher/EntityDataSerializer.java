// Part of the stand-in host: a plain replacement for Minecraft's synced-data value kind, written from the mod's calls.
package net.minecraft.network.syncher;

/** One kind of synced value. Values are kept in memory only, so a serializer names the kind, makes accessors and copies values. */
public interface EntityDataSerializer<T> {

    /** createAccessor: a key of this kind with the given slot number. */
    default EntityDataAccessor<T> m_135021_(int id) {
        return new EntityDataAccessor<>(id, this);
    }

    /** copy: for immutable values (boxes) the value itself. */
    default T m_7020_(T value) {
        // The game's copy has no default.
        return value;
    }
}
