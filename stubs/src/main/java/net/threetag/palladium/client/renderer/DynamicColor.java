// Part of the stand-in host: a plain replacement for Palladium's DynamicColor, written from the mod's calls.
package net.threetag.palladium.client.renderer;

import java.awt.Color;

import net.threetag.palladium.util.context.DataContext;

/** A colour that may depend on context; staticColor gives one that never changes. */
public class DynamicColor {
    private final Color color;

    protected DynamicColor(Color color) {
        this.color = color;
    }

    public static DynamicColor staticColor(Color color) {
        return new DynamicColor(color);
    }

    public Color getColor(DataContext context) {
        return this.color;
    }
}
