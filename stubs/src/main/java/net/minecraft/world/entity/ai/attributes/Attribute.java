// Part of the stand-in host: a plain replacement for Minecraft's Attribute, written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

/** A named number an entity has, with its default value. */
public class Attribute {
    private final double defaultValue;
    private final String descriptionId;
    private boolean syncable;

    protected Attribute(String descriptionId, double defaultValue) {
        this.defaultValue = defaultValue;
        this.descriptionId = descriptionId;
    }

    /** getDefaultValue */
    public double m_22082_() {
        return this.defaultValue;
    }

    /** isClientSyncable */
    public boolean m_22086_() {
        return this.syncable;
    }

    /** setSyncable */
    public Attribute m_22084_(boolean syncable) {
        this.syncable = syncable;
        return this;
    }

    /** sanitizeValue: plain attributes accept any value */
    public double m_6740_(double value) {
        return value;
    }

    /** getDescriptionId */
    public String m_22087_() {
        return this.descriptionId;
    }

    @Override
    public String toString() {
        return this.descriptionId;
    }
}
