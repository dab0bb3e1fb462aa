// Part of the stand-in host: a plain replacement for net.minecraft.world.level.block.state.properties.Property, written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

/** A named block-state property with a finite set of values. */
public abstract class Property<T extends Comparable<T>> {
    /**
     * Identity equality; Minecraft's compares name, class and values.
     */
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String m_61708_() {
        return name;
    }

    public Class<T> m_61709_() {
        return valueClass;
    }

    public abstract Collection<T> m_6908_();

    public abstract String m_6940_(T value);

    public abstract Optional<T> m_6215_(String text);

    @Override
    public String toString() {
        return name;
    }
}
