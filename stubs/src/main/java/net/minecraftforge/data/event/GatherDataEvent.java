// Part of the stand-in host: a plain replacement for Forge's GatherDataEvent, written from the mod's calls.
package net.minecraftforge.data.event;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.event.IModBusEvent;

/** Posted on a mod's bus in a data run, so it adds its data providers to the generator. */
public class GatherDataEvent extends Event implements IModBusEvent {
    private final DataGenerator dataGenerator;
    private final DataGeneratorConfig config;
    private final ExistingFileHelper existingFileHelper;

    /**
     * Forge keeps mc for getModContainer; this stub ignores it.
     */
    public GatherDataEvent(ModContainer mc, DataGenerator dataGenerator, DataGeneratorConfig dataGeneratorConfig, ExistingFileHelper existingFileHelper) {
        this.dataGenerator = dataGenerator;
        this.config = dataGeneratorConfig;
        this.existingFileHelper = existingFileHelper;
    }

    public DataGenerator getGenerator() {
        return dataGenerator;
    }

    public ExistingFileHelper getExistingFileHelper() {
        return existingFileHelper;
    }

    public CompletableFuture<HolderLookup.Provider> getLookupProvider() {
        return config.lookupProvider;
    }

    /** Whether server data (advancements, recipes...) is asked for. */
    public boolean includeServer() {
        return config.server;
    }

    /**
     * What the data run was asked to produce: Forge's full set of options, of which the stand-in's
     * providers read the lookup provider and the server flag.
     */
    public static class DataGeneratorConfig {
        private final CompletableFuture<HolderLookup.Provider> lookupProvider;
        private final boolean server;

        public DataGeneratorConfig(Set<String> mods, Path path, Collection<Path> inputs, CompletableFuture<HolderLookup.Provider> lookupProvider,
                                   boolean server, boolean client, boolean dev, boolean reports, boolean validate, boolean flat) {
            this.lookupProvider = lookupProvider;
            this.server = server;
        }
    }
}
