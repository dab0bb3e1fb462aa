// Part of the stand-in host: a plain replacement for Minecraft's CriterionTriggerInstance, written from the mod's calls.
package net.minecraft.advancements;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** One configured trigger: which trigger it is and its conditions. */
public interface CriterionTriggerInstance {
    ResourceLocation m_7294_();

    /** The "conditions" object (Minecraft writes a Gson JsonObject; here a map tree). */
    Map<String, Object> serializeToJson();
}
