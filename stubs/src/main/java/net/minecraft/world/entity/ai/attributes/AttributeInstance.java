// Part of the stand-in host: a plain replacement for Minecraft's AttributeInstance, written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

/** One attribute of one entity: a base value plus modifiers, the value computed from them. */
public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanent = new HashSet<>();
    private double baseValue;

    /**
     * Minecraft also takes a callback that runs on each change, and it caches the value. This stub
     * has no callback, and m_22135_ recomputes the value on every call.
     */
    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.m_22082_();
    }

    /** getAttribute */
    public Attribute m_22099_() {
        return this.attribute;
    }

    /** getBaseValue */
    public double m_22115_() {
        return this.baseValue;
    }

    /** setBaseValue */
    public void m_22100_(double value) {
        this.baseValue = value;
    }

    /** getModifiers */
    public Set<AttributeModifier> m_22122_() {
        return Set.copyOf(this.modifiers.values());
    }

    /** getModifier */
    @Nullable
    public AttributeModifier m_22111_(UUID id) {
        return this.modifiers.get(id);
    }

    /** hasModifier */
    public boolean m_22109_(AttributeModifier modifier) {
        return this.modifiers.containsKey(modifier.m_22209_());
    }

    private void add(AttributeModifier modifier) {
        if (this.modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    /** addTransientModifier */
    public void m_22118_(AttributeModifier modifier) {
        this.add(modifier);
    }

    public void addTransientModifier(AttributeModifier modifier) {
        this.m_22118_(modifier);
    }

    /** addPermanentModifier: kept when the entity is saved */
    public void m_22125_(AttributeModifier modifier) {
        this.add(modifier);
        this.permanent.add(modifier.m_22209_());
    }

    /** removeModifier(modifier) */
    public void m_22130_(AttributeModifier modifier) {
        this.m_22120_(modifier.m_22209_());
    }

    /** removeModifier(UUID) */
    public void m_22120_(UUID id) {
        this.modifiers.remove(id);
        this.permanent.remove(id);
    }

    public void removeModifier(UUID id) {
        this.m_22120_(id);
    }

    /** removeModifiers: all of them */
    public void m_22132_() {
        this.modifiers.clear();
        this.permanent.clear();
    }

    /** whether a modifier is saved with the entity */
    public boolean isPermanent(AttributeModifier modifier) {
        return this.permanent.contains(modifier.m_22209_());
    }

    /** getValue: base plus additions, times (1 + sum of base multipliers), times each (1 + total multiplier); then clamped */
    public double m_22135_() {
        double base = this.baseValue;
        for (AttributeModifier m : this.modifiers.values()) {
            if (m.m_22217_() == AttributeModifier.Operation.ADDITION) {
                base += m.m_22218_();
            }
        }
        double value = base;
        for (AttributeModifier m : this.modifiers.values()) {
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) {
                value += base * m.m_22218_();
            }
        }
        for (AttributeModifier m : this.modifiers.values()) {
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) {
                value *= 1.0D + m.m_22218_();
            }
        }
        return this.attribute.m_6740_(value);
    }

    public double getValue() {
        return this.m_22135_();
    }

    /** replaceFrom: copies base value and modifiers */
    public void m_22102_(AttributeInstance other) {
        this.baseValue = other.baseValue;
        this.modifiers.clear();
        this.modifiers.putAll(other.modifiers);
        this.permanent.clear();
        this.permanent.addAll(other.permanent);
    }
}
