// Part of the stand-in host: a plain replacement for Forge's GameData, written from the mod's calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;

/** Runs the registration phase: one RegisterEvent per registry on every mod bus. */
public final class GameData {
    /** Registries some DeferredRegister asked for, so none is left without its event. */
    private static final Set<ResourceKey<? extends Registry<?>>> REQUESTED = new LinkedHashSet<>();
    private GameData() {
    }

    /**
     * Blocks first, then items (block items need their blocks), then the other registries in the
     * order below; each mod's bus sees each registry with that mod as the active one.
     */
    public static void postRegisterEvents() {
        List<ResourceKey<? extends Registry<?>>> order = new ArrayList<>();
        order.add(Registries.BLOCK);
        order.add(Registries.ITEM);
        order.add(Registries.ATTRIBUTE);
        order.add(Registries.MOB_EFFECT);
        order.add(Registries.SOUND_EVENT);
        order.add(Registries.PARTICLE_TYPE);
        order.add(Registries.ENCHANTMENT);
        order.add(Registries.ENTITY_TYPE);
        order.add(Registries.BLOCK_ENTITY_TYPE);
        order.add(Registries.CREATIVE_MODE_TAB);
        // Only the listed registries and those a DeferredRegister noted get an event; Forge posts
        // one for every registry.
        for (ResourceKey<? extends Registry<?>> key : REQUESTED) {
            if (!order.contains(key)) {
                order.add(key);
            }
        }
        for (ResourceKey<? extends Registry<?>> key : order) {
            MappedRegistry<?> registry = registryFor(key);
            for (ModContainer mod : ModList.get().getMods()) {
                ModLoadingContext.get().setActiveContainer(mod);
                mod.getEventBus().post(new RegisterEvent(key, registry));
            }
        }
    }

    static synchronized void noteRegistry(ResourceKey<? extends Registry<?>> key) {
        REQUESTED.add(key);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static MappedRegistry<?> registryFor(ResourceKey<? extends Registry<?>> key) {
        return BuiltInRegistries.registry((ResourceKey) key);
    }
}
