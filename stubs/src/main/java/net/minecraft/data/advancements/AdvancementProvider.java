// Part of the stand-in host: a plain replacement for Minecraft's AdvancementProvider, written from the mod's calls.
package net.minecraft.data.advancements;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.JsonText;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

/** Writes data/<namespace>/advancements/<path>.json for every advancement its sub-providers build. */
public class AdvancementProvider implements DataProvider {
    private final PackOutput.PathProvider pathProvider;
    private final List<AdvancementSubProvider> subProviders;
    private final CompletableFuture<HolderLookup.Provider> registries;

    public AdvancementProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries, List<AdvancementSubProvider> subProviders) {
        this.pathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "advancements");
        this.subProviders = subProviders;
        this.registries = registries;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return registries.thenCompose(lookup -> {
            Set<ResourceLocation> seen = new HashSet<>();
            List<CompletableFuture<?>> writes = new ArrayList<>();
            for (AdvancementSubProvider subProvider : subProviders) {
                subProvider.generate(lookup, advancement -> {
                    if (!seen.add(advancement.m_138327_())) {
                        throw new IllegalStateException("Duplicate advancement " + advancement.m_138327_());
                    }
                    String json = JsonText.write(advancement.m_138313_().serializeToJson());
                    writes.add(DataProvider.saveStable(output, json, pathProvider.json(advancement.m_138327_())));
                });
            }
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    @Override
    public String getName() {
        return "Advancements";
    }
}
