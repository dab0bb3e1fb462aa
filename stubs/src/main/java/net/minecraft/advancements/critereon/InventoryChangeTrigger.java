// Part of the stand-in host: a plain replacement for Minecraft's InventoryChangeTrigger, written from the mod's calls.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

/** "minecraft:inventory_changed": met when the inventory holds every listed item. */
public class InventoryChangeTrigger {
    public static final ResourceLocation f_43146_ = ResourceLocation.withDefaultNamespace("inventory_changed");

    public static class TriggerInstance implements CriterionTriggerInstance {
        private final List<Item> items;

        public TriggerInstance(List<Item> items) {
            this.items = items;
        }

        /** One item condition per listed item. */
        public static TriggerInstance m_43199_(ItemLike... items) {
            List<Item> list = new ArrayList<>();
            for (ItemLike item : items) list.add(item.m_5456_());
            return new TriggerInstance(list);
        }

        @Override
        public ResourceLocation m_7294_() {
            return f_43146_;
        }

        /**
         * In this stub the JSON is a plain Map holding only one id list per item, where the game's
         * serializeToJson builds a Gson JsonObject.
         */
        @Override
        public Map<String, Object> serializeToJson() {
            Map<String, Object> json = new LinkedHashMap<>();
            List<Object> predicates = new ArrayList<>();
            for (Item item : items) {
                Map<String, Object> predicate = new LinkedHashMap<>();
                List<Object> ids = new ArrayList<>();
                ids.add(String.valueOf(ForgeRegistries.ITEMS.getKey(item)));
                predicate.put("items", ids);
                predicates.add(predicate);
            }
            if (!predicates.isEmpty()) json.put("items", predicates);
            return json;
        }
    }
}
