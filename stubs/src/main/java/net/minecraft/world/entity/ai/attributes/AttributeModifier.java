// Part of the stand-in host: a plain replacement for Minecraft's AttributeModifier, written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Objects;
import java.util.UUID;

/** A change to an attribute's value, known by its UUID. */
public class AttributeModifier {
    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public AttributeModifier(String name, double amount, Operation operation) {
        // Equal names give equal UUIDs here, so two such modifiers clash on one attribute.
        // Minecraft uses a random UUID instead.
        this(UUID.nameUUIDFromBytes(name.getBytes(java.nio.charset.StandardCharsets.UTF_8)), name, amount, operation);
    }

    /** getId */
    public UUID m_22209_() {
        return this.id;
    }

    /** getName */
    public String m_22214_() {
        return this.name;
    }

    /** getAmount */
    public double m_22218_() {
        return this.amount;
    }

    /** getOperation */
    public Operation m_22217_() {
        return this.operation;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof AttributeModifier other && Objects.equals(this.id, other.id);
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public String toString() {
        return "AttributeModifier{amount=" + this.amount + ", operation=" + this.operation + ", name='" + this.name + "', id=" + this.id + "}";
    }

    /** How the amount is applied: added to the base, times the base, or times the running total. */
    public enum Operation {
        ADDITION,
        MULTIPLY_BASE,
        MULTIPLY_TOTAL;

        /** toValue */
        public int m_22235_() {
            return this.ordinal();
        }

        /** fromValue */
        public static Operation m_22236_(int value) {
            return values()[value];
        }
    }
}
