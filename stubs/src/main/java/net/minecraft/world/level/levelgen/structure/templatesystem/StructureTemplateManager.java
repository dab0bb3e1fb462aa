// Part of the stand-in host: a plain replacement for net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager, written from the mod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Structure templates by id. Minecraft reads them from data/<namespace>/structures/<path>.nbt;
 * the stand-in does not read NBT files (the mod ships none), so a template is found only when one
 * was put in the manager.
 */
public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new HashMap<>();

    public Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        return Optional.ofNullable(templates.get(id));
    }

    // Mojang name, called from ServerEvents.java.
    public Optional<StructureTemplate> get(ResourceLocation id) {
        return m_230407_(id);
    }
}
