// Part of the stand-in host: a plain replacement for net.minecraft.world.damagesource.DamageSources, written from the mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Shortcuts that make damage sources of the common types (what level.damageSources() returns). */
public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess access) {
        this.damageTypes = access.m_175515_(Registries.f_268580_);
    }

    /**
     * Each call builds a new DamageSource. Vanilla's DamageSources makes the entity-free sources
     * such as generic() or fall() once and returns that same object, so identity checks against
     * them fail here.
     */
    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(damageTypes.m_246971_(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity entity) {
        return new DamageSource(damageTypes.m_246971_(key), entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(damageTypes.m_246971_(key), direct, causing);
    }

    public DamageSource m_269333_(LivingEntity attacker) {
        return source(DamageTypes.MOB_ATTACK, attacker);
    }

    public DamageSource mobAttack(LivingEntity attacker) {
        return m_269333_(attacker);
    }

    public DamageSource playerAttack(Player attacker) {
        return source(DamageTypes.PLAYER_ATTACK, attacker);
    }

    /** Explosion damage from the given exploding entity and the entity behind it. */
    public DamageSource m_269036_(Entity direct, Entity causing) {
        // Vanilla picks PLAYER_EXPLOSION whenever direct and causing are both non-null, whatever
        // the causing entity is. This stub picks it only when the causing entity is a Player.
        return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }

    public DamageSource explosion(Entity direct, Entity causing) {
        return m_269036_(direct, causing);
    }

    /** Magic damage with no entity. */
    public DamageSource m_269425_() {
        return source(DamageTypes.MAGIC);
    }

    public DamageSource magic() {
        return m_269425_();
    }

    /** The kill command's damage: bypasses invulnerability. */
    public DamageSource m_287172_() {
        return source(DamageTypes.GENERIC_KILL);
    }

    public DamageSource genericKill() {
        return m_287172_();
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    public DamageSource fall() {
        return source(DamageTypes.FALL);
    }

    public DamageSource inWall() {
        return source(DamageTypes.IN_WALL);
    }

    public DamageSource drown() {
        return source(DamageTypes.DROWN);
    }

    public DamageSource inFire() {
        return source(DamageTypes.IN_FIRE);
    }

    public DamageSource onFire() {
        return source(DamageTypes.ON_FIRE);
    }

    public DamageSource lava() {
        return source(DamageTypes.LAVA);
    }

    public DamageSource indirectMagic(Entity direct, Entity causing) {
        return source(DamageTypes.INDIRECT_MAGIC, direct, causing);
    }

    public DamageSource mobProjectile(Entity projectile, LivingEntity shooter) {
        return source(DamageTypes.MOB_PROJECTILE, projectile, shooter);
    }

    public DamageSource thrown(Entity projectile, Entity thrower) {
        return source(DamageTypes.THROWN, projectile, thrower);
    }

    public DamageSource at(ResourceKey<DamageType> key, Vec3 pos) {
        return new DamageSource(damageTypes.m_246971_(key), pos);
    }
}
