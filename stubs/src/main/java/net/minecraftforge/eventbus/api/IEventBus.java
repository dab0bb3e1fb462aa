// Part of the stand-in host: a plain replacement for Forge's IEventBus, written from the mod's calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** An event bus: listeners are registered, events are posted to them. */
public interface IEventBus {
    /** An object registers its instance @SubscribeEvent methods, a Class its static ones. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    /** Delivers the event; returns true when a listener cancelled it. */
    boolean post(Event event);
}
