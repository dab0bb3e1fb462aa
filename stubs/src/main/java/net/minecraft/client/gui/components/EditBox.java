// Part of the stand-in host: a plain replacement for Minecraft's EditBox, written from the mod's calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field. Typing appends at the end (the stand-in keeps no separate cursor),
 * Backspace deletes the last character, and every change of the value is sent to the responder.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private String suggestion;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setValue: cut to the maximum length. */
    public void m_94144_(String text) {
        this.value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        onValueChange();
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setSuggestion */
    public void m_94167_(String suggestion) {
        this.suggestion = suggestion;
    }

    /** The suggestion shown after the text. */
    public String getSuggestion() {
        return suggestion;
    }

    /** setVisible */
    public void m_94194_(boolean visible) {
        this.f_93624_ = visible;
    }

    /** isVisible */
    public boolean m_94213_() {
        return f_93624_;
    }

    private void onValueChange() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    private boolean canConsumeInput() {
        // Minecraft checks its own editable flag here; this stub uses the active flag instead.
        return f_93624_ && m_93696_() && f_93623_;
    }

    /** charTyped: appends a printable character while the box is visible, focused and active. */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') {
            return false;
        }
        if (value.length() < maxLength) {
            value = value + codePoint;
            onValueChange();
        }
        return true;
    }

    /** keyPressed: Backspace (259) deletes the last character. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        if (keyCode == 259) {
            if (!value.isEmpty()) {
                value = value.substring(0, value.length() - 1);
                onValueChange();
            }
            return true;
        }
        // Minecraft also handles Delete, the arrows, Home, End and the clipboard keys; this stub
        // returns false for them.
        return false;
    }

    /** mouseClicked: a click inside takes the focus, a click outside drops it. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93624_) {
            return false;
        }
        boolean inside = m_5953_(mouseX, mouseY);
        m_93692_(inside);
        return inside;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // No drawing in the stand-in.
    }
}
