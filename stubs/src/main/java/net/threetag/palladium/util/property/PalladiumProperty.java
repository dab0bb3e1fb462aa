// Part of the stand-in host: a plain replacement for Palladium's PalladiumProperty, written from the mod's calls.
package net.threetag.palladium.util.property;

/** A named, typed value slot that a PropertyManager holds values for. */
public abstract class PalladiumProperty<T> {
    private final String key;

    public PalladiumProperty(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    /** Converts a loosely typed value (a script number, say) to this property's type. */
    protected abstract Object convert(Object value);

    /** Adapts a value to the property's type, e.g. a Double for an IntegerProperty becomes an Integer. */
    public static Object fixValues(PalladiumProperty<?> property, Object value) {
        if (property == null || value == null) {
            return value;
        }
        return property.convert(value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + this.key + "]";
    }
}
