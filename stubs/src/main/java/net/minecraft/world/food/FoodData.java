// Part of the stand-in host: a plain replacement for Minecraft's FoodData, written from the mod's calls.
package net.minecraft.world.food;

/** A player's hunger: food level (0 to 20) and saturation. No exhaustion in the stand-in. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    /** getFoodLevel */
    public int m_38702_() {
        return this.foodLevel;
    }

    public int getFoodLevel() {
        return this.m_38702_();
    }

    /** setFoodLevel */
    public void m_38705_(int level) {
        this.foodLevel = level;
    }

    public void setFoodLevel(int level) {
        this.m_38705_(level);
    }

    /** getSaturationLevel */
    public float m_38722_() {
        return this.saturationLevel;
    }

    /** setSaturation */
    public void m_38717_(float saturation) {
        this.saturationLevel = saturation;
    }

    public void setSaturation(float saturation) {
        this.m_38717_(saturation);
    }

    /** eat */
    public void m_38707_(int food, float saturationModifier) {
        this.foodLevel = Math.min(food + this.foodLevel, 20);
        this.saturationLevel = Math.min(this.saturationLevel + food * saturationModifier * 2.0F, this.foodLevel);
    }

    /** needsFood */
    public boolean m_38721_() {
        return this.foodLevel < 20;
    }
}
