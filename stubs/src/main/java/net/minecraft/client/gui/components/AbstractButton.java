// Part of the stand-in host: a plain replacement for Minecraft's AbstractButton, written from the mod's calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A widget that does something when clicked or when Enter/Space is pressed on it. */
public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** onPress */
    public abstract void m_5691_();

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_5691_();
    }

    /** keyPressed: Enter, Space or keypad Enter press a focused, active, visible button. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (f_93623_ && f_93624_ && m_93696_() && (keyCode == 257 || keyCode == 32 || keyCode == 335)) {
            m_7435_(Minecraft.m_91087_().m_91106_());
            m_5691_();
            return true;
        }
        return false;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // No drawing in the stand-in.
    }
}
