// Part of the stand-in host: a plain replacement for Minecraft's DataProvider, written from the mod's calls.
package net.minecraft.data;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

/** Something a data run asks to write its files. */
public interface DataProvider {
    CompletableFuture<?> run(CachedOutput output);

    String getName();

    /** Writes the JSON text to the path. */
    static CompletableFuture<?> saveStable(CachedOutput output, String json, Path path) {
        // Runs on the calling thread, where Minecraft uses a background executor.
        return CompletableFuture.runAsync(() -> {
            try {
                output.writeIfNeeded(path, json.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException("Failed to save file to " + path, e);
            }
        }, Runnable::run);
    }
}
