// Part of the stand-in host: a plain replacement for Minecraft's DataGenerator, written from the mod's calls.
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Collects the providers of a data run and runs them into one output folder. */
public class DataGenerator {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataGenerator.class);

    private final Path rootOutputFolder;
    private final PackOutput vanillaPackOutput;
    private final Map<String, DataProvider> providersToRun = new LinkedHashMap<>();

    public DataGenerator(Path rootOutputFolder) {
        this.rootOutputFolder = rootOutputFolder;
        this.vanillaPackOutput = new PackOutput(rootOutputFolder);
    }

    public PackOutput getPackOutput() {
        return vanillaPackOutput;
    }

    /** Adds the provider when toRun is true; the provider is returned either way. */
    public <T extends DataProvider> T addProvider(boolean toRun, T provider) {
        if (toRun) {
            String name = provider.getName();
            // Only providers that run are checked for duplicate names. Minecraft also rejects the
            // name of a skipped one.
            if (providersToRun.containsKey(name)) {
                throw new IllegalStateException("Duplicate provider: " + name);
            }
            providersToRun.put(name, provider);
        }
        return provider;
    }

    /** Runs each provider in turn, writing straight to the output folder. */
    public void run() throws IOException {
        for (DataProvider provider : providersToRun.values()) {
            long start = System.nanoTime();
            try {
                provider.run(CachedOutput.NO_CACHE).join();
            } catch (RuntimeException e) {
                throw new IOException("Provider " + provider.getName() + " failed", e);
            }
            LOGGER.info("{} finished after {} ms", provider.getName(), (System.nanoTime() - start) / 1_000_000L);
        }
        LOGGER.info("Ran {} providers, output in {}", providersToRun.size(), rootOutputFolder);
    }
}
