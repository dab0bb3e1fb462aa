// Part of the stand-in host: a plain replacement for Forge's FMLEnvironment, written from the mod's calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/** The stand-in runs single player: the client dist with an integrated server. */
public class FMLEnvironment {
    /**
     * Always CLIENT here, unlike Forge, which sets it once from the launch side.
     */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
