// Part of the stand-in host: a plain replacement for net.minecraft.world.level.block.state.StateHolder, written from the mod's calls.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * One combination of property values for an owner (a block). All combinations are made up front by
 * the StateDefinition, so setValue returns the one shared instance for the new combination.
 */
public abstract class StateHolder<O, S> {
    protected final O f_61112_;
    private final Map<Property<?>, Comparable<?>> values;
    Map<Map<Property<?>, Comparable<?>>, S> family;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.f_61112_ = owner;
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + f_61112_);
        }
        return property.m_61709_().cast(v);
    }

    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> property, V value) {
        Comparable<?> current = values.get(property);
        if (current == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + f_61112_);
        }
        if (!property.m_6908_().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + f_61112_);
        }
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return family.get(changed);
    }

    public Map<Property<?>, Comparable<?>> m_61148_() {
        return values;
    }

    // Mojang names, called from ServerEvents.java.
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        return m_61143_(property);
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        return m_61124_(property, value);
    }

    @Override
    public String toString() {
        if (values.isEmpty()) {
            return String.valueOf(f_61112_);
        }
        StringBuilder sb = new StringBuilder(String.valueOf(f_61112_)).append('[');
        boolean first = true;
        // Properties come out in HashMap order here, while the game lists them sorted by name.
        for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            sb.append(e.getKey().m_61708_()).append('=').append(e.getValue());
        }
        return sb.append(']').toString();
    }
}
