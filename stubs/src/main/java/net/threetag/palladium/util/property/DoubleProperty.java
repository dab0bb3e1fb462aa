// Part of the stand-in host: a plain replacement for Palladium's DoubleProperty, written from the mod's calls.
package net.threetag.palladium.util.property;

public class DoubleProperty extends PalladiumProperty<Double> {

    public DoubleProperty(String key) {
        super(key);
    }

    @Override
    protected Object convert(Object value) {
        return value instanceof Number number ? (Object) number.doubleValue() : value;
    }
}
