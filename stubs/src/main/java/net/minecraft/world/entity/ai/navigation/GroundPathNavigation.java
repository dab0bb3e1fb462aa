// Part of the stand-in host: a plain replacement for Minecraft's ground navigation, written from the mod's calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** Navigation for mobs that walk. */
public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        // Adds nothing here. Minecraft's version brings its own walking pathfinder.
        super(mob, level);
    }
}
