// Part of the stand-in host: a plain replacement for Minecraft's AdvancementSubProvider, written from the mod's calls.
package net.minecraft.data.advancements;

import java.util.function.Consumer;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.HolderLookup;

/** Builds a group of advancements and hands each to the consumer. */
@FunctionalInterface
public interface AdvancementSubProvider {
    void generate(HolderLookup.Provider registries, Consumer<Advancement> writer);
}
