// Part of the stand-in host: a plain replacement for Forge's ModLifecycleEvent, written from the mod's calls.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.event.IModBusEvent;

/** A loading stage event, posted on a mod's bus. */
public class ModLifecycleEvent extends Event implements IModBusEvent {
    /**
     * The container is dropped here, unlike Forge, which keeps it on the event.
     */
    public ModLifecycleEvent(ModContainer container) {
    }
}
