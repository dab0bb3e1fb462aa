/*
 * Declares four simple particle types in the chrono namespace on a deferred register. The types
 * exist only after PARTICLE_TYPES has been registered on the mod event bus.
 */
package chrono.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ParticleRegistry {

    /**
     * Holds the entries until the particle type registry event runs. Calling get on any
     * RegistryObject below before that event fails.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "chrono");

    /**
     * The false argument is the override-limiter flag, so these particles follow the client's
     * particle settings instead of always spawning.
     */
    public static final RegistryObject<SimpleParticleType> RED_ENCHANT_SPARK = PARTICLE_TYPES.register("red_enchant_spark", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> RED_LIGHTNING = PARTICLE_TYPES.register("red_lightning", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> EMP_WAVE = PARTICLE_TYPES.register("emp_wave", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> EXO_SKULL_CHARGE_SMOKE = PARTICLE_TYPES.register("exo_skull_charge_smoke", () -> new SimpleParticleType(false));
}
