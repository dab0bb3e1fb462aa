// Part of the stand-in host: a plain replacement for Minecraft's ItemProperties, written from the mod's calls.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/** The item model properties registered per item. */
public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new HashMap<>();

    /** register (public through Forge) */
    public static ClampedItemPropertyFunction register(Item item, ResourceLocation name,
            ClampedItemPropertyFunction property) {
        PROPERTIES.computeIfAbsent(item, key -> new HashMap<>()).put(name, property);
        return property;
    }

    /** getProperty: null when the item has no such property. */
    @Nullable
    public static ItemPropertyFunction m_117829_(Item item, ResourceLocation name) {
        // No generic properties; Minecraft checks those before per-item ones.
        Map<ResourceLocation, ItemPropertyFunction> byName = PROPERTIES.get(item);
        return byName == null ? null : byName.get(name);
    }
}
