// Part of the stand-in host: a plain replacement for Minecraft's EntityPredicate, written from the mod's calls.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

/** Conditions on an entity; the mod only tests the entity's type. ANY matches every entity. */
public class EntityPredicate {
    public static final EntityPredicate f_36550_ = new EntityPredicate(null);

    @Nullable
    private final EntityType<?> type;

    private EntityPredicate(@Nullable EntityType<?> type) {
        this.type = type;
    }

    /** The predicate object, or null for ANY. */
    @Nullable
    public Map<String, Object> serializeToJson() {
        if (this == f_36550_) return null;
        Map<String, Object> json = new LinkedHashMap<>();
        if (type != null) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
            json.put("type", String.valueOf(id));
        }
        return json;
    }

    /**
     * The form advancement conditions use: a list holding one entity_properties condition on the
     * entity itself, or an empty list for ANY.
     */
    public List<Object> serializeAsCondition() {
        List<Object> conditions = new ArrayList<>();
        Map<String, Object> predicate = serializeToJson();
        if (predicate != null) {
            Map<String, Object> condition = new LinkedHashMap<>();
            condition.put("condition", "minecraft:entity_properties");
            condition.put("entity", "this");
            condition.put("predicate", predicate);
            conditions.add(condition);
        }
        return conditions;
    }

    /**
     * Only the type setter exists here; Minecraft's builder also sets its other entity tests.
     */
    public static class Builder {
        @Nullable
        private EntityType<?> entityType;

        public static Builder m_36633_() {
            return new Builder();
        }

        public Builder m_36636_(EntityType<?> type) {
            this.entityType = type;
            return this;
        }

        public EntityPredicate m_36662_() {
            return new EntityPredicate(entityType);
        }
    }
}
