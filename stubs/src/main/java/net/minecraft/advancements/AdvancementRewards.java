// Part of the stand-in host: a plain replacement for Minecraft's AdvancementRewards, written from the mod's calls.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** What completing an advancement gives: experience, loot tables and recipes. */
public class AdvancementRewards {
    public static final AdvancementRewards f_9978_ = new AdvancementRewards(0, new ResourceLocation[0], new ResourceLocation[0]);

    private final int experience;
    private final ResourceLocation[] loot;
    private final ResourceLocation[] recipes;

    /**
     * Minecraft's rewards also carry a function to run; this stub has only experience, loot and
     * recipes.
     */
    public AdvancementRewards(int experience, ResourceLocation[] loot, ResourceLocation[] recipes) {
        this.experience = experience;
        this.loot = loot;
        this.recipes = recipes;
    }

    /** The JSON object, or null for no rewards (then the field is left out, as Minecraft does). */
    public Map<String, Object> serializeToJson() {
        if (this == f_9978_) return null;
        Map<String, Object> json = new LinkedHashMap<>();
        if (experience != 0) json.put("experience", experience);
        if (loot.length > 0) json.put("loot", ids(loot));
        if (recipes.length > 0) json.put("recipes", ids(recipes));
        return json;
    }

    private static List<Object> ids(ResourceLocation[] ids) {
        List<Object> out = new ArrayList<>();
        for (ResourceLocation id : ids) out.add(id.toString());
        return out;
    }
}
