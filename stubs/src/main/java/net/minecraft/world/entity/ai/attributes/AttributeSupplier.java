// Part of the stand-in host: a plain replacement for Minecraft's AttributeSupplier, written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

/** The attributes a kind of entity has, with their base values. */
public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    public AttributeSupplier(Map<Attribute, Double> values) {
        this.values = Map.copyOf(values);
    }

    /** getValue: the base value; the attribute must be present */
    public double m_22245_(Attribute attribute) {
        // This returns the stored base value unclamped. Minecraft returns the built instance's
        // value, which ranged attributes clamp.
        Double v = this.values.get(attribute);
        if (v == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return v;
    }

    /** getBaseValue */
    public double m_22253_(Attribute attribute) {
        return this.m_22245_(attribute);
    }

    /** hasAttribute */
    public boolean m_22258_(Attribute attribute) {
        return this.values.containsKey(attribute);
    }

    /** createInstance: a fresh instance with the supplied base value, or null when absent */
    @Nullable
    public AttributeInstance m_22250_(Attribute attribute) {
        Double v = this.values.get(attribute);
        if (v == null) {
            return null;
        }
        AttributeInstance instance = new AttributeInstance(attribute);
        instance.m_22100_(v);
        return instance;
    }

    /** the attributes present, in the order they were added */
    public Iterable<Attribute> attributes() {
        return this.values.keySet();
    }

    /** builder */
    public static Builder m_22244_() {
        return new Builder();
    }

    /** Collects attributes and their base values. */
    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder(AttributeSupplier from) {
            this.values.putAll(from.values);
        }

        /** add(attribute): with its default value */
        public Builder m_22266_(Attribute attribute) {
            return this.m_22268_(attribute, attribute.m_22082_());
        }

        /** add(attribute, value) */
        public Builder m_22268_(Attribute attribute, double value) {
            this.values.put(attribute, value);
            return this;
        }

        /** Forge: combine, adds another builder's entries */
        public void combine(Builder other) {
            this.values.putAll(other.values);
        }

        /** build */
        public AttributeSupplier m_22265_() {
            // The builder stays usable after this. Minecraft refuses later adds.
            return new AttributeSupplier(new LinkedHashMap<>(this.values));
        }
    }
}
