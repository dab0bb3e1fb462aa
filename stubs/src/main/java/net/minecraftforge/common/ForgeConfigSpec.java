// Part of the stand-in host: a plain replacement for Forge's ForgeConfigSpec, written from the mod's calls.
package net.minecraftforge.common;

import net.minecraftforge.fml.config.IConfigSpec;

/**
 * A config specification made by its Builder. The mod's spec defines no values, so the stand-in
 * keeps only what registering and loading a spec needs: the loader loads it (with defaults,
 * there are no config files) once it is registered.
 */
public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private boolean loaded;

    private ForgeConfigSpec() {
    }

    @Override
    public void load() {
        loaded = true;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public static class Builder {
        public ForgeConfigSpec build() {
            return new ForgeConfigSpec();
        }
    }
}
