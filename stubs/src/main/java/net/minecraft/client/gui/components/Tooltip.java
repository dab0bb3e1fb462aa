// Part of the stand-in host: a plain replacement for Minecraft's Tooltip, written from the mod's calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** The text shown when hovering a widget. */
public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    /** create */
    public static Tooltip m_257550_(Component message) {
        return new Tooltip(message);
    }

    public Component getMessage() {
        return message;
    }
}
