// Part of the stand-in host: a plain replacement for net.minecraft.world.level.material.MapColor, written from the mod's calls.
package net.minecraft.world.level.material;

/** The colour a block shows on maps: an index and an RGB value. */
public class MapColor {
    public static final MapColor f_283808_ = new MapColor(0, 0x000000);
    public static final MapColor f_283913_ = new MapColor(29, 0x191919);

    public final int f_283805_;
    public final int f_283871_;

    private MapColor(int id, int col) {
        this.f_283805_ = id;
        this.f_283871_ = col;
    }
}
