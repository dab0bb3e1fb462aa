// Part of the stand-in host: a plain replacement for Forge's ConfigTracker, written from the mod's calls.
package net.minecraftforge.fml.config;

import java.util.ArrayList;
import java.util.List;

/** Keeps every registered config; the loader loads them (defaults, no files in the stand-in). */
public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private final List<ModConfig> configs = new ArrayList<>();

    public void trackConfig(ModConfig config) {
        configs.add(config);
    }

    public List<ModConfig> configs() {
        return configs;
    }

    public void loadConfigs(ModConfig.Type type) {
        for (ModConfig c : configs) {
            if (c.getType() == type && !c.getSpec().isLoaded()) {
                c.getSpec().load();
            }
        }
    }
}
