// Part of the stand-in host: a plain replacement for Palladium's StringProperty, written from the mod's calls.
package net.threetag.palladium.util.property;

public class StringProperty extends PalladiumProperty<String> {

    public StringProperty(String key) {
        super(key);
    }

    @Override
    protected Object convert(Object value) {
        return value instanceof String ? value : value.toString();
    }
}
