// Part of the stand-in host: a plain replacement for Minecraft's KilledTrigger, written from the mod's calls.
package net.minecraft.advancements.critereon;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;

/** A kill trigger: "minecraft:player_killed_entity" when the player kills a matching entity. */
public class KilledTrigger {
    public static class TriggerInstance implements CriterionTriggerInstance {
        private final ResourceLocation criterion;
        /**
         * Minecraft's also holds a player and a killing-blow predicate; this stub has neither.
         */
        private final EntityPredicate entityPredicate;

        public TriggerInstance(ResourceLocation criterion, EntityPredicate entityPredicate) {
            this.criterion = criterion;
            this.entityPredicate = entityPredicate;
        }

        public static TriggerInstance m_48134_(EntityPredicate.Builder entity) {
            return new TriggerInstance(ResourceLocation.withDefaultNamespace("player_killed_entity"), entity.m_36662_());
        }

        @Override
        public ResourceLocation m_7294_() {
            return criterion;
        }

        @Override
        public Map<String, Object> serializeToJson() {
            Map<String, Object> json = new LinkedHashMap<>();
            List<Object> entity = entityPredicate.serializeAsCondition();
            if (!entity.isEmpty()) json.put("entity", entity);
            return json;
        }
    }
}
