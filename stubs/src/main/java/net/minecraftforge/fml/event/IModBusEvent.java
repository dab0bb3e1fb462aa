// Part of the stand-in host: a plain replacement for Forge's IModBusEvent marker, written from the mod's calls.
package net.minecraftforge.fml.event;

/** Marks events that are posted on a mod's own bus. */
public interface IModBusEvent {
}
