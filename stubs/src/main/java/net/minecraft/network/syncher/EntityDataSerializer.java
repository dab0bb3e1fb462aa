// Part of the stand-in host: a plain replacement for Minecraft's synced-data value kind, written from the mod's calls.
package net.minecraft.network.syncher;

/** One kind of synced value. Values are kept in memory only, so a serializer just names the kind and makes accessors. */
public interface EntityDataSerializer<T> {

    /** createAccessor: a key of this kind with the given slot number. */
    default EntityDataAccessor<T> m_135021_(int id) {
        return new EntityDataAccessor<>(id, this);
    }

    /** copy: values the stand-in keeps are immutable boxes, so the value itself is returned. */
    default T m_7020_(T value) {
        return value;
    }
}
