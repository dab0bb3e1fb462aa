// Part of the stand-in host: a plain replacement for Forge's ModLoadingContext, written from the mod's calls.
package net.minecraftforge.fml;

import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** Knows which mod is being loaded; configs register against it. */
public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private ModContainer activeContainer;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public ModContainer getActiveContainer() {
        // Forge falls back to the minecraft container here; this stub throws.
        if (activeContainer == null) {
            throw new IllegalStateException("No mod is being loaded");
        }
        return activeContainer;
    }

    public void setActiveContainer(ModContainer container) {
        this.activeContainer = container;
    }

    public String getActiveNamespace() {
        return activeContainer == null ? "minecraft" : activeContainer.getNamespace();
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        ConfigTracker.INSTANCE.trackConfig(new ModConfig(type, spec, getActiveContainer()));
    }
}
