// Part of the stand-in host: a plain replacement for Forge's FMLCommonSetupEvent, written from the mod's calls.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.fml.ModContainer;

/** Common setup, after registration. */
public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent(ModContainer container) {
        super(container);
    }
}
