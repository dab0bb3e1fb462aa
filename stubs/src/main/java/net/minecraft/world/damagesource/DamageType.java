// Part of the stand-in host: a plain replacement for net.minecraft.world.damagesource.DamageType, written from the mod's calls.
package net.minecraft.world.damagesource;

/** A kind of damage as its JSON defines it: message id, scaling and exhaustion. */
public record DamageType(String msgId, DamageScaling scaling, float exhaustion) {
    public DamageType(String msgId, float exhaustion) {
        this(msgId, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, exhaustion);
    }
}
