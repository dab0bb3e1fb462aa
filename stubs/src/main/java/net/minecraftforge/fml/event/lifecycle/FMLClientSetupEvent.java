// Part of the stand-in host: a plain replacement for Forge's FMLClientSetupEvent, written from the mod's calls.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.fml.ModContainer;

/** Client setup, after common setup. */
public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent(ModContainer container) {
        super(container);
    }
}
