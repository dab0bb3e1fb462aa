// Part of the stand-in host: a plain replacement for Minecraft's RangedAttribute, written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

/** An attribute whose value is kept between a minimum and a maximum. */
public class RangedAttribute extends Attribute {
    private final double minValue;
    private final double maxValue;

    public RangedAttribute(String descriptionId, double defaultValue, double min, double max) {
        super(descriptionId, defaultValue);
        this.minValue = min;
        this.maxValue = max;
        // A default outside the range is accepted here. Minecraft throws.
        if (min > max) {
            throw new IllegalArgumentException("Minimum value cannot be bigger than maximum value!");
        }
    }

    /** getMinValue */
    public double m_147362_() {
        return this.minValue;
    }

    /** getMaxValue */
    public double m_147365_() {
        return this.maxValue;
    }

    @Override
    public double m_6740_(double value) {
        return Double.isNaN(value) ? this.minValue : Math.max(this.minValue, Math.min(this.maxValue, value));
    }
}
