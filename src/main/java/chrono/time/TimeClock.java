/*
 * Builds resource locations in the "chrono" namespace from a given path.
 */
package chrono.time;

import net.minecraft.resources.ResourceLocation;

public class TimeClock {

    public static ResourceLocation id(String id) {
        return ResourceLocation.fromNamespaceAndPath("chrono", id);
    }
}
