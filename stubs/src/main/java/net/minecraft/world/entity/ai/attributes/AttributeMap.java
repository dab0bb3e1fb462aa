// Part of the stand-in host: a plain replacement for Minecraft's AttributeMap, written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

/** An entity's attributes, made on first use from the kind's supplier. */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    /** getInstance: null when the kind does not have the attribute */
    @Nullable
    public AttributeInstance m_22146_(Attribute attribute) {
        return this.instances.computeIfAbsent(attribute, this.supplier::m_22250_);
    }

    /** hasAttribute */
    public boolean m_22171_(Attribute attribute) {
        return this.instances.get(attribute) != null || this.supplier.m_22258_(attribute);
    }

    /** getValue */
    public double m_22181_(Attribute attribute) {
        AttributeInstance instance = this.m_22146_(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return instance.m_22135_();
    }

    /** getBaseValue */
    public double m_22185_(Attribute attribute) {
        AttributeInstance instance = this.m_22146_(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return instance.m_22115_();
    }

    /** every attribute this map has */
    public Iterable<Attribute> attributes() {
        return this.supplier.attributes();
    }
}
