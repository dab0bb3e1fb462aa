// Part of the stand-in host: a plain replacement for Forge's ModList, written from the mod's calls.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The loaded mods. Besides the mods the loader constructed, it reports "minecraft" and "forge",
 * and a library mod whose stand-in is on the class path (its package directory is found) as loaded;
 * anything else, e.g. TimeClock, is absent.
 */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    /** Library mod id -> a package directory its stand-in provides. */
    private static final Map<String, String> STAND_IN_LIBRARIES = Map.of(
            "geckolib", "software/bernie/geckolib/",
            "palladium", "net/threetag/palladium/",
            "tickrateapi", "com/min01/tickrateapi/");

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    public void addMod(ModContainer container) {
        mods.put(container.getModId(), container);
    }

    public boolean isLoaded(String modId) {
        if (mods.containsKey(modId) || "minecraft".equals(modId) || "forge".equals(modId)) {
            return true;
        }
        String dir = STAND_IN_LIBRARIES.get(modId);
        return dir != null && ModList.class.getClassLoader().getResource(dir) != null;
    }

    /** The constructed mods, in load order. */
    public List<ModContainer> getMods() {
        // Unlike Forge, which lists IModInfo, this gives a copy of the containers.
        return new ArrayList<>(mods.values());
    }
}
