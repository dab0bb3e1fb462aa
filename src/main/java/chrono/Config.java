package chrono;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The common config that Chrono registers; the mod reads no value from it yet.
 */
public class Config {

    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Built with no entries, so the registered config holds no values.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();
}
