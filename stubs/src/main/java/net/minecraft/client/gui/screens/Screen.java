// Part of the stand-in host: a plain replacement for Minecraft's Screen, written from the mod's calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * A screen: its widgets, sized to the window when opened. Input goes to the widgets; the focused
 * one gets key presses and typed characters, and Escape closes the screen.
 */
public abstract class Screen implements Renderable, GuiEventListener {
    /** title */
    protected final Component f_96539_;
    /** minecraft */
    protected Minecraft f_96541_;
    /** font */
    protected Font f_96547_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean screenFocused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** getTitle */
    public Component m_96636_() {
        return f_96539_;
    }

    /**
     * init(Minecraft, int, int): sizes the screen, rebuilds its widgets with init(), and posts
     * Forge's ScreenEvent.Init.Pre/Post around that (a cancelled Pre skips init()).
     */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        children.clear();
        renderables.clear();
        focused = null;
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Pre(this, children, this::addEventWidget, this::removeWidget))) {
            m_7856_();
        }
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children, this::addEventWidget, this::removeWidget));
    }

    /** init: adds the widgets. */
    protected void m_7856_() {
    }

    /** addRenderableWidget */
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    private void addEventWidget(GuiEventListener widget) {
        if (widget instanceof Renderable renderable) {
            renderables.add(renderable);
        }
        children.add(widget);
    }

    private void removeWidget(GuiEventListener widget) {
        if (widget instanceof Renderable renderable) {
            renderables.remove(renderable);
        }
        children.remove(widget);
        if (focused == widget) {
            focused = null;
        }
    }

    /** children */
    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    /** getFocused */
    public GuiEventListener m_7222_() {
        return focused;
    }

    /** setFocused(GuiEventListener): moves the focus, unfocusing the old holder. */
    public void m_7522_(GuiEventListener listener) {
        if (focused != null && focused != listener) {
            focused.m_93692_(false);
        }
        if (listener != null) {
            listener.m_93692_(true);
        }
        focused = listener;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : renderables) {
            renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** renderBackground */
    public void m_280273_(GuiGraphics graphics) {
        // No drawing in the stand-in.
    }

    /** The focused child, also when it took the focus itself. */
    private GuiEventListener currentFocus() {
        // Minecraft sends input only to the listener set by setFocused; this stub also takes a
        // child that marked itself focused and records it.
        if (focused != null && focused.m_93696_()) {
            return focused;
        }
        for (GuiEventListener child : children) {
            if (child.m_93696_()) {
                focused = child;
                return child;
            }
        }
        return null;
    }

    /** keyPressed: Escape closes when allowed; other keys go to the focused widget. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        // Minecraft also moves the focus with Tab and the arrow keys; this stub sends every other
        // key straight to the focused widget.
        GuiEventListener target = currentFocus();
        return target != null && target.m_7933_(keyCode, scanCode, modifiers);
    }

    /** charTyped: goes to the focused widget. */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        GuiEventListener target = currentFocus();
        return target != null && target.m_5534_(codePoint, modifiers);
    }

    /** mouseClicked: the first widget that takes the click gets the focus. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                return true;
            }
        }
        return false;
    }

    /** shouldCloseOnEsc */
    public boolean m_6913_() {
        return true;
    }

    /** onClose: closes this screen. */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** removed: called when the screen is replaced or closed. */
    public void m_7861_() {
    }

    /** isPauseScreen */
    public boolean m_7043_() {
        return true;
    }

    @Override
    public void m_93692_(boolean focused) {
        this.screenFocused = focused;
    }

    @Override
    public boolean m_93696_() {
        return screenFocused;
    }
}
