// Part of the stand-in host: a plain replacement for Minecraft's per-entity synced data, written from the mod's calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

/**
 * Values an entity shares between server and client. Client and server run in one process here,
 * so the values are simply kept; a change tells the entity through onSyncedDataUpdated.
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
        T value;
        boolean dirty;

        Item(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }
    }
}
