// Part of the stand-in host: a plain replacement for Forge's RegisterGuiOverlaysEvent, written from the mod's calls.
package net.minecraftforge.client.event;

import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.IModBusEvent;

/**
 * Mods add HUD layers here, placed in the ordered list relative to an existing layer. An id is the
 * registering mod's namespace with the given path.
 */
public class RegisterGuiOverlaysEvent extends Event implements IModBusEvent {
    private final Map<ResourceLocation, IGuiOverlay> overlays;
    private final List<ResourceLocation> orderedOverlays;

    public RegisterGuiOverlaysEvent(Map<ResourceLocation, IGuiOverlay> overlays, List<ResourceLocation> orderedOverlays) {
        this.overlays = overlays;
        this.orderedOverlays = orderedOverlays;
        // The vanilla layers are the reference points mods place theirs around.
        if (orderedOverlays.isEmpty()) {
            for (VanillaGuiOverlay v : VanillaGuiOverlay.values()) {
                orderedOverlays.add(v.id());
            }
        }
    }

    /** Draws the overlay right after (above) the given one. */
    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        ResourceLocation key = ResourceLocation.fromNamespaceAndPath(ModLoadingContext.get().getActiveNamespace(), id);
        if (overlays.containsKey(key)) {
            throw new IllegalStateException("Overlay already registered: " + key);
        }
        int at = orderedOverlays.indexOf(other);
        if (at < 0) {
            throw new IllegalStateException("Attempted to order against an unregistered overlay: " + other);
        }
        overlays.put(key, overlay);
        orderedOverlays.add(at + 1, key);
    }
}
