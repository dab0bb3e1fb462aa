// Part of the stand-in host: a plain replacement for Forge's IConfigSpec, written from the mod's calls.
package net.minecraftforge.fml.config;

/** A config specification that the loader can load. */
public interface IConfigSpec<T extends IConfigSpec<T>> {
    /** Puts the spec's values in their loaded state (the stand-in has no config files: defaults). */
    void load();

    boolean isLoaded();
}
