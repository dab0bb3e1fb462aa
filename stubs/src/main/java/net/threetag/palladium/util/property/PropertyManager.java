// Part of the stand-in host: a plain replacement for Palladium's PropertyManager, written from the mod's calls.
package net.threetag.palladium.util.property;

import java.util.LinkedHashMap;
import java.util.Map;

/** Registered properties with their defaults and current values. */
public class PropertyManager {
    private final Map<PalladiumProperty<?>, Object> defaultProperties = new LinkedHashMap<>();
    private final Map<PalladiumProperty<?>, Object> values = new LinkedHashMap<>();

    /** Adds a property with its default; registering a key again replaces the old property. */
    public <T> PropertyManager register(PalladiumProperty<T> data, T defaultValue) {
        PalladiumProperty<?> existing = getPropertyByName(data.getKey());
        if (existing != null && existing != data) {
            this.values.remove(existing);
            this.defaultProperties.remove(existing);
        }
        this.defaultProperties.put(data, defaultValue);
        this.values.put(data, defaultValue);
        return this;
    }

    /** Sets the value of a registered property; an unregistered one is ignored. */
    public <T> void set(PalladiumProperty<T> data, T value) {
        if (this.values.containsKey(data)) {
            this.values.put(data, value);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(PalladiumProperty<T> data) {
        return (T) this.values.get(data);
    }

    @SuppressWarnings("unchecked")
    public <T> void reset(PalladiumProperty<T> data) {
        if (this.values.containsKey(data)) {
            this.values.put(data, this.defaultProperties.get(data));
        }
    }

    public boolean isRegistered(PalladiumProperty<?> data) {
        return this.values.containsKey(data);
    }

    public Map<PalladiumProperty<?>, Object> values() {
        return this.values;
    }

    public PalladiumProperty<?> getPropertyByName(String name) {
        for (PalladiumProperty<?> property : this.values.keySet()) {
            if (property.getKey().equals(name)) {
                return property;
            }
        }
        return null;
    }
}
