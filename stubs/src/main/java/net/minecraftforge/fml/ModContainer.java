// Part of the stand-in host: a plain replacement for Forge's ModContainer, written from the mod's calls.
package net.minecraftforge.fml;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

/** One loaded mod: its id, its own event bus and its instance. */
public class ModContainer {
    private final String modId;
    private final EventBus eventBus;
    private Object modInstance;

    public ModContainer(String modId) {
        this.modId = modId;
        this.eventBus = new EventBus(modId + " mod bus");
    }

    public String getModId() {
        return modId;
    }

    public String getNamespace() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public Object getMod() {
        return modInstance;
    }

    public void setMod(Object instance) {
        this.modInstance = instance;
    }

    @Override
    public String toString() {
        return "ModContainer[" + modId + "]";
    }
}
