package chrono.mixin.client.access;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Timer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes Minecraft's own timer, so the real partial tick can be read past the TimeClock and
 * TickrateAPI overrides of getPartialTick and getFrameTime.
 */
@Mixin(Minecraft.class)
public interface MinecraftAccessor {

    /**
     * This reads the field itself, so overrides of the partial-tick getters do not change what it
     * returns.
     */
    @Accessor("timer")
    Timer getTimer();
}
