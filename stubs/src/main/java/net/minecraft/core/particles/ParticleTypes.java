// Part of the stand-in host: a plain replacement for net.minecraft.core.particles.ParticleTypes, written from the mod's calls.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla particle types the mod names, registered under their vanilla ids. */
public final class ParticleTypes {
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new BlockParticleOption.Type(false));
    public static final SimpleParticleType ASH = simple("ash");
    public static final SimpleParticleType ELECTRIC_SPARK = simple("electric_spark");
    public static final SimpleParticleType CLOUD = simple("cloud");
    public static final SimpleParticleType CRIT = simple("crit");
    public static final SimpleParticleType DAMAGE_INDICATOR = simple("damage_indicator");
    public static final SimpleParticleType ENCHANTED_HIT = simple("enchanted_hit");
    public static final SimpleParticleType EXPLOSION_EMITTER = simple("explosion_emitter");
    public static final SimpleParticleType EXPLOSION = simple("explosion");
    public static final SimpleParticleType SONIC_BOOM = simple("sonic_boom");
    public static final SimpleParticleType HAPPY_VILLAGER = simple("happy_villager");
    public static final SimpleParticleType MYCELIUM = simple("mycelium");
    public static final SimpleParticleType POOF = simple("poof");
    public static final SimpleParticleType SWEEP_ATTACK = simple("sweep_attack");
    public static final SimpleParticleType BUBBLE_POP = simple("bubble_pop");

    // The SRG names the mod uses.
    public static final ParticleType<BlockParticleOption> f_123794_ = BLOCK;
    public static final SimpleParticleType f_175830_ = ELECTRIC_SPARK;
    public static final SimpleParticleType f_123796_ = CLOUD;
    public static final SimpleParticleType f_123797_ = CRIT;
    public static final SimpleParticleType f_123798_ = DAMAGE_INDICATOR;
    public static final SimpleParticleType f_123808_ = ENCHANTED_HIT;
    public static final SimpleParticleType f_123812_ = EXPLOSION_EMITTER;
    public static final SimpleParticleType f_123813_ = EXPLOSION;
    public static final SimpleParticleType f_235902_ = SONIC_BOOM;
    public static final SimpleParticleType f_123748_ = HAPPY_VILLAGER;
    public static final SimpleParticleType f_123757_ = MYCELIUM;
    public static final SimpleParticleType f_123759_ = POOF;
    public static final SimpleParticleType f_123766_ = SWEEP_ATTACK;
    public static final SimpleParticleType f_123772_ = BUBBLE_POP;

    private ParticleTypes() {
    }

    /**
     * Every type here is made with overrideLimiter false, so m_123742_ is false for all of them.
     * In Minecraft some of these, such as explosion and explosion_emitter, are registered with
     * true.
     */
    private static SimpleParticleType simple(String name) {
        return register(name, new SimpleParticleType(false));
    }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        BuiltInRegistries.PARTICLE_TYPE.register(new ResourceLocation(name), type);
        return type;
    }
}
