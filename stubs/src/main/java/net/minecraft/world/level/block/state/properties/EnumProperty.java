// Part of the stand-in host: a plain replacement for net.minecraft.world.level.block.state.properties.EnumProperty, written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/** A block-state property over the constants of an enum (named in lower case). */
public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> type, Collection<T> values) {
        super(name, type);
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T>> EnumProperty<T> m_61587_(String name, Class<T> type) {
        return new EnumProperty<>(name, type, Arrays.asList(type.getEnumConstants()));
    }

    @Override
    public Collection<T> m_6908_() {
        return values;
    }

    @Override
    public String m_6940_(T value) {
        // Lower-cased toString, not getSerializedName as in Minecraft's.
        return value.toString().toLowerCase(Locale.ROOT);
    }

    @Override
    public Optional<T> m_6215_(String text) {
        for (T v : values) {
            if (m_6940_(v).equals(text)) {
                return Optional.of(v);
            }
        }
        return Optional.empty();
    }
}
