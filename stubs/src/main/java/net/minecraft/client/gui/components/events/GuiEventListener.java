// Part of the stand-in host: a plain replacement for Minecraft's GuiEventListener, written from the mod's calls.
package net.minecraft.client.gui.components.events;

/** Something on a screen that receives mouse and key input and can hold the focus. */
public interface GuiEventListener {
    /** mouseClicked */
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** keyPressed */
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** charTyped */
    default boolean m_5534_(char codePoint, int modifiers) {
        return false;
    }

    /** setFocused */
    void m_93692_(boolean focused);

    /** isFocused */
    boolean m_93696_();
}
