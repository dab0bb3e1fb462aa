// Part of the stand-in host: a plain replacement for Minecraft's per-entity synced data, written from the mod's calls.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

/**
 * Values an entity shares between server and client. A change tells the entity through
 * onSyncedDataUpdated and marks the value dirty; the client level takes the dirty values of the
 * server's entity (packDirty) and assigns them to its copy (assignValues), as the game's
 * entity-data packet does.
 */
public class SynchedEntityData {
    /** Highest slot number handed out per entity class; subclasses continue after their parents. */
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, Item<?>> items = new LinkedHashMap<>();
    private boolean dirty;

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** defineId: the next free slot for this class, after all slots of its superclasses. */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (LAST_ID.containsKey(owner)) {
            id = LAST_ID.get(owner) + 1;
        } else {
            int base = -1;
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (LAST_ID.containsKey(c)) {
                    base = LAST_ID.get(c);
                    break;
                }
            }
            id = base + 1;
        }
        // No upper bound; the game rejects slot numbers above 254.
        LAST_ID.put(owner, id);
        return serializer.m_135021_(id);
    }

    /** define: registers the slot with its starting value; a slot may only be defined once. */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        int id = key.m_135015_();
        if (this.items.containsKey(id)) {
            throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        }
        this.items.put(id, new Item<>(key, value));
    }

    /** hasItem */
    public boolean m_135375_(EntityDataAccessor<?> key) {
        return this.items.containsKey(key.m_135015_());
    }

    @SuppressWarnings("unchecked")
    private <T> Item<T> item(EntityDataAccessor<T> key) {
        Item<?> item = this.items.get(key.m_135015_());
        if (item == null) {
            throw new IllegalArgumentException("Unknown synced data " + key + " on " + this.entity);
        }
        return (Item<T>) item;
    }

    /** get */
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        return this.item(key).value;
    }

    /** set: stores the value and, when it changed, tells the entity. */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        this.m_276349_(key, value, false);
    }

    /** set with force: tells the entity even when the value is equal. */
    public <T> void m_276349_(EntityDataAccessor<T> key, T value, boolean force) {
        Item<T> item = this.item(key);
        if (force || !Objects.equals(item.value, value)) {
            item.value = value;
            item.dirty = true;
            this.dirty = true;
            this.entity.m_7350_(key);
        }
    }

    /** packDirty: copies of the values changed since the last call, which are no longer dirty; null if none. */
    public List<DataValue<?>> m_135378_() {
        if (!this.dirty) {
            return null;
        }
        List<DataValue<?>> out = new ArrayList<>();
        for (Item<?> item : this.items.values()) {
            if (item.dirty) {
                item.dirty = false;
                out.add(item.toDataValue());
            }
        }
        this.dirty = false;
        return out;
    }

    /** getNonDefaultValues: copies of the values that differ from the ones defined; null if none. */
    public List<DataValue<?>> m_252804_() {
        List<DataValue<?>> out = new ArrayList<>();
        for (Item<?> item : this.items.values()) {
            if (!Objects.equals(item.value, item.initialValue)) {
                out.add(item.toDataValue());
            }
        }
        return out.isEmpty() ? null : out;
    }

    /** assignValues: stores values from the other side and tells the entity of each key. */
    public void m_135356_(List<DataValue<?>> values) {
        // Only per-key callbacks; the game then also hands the entity the whole list.
        for (DataValue<?> value : values) {
            Item<?> item = this.items.get(value.id());
            if (item != null) {
                this.assign(item, value);
                this.entity.m_7350_(item.accessor);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void assign(Item<T> item, DataValue<?> value) {
        if (value.serializer() != item.accessor.m_135016_()) {
            throw new IllegalStateException("Synced data slot " + value.id() + " of " + this.entity + " holds another kind of value");
        }
        item.value = (T) value.value();
    }

    /** isDirty */
    public boolean m_135352_() {
        return this.dirty;
    }

    /** isEmpty */
    public boolean m_135388_() {
        return this.items.isEmpty();
    }

    private static final class Item<T> {
        final EntityDataAccessor<T> accessor;
        final T initialValue;
        T value;
        boolean dirty;

        Item(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initialValue = value;
            this.value = value;
        }

        /** a copy of the current value, as it would travel in a packet */
        DataValue<T> toDataValue() {
            EntityDataSerializer<T> serializer = this.accessor.m_135016_();
            return new DataValue<>(this.accessor.m_135015_(), serializer, serializer.m_7020_(this.value));
        }
    }

    /** One slot's value on its way to the other side. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }
}
