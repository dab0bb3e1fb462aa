// Part of the stand-in host: a plain replacement for Minecraft's CachedOutput, written from the mod's calls.
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Where providers write their files. (Minecraft also passes a hash to skip unchanged files.) */
public interface CachedOutput {
    /** Writes straight to disk, creating folders as needed. */
    CachedOutput NO_CACHE = (path, data) -> {
        Path parent = path.getParent();
        if (parent != null) Files.createDirectories(parent);
        Files.write(path, data);
    };

    void writeIfNeeded(Path path, byte[] data) throws IOException;
}
