// Part of the stand-in host: a plain replacement for Minecraft's Criterion, written from the mod's calls.
package net.minecraft.advancements;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

/** A named requirement of an advancement, met when its trigger fires with matching conditions. */
public class Criterion {
    @Nullable
    private final CriterionTriggerInstance trigger;

    public Criterion(CriterionTriggerInstance trigger) {
        this.trigger = trigger;
    }

    public Criterion() {
        this.trigger = null;
    }

    @Nullable
    public CriterionTriggerInstance m_11416_() {
        return trigger;
    }

    /** {"trigger": id, "conditions": {...}}; empty conditions are left out. */
    public Map<String, Object> serializeToJson() {
        if (trigger == null) throw new IllegalStateException("Missing trigger for criterion");
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("trigger", trigger.m_7294_().toString());
        Map<String, Object> conditions = trigger.serializeToJson();
        if (conditions != null && !conditions.isEmpty()) json.put("conditions", conditions);
        return json;
    }
}
