// Part of the stand-in host: a plain replacement for Forge's ModConfig, written from the mod's calls.
package net.minecraftforge.fml.config;

import net.minecraftforge.fml.ModContainer;

/** A registered config: its type, its spec and the mod it belongs to. */
public class ModConfig {
    private final Type type;
    private final IConfigSpec<?> spec;
    private final ModContainer container;

    public ModConfig(Type type, IConfigSpec<?> spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.container = container;
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec<?> getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }
}
