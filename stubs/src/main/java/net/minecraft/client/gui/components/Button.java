// Part of the stand-in host: a plain replacement for Minecraft's Button, written from the mod's calls.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** A button that runs its press handler. */
public class Button extends AbstractButton {
    /** DEFAULT_NARRATION: narrates the default text unchanged */
    protected static final CreateNarration f_252438_ = Supplier::get;

    /** onPress */
    protected final OnPress f_93717_;
    /** createNarration */
    protected final CreateNarration f_252416_;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress,
            CreateNarration createNarration) {
        super(x, y, width, height, message);
        this.f_93717_ = onPress;
        // This is only stored. Minecraft builds the button's narration through it, but this stub
        // narrates nothing.
        this.f_252416_ = createNarration;
    }

    /** builder */
    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    public void m_5691_() {
        f_93717_.m_93750_(this);
    }

    /** What a button does when pressed. */
    @FunctionalInterface
    public interface OnPress {
        void m_93750_(Button button);
    }

    /** Makes the narration text from the default one. */
    @FunctionalInterface
    public interface CreateNarration {
        MutableComponent m_253229_(Supplier<MutableComponent> defaultNarration);
    }

    /** Builds a button step by step. */
    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private Tooltip tooltip;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;
        private CreateNarration createNarration = f_252438_;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** pos */
        public Builder m_252794_(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        /** size */
        public Builder m_253046_(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** bounds */
        public Builder m_252987_(int x, int y, int width, int height) {
            return m_252794_(x, y).m_253046_(width, height);
        }

        /** tooltip */
        public Builder m_257505_(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        /** build */
        public Button m_253136_() {
            Button button = new Button(x, y, width, height, message, onPress, createNarration);
            button.m_257544_(tooltip);
            return button;
        }
    }
}
