// Part of the stand-in host: a plain replacement for Forge's ExistingFileHelper, written from the mod's calls.
package net.minecraftforge.common.data;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Set;
import javax.annotation.Nullable;

/**
 * Forge's check that data providers refer to resources that exist. The mod only hands it on to
 * its advancement generator, which asks nothing of it; the stand-in keeps whether checks are on.
 */
public class ExistingFileHelper {
    private final boolean enable;

    /**
     * Unlike Forge, every argument but enable is ignored.
     */
    public ExistingFileHelper(Collection<Path> existingPacks, Set<String> existingMods, boolean enable, @Nullable String assetIndex, @Nullable File assetsDir) {
        this.enable = enable;
    }

    public boolean isEnabled() {
        return enable;
    }
}
