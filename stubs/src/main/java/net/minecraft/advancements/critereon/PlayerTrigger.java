// Part of the stand-in host: a plain replacement for Minecraft's PlayerTrigger, written from the mod's calls.
package net.minecraft.advancements.critereon;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;

/** A trigger fired by the player alone (e.g. every tick). */
public class PlayerTrigger {
    public static class TriggerInstance implements CriterionTriggerInstance {
        private final ResourceLocation criterion;

        public TriggerInstance(ResourceLocation criterion) {
            this.criterion = criterion;
        }

        /** The "minecraft:tick" trigger, met on the player's next tick. */
        public static TriggerInstance m_272050_() {
            return new TriggerInstance(ResourceLocation.withDefaultNamespace("tick"));
        }

        @Override
        public ResourceLocation m_7294_() {
            return criterion;
        }

        @Override
        public Map<String, Object> serializeToJson() {
            // Minecraft's may add a player predicate; here always empty.
            return new LinkedHashMap<>();
        }
    }
}
