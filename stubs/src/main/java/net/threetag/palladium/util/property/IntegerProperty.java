// Part of the stand-in host: a plain replacement for Palladium's IntegerProperty, written from the mod's calls.
package net.threetag.palladium.util.property;

public class IntegerProperty extends PalladiumProperty<Integer> {

    public IntegerProperty(String key) {
        super(key);
    }

    @Override
    protected Object convert(Object value) {
        return value instanceof Number number ? (Object) number.intValue() : value;
    }
}
