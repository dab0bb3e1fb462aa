// Part of the stand-in host: a plain replacement for Forge's ScreenEvent, written from the mod's calls.
package net.minecraftforge.client.event;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Events about a screen. */
public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    /** Posted around a screen's init; listeners may add widgets. */
    public abstract static class Init extends ScreenEvent {
        private final Consumer<GuiEventListener> add;

        /**
         * The list and remove callback are dropped; Forge's Init also offers getListenersList and
         * removeListener.
         */
        protected Init(Screen screen, List<GuiEventListener> list, Consumer<GuiEventListener> add, Consumer<GuiEventListener> remove) {
            super(screen);
            this.add = add;
        }

        /** Adds a widget to the screen. */
        public void addListener(GuiEventListener listener) {
            add.accept(listener);
        }

        /** Before init; cancelling skips it. */
        @Cancelable
        public static class Pre extends Init {
            public Pre(Screen screen, List<GuiEventListener> list, Consumer<GuiEventListener> add, Consumer<GuiEventListener> remove) {
                super(screen, list, add, remove);
            }
        }

        /** After init. */
        public static class Post extends Init {
            public Post(Screen screen, List<GuiEventListener> list, Consumer<GuiEventListener> add, Consumer<GuiEventListener> remove) {
                super(screen, list, add, remove);
            }
        }
    }
}
