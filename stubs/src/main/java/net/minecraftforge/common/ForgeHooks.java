// Part of the stand-in host: a plain replacement for Forge's ForgeHooks, written from the mod's calls.
package net.minecraftforge.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;

/** Hooks the host calls; here: the attribute suppliers gathered from EntityAttributeCreationEvent. */
public class ForgeHooks {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> FORGE_ATTRIBUTES = new HashMap<>();

    private ForgeHooks() {
    }

    /** The suppliers the mods put in EntityAttributeCreationEvent, by entity type. */
    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributesView() {
        return Collections.unmodifiableMap(FORGE_ATTRIBUTES);
    }

    /** Posts EntityAttributeCreationEvent on every mod bus, filling the map above. */
    public static void modifyAttributes() {
        for (ModContainer mod : ModList.get().getMods()) {
            mod.getEventBus().post(new EntityAttributeCreationEvent(FORGE_ATTRIBUTES));
        }
    }
}
