// Part of the stand-in host: a plain replacement for Palladium's FloatProperty, written from the mod's calls.
package net.threetag.palladium.util.property;

public class FloatProperty extends PalladiumProperty<Float> {

    public FloatProperty(String key) {
        super(key);
    }

    @Override
    protected Object convert(Object value) {
        return value instanceof Number number ? (Object) number.floatValue() : value;
    }
}
