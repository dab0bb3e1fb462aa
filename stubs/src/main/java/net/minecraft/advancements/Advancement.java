// Part of the stand-in host: a plain replacement for Minecraft's Advancement, written from the mod's calls.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * An advancement: id, parent, display, rewards, named criteria and the requirements (a list of
 * groups; every group needs one of its criteria).
 */
public class Advancement {
    @Nullable
    private final Advancement parent;
    @Nullable
    private final DisplayInfo display;
    private final AdvancementRewards rewards;
    private final ResourceLocation id;
    private final Map<String, Criterion> criteria;
    private final String[][] requirements;
    /**
     * This is a list, so a child added twice is kept twice; Minecraft keeps the children in a set.
     */
    private final List<Advancement> children = new ArrayList<>();
    private final boolean sendsTelemetryEvent;

    public Advancement(ResourceLocation id, @Nullable Advancement parent, @Nullable DisplayInfo display, AdvancementRewards rewards,
                       Map<String, Criterion> criteria, String[][] requirements, boolean sendsTelemetryEvent) {
        this.id = id;
        this.display = display;
        this.criteria = Collections.unmodifiableMap(new LinkedHashMap<>(criteria));
        this.parent = parent;
        this.rewards = rewards;
        this.requirements = requirements;
        this.sendsTelemetryEvent = sendsTelemetryEvent;
    }

    /** A builder holding this advancement's parts again, with the parent named by id. */
    public Builder m_138313_() {
        return new Builder(parent == null ? null : parent.m_138327_(), display, rewards, criteria, requirements, sendsTelemetryEvent);
    }

    @Nullable
    public Advancement m_138319_() {
        return parent;
    }

    @Nullable
    public DisplayInfo m_138320_() {
        return display;
    }

    public AdvancementRewards m_138321_() {
        return rewards;
    }

    public ResourceLocation m_138327_() {
        return id;
    }

    public Map<String, Criterion> m_138325_() {
        return criteria;
    }

    public String[][] m_138329_() {
        return requirements;
    }

    public void m_138317_(Advancement child) {
        children.add(child);
    }

    @Override
    public String toString() {
        // Minecraft's text also names the rewards and the telemetry flag; this stub leaves them
        // out.
        return "SimpleAdvancement{id=" + id + ", parent=" + (parent == null ? "null" : parent.m_138327_())
                + ", display=" + display + ", criteria=" + criteria.keySet() + ", requirements="
                + Arrays.deepToString(requirements) + "}";
    }

    /** Collects the parts of an advancement; save builds it under an id and hands it to a consumer. */
    public static class Builder {
        @Nullable
        private ResourceLocation parentId;
        @Nullable
        private Advancement parent;
        @Nullable
        private DisplayInfo display;
        private AdvancementRewards rewards = AdvancementRewards.f_9978_;
        private Map<String, Criterion> criteria = new LinkedHashMap<>();
        @Nullable
        private String[][] requirements;
        private boolean sendsTelemetryEvent;

        Builder(@Nullable ResourceLocation parentId, @Nullable DisplayInfo display, AdvancementRewards rewards,
                Map<String, Criterion> criteria, String[][] requirements, boolean sendsTelemetryEvent) {
            this.parentId = parentId;
            this.display = display;
            this.rewards = rewards;
            this.criteria = new LinkedHashMap<>(criteria);
            this.requirements = requirements;
            this.sendsTelemetryEvent = sendsTelemetryEvent;
        }

        private Builder(boolean sendsTelemetryEvent) {
            this.sendsTelemetryEvent = sendsTelemetryEvent;
        }

        /** A builder for an advancement that reports to telemetry. */
        public static Builder m_138353_() {
            return new Builder(true);
        }

        public Builder m_138398_(Advancement parent) {
            this.parent = parent;
            this.parentId = parent.m_138327_();
            return this;
        }

        public Builder m_138371_(ItemLike icon, Component title, Component description, @Nullable ResourceLocation background,
                                 FrameType frame, boolean showToast, boolean announceChat, boolean hidden) {
            return m_138358_(new DisplayInfo(new ItemStack(icon.m_5456_()), title, description, background, frame, showToast,
                    announceChat, hidden));
        }

        public Builder m_138358_(DisplayInfo display) {
            this.display = display;
            return this;
        }

        public Builder m_138386_(String name, CriterionTriggerInstance trigger) {
            return m_138383_(name, new Criterion(trigger));
        }

        public Builder m_138383_(String name, Criterion criterion) {
            if (criteria.containsKey(name)) {
                throw new IllegalArgumentException("Duplicate criterion " + name);
            }
            criteria.put(name, criterion);
            return this;
        }

        /** With no requirements given, every criterion is its own group: all must be met. */
        private String[][] effectiveRequirements() {
            // This stub has no setter for requirements, so a new builder always gets one group per
            // criterion; Minecraft's builder can also take a list of groups or an any-criterion
            // strategy.
            if (requirements != null) return requirements;
            String[][] all = new String[criteria.size()][];
            int i = 0;
            for (String name : criteria.keySet()) all[i++] = new String[]{name};
            return all;
        }

        public Advancement m_138403_(ResourceLocation id) {
            if (parentId != null && parent == null) {
                throw new IllegalStateException("Tried to build incomplete advancement " + id + " (parent " + parentId + " not given)");
            }
            Advancement advancement = new Advancement(id, parent, display, rewards, criteria, effectiveRequirements(), sendsTelemetryEvent);
            // Minecraft's build does not add the result to the parent's children; this stub does,
            // so building under the same parent twice lists the child twice.
            if (parent != null) parent.m_138317_(advancement);
            return advancement;
        }

        /** Builds the advancement under the id ("namespace:path") and hands it to the consumer. */
        public Advancement m_138389_(Consumer<Advancement> consumer, String id) {
            Advancement advancement = m_138403_(ResourceLocation.parse(id));
            consumer.accept(advancement);
            return advancement;
        }

        /** The advancement file's content (Minecraft writes a Gson JsonObject; here a map tree). */
        public Map<String, Object> serializeToJson() {
            // Minecraft raises this error when reading an advancement, not when writing one; this
            // stub refuses to write an advancement with no criteria.
            if (criteria.isEmpty()) throw new IllegalStateException("Advancement criteria cannot be empty");
            Map<String, Object> json = new LinkedHashMap<>();
            if (parentId != null) json.put("parent", parentId.toString());
            if (display != null) json.put("display", display.serializeToJson());
            Map<String, Object> rewardsJson = rewards.serializeToJson();
            if (rewardsJson != null) json.put("rewards", rewardsJson);
            Map<String, Object> criteriaJson = new LinkedHashMap<>();
            for (Map.Entry<String, Criterion> entry : criteria.entrySet()) {
                criteriaJson.put(entry.getKey(), entry.getValue().serializeToJson());
            }
            json.put("criteria", criteriaJson);
            List<Object> requirementsJson = new ArrayList<>();
            for (String[] group : effectiveRequirements()) {
                requirementsJson.add(new ArrayList<Object>(Arrays.asList(group)));
            }
            json.put("requirements", requirementsJson);
            json.put("sends_telemetry_event", sendsTelemetryEvent);
            return json;
        }
    }
}
