// Part of the stand-in host: a plain replacement for Palladium's BooleanProperty, written from the mod's calls.
package net.threetag.palladium.util.property;

public class BooleanProperty extends PalladiumProperty<Boolean> {

    public BooleanProperty(String key) {
        super(key);
    }

    @Override
    protected Object convert(Object value) {
        return value instanceof Boolean ? value : value instanceof Number number ? number.doubleValue() != 0 : Boolean.parseBoolean(value.toString());
    }
}
