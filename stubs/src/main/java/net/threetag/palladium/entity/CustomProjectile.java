// Part of the stand-in host: a plain replacement for Palladium's custom projectile, written from the mod's calls.
package net.threetag.palladium.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * "palladium:custom_projectile": a projectile configured by the tag it loads (Damage, Lifetime,
 * Gravity, DamageType, DieOnEntityHit, DieOnBlockHit, the Explosion* keys, and CommandOnEntityHit
 * and CommandOnBlockHit, the command run as the projectile where it hits). Appearances only change
 * its looks and are not read. The type registers when the loader bootstraps this class.
 */
public class CustomProjectile extends Projectile {
    public static final EntityType<CustomProjectile> TYPE = register();

    private float damage;
    private int lifetime = 100;
    private float gravity;
    private String damageType = "minecraft:generic";
    private boolean dieOnEntityHit = true;
    private boolean dieOnBlockHit = true;
    private float explosionRadius;
    private boolean explosionCausesFire;
    private String explosionBlockInteraction = "KEEP";
    private String commandOnEntityHit = "";
    private String commandOnBlockHit = "";
    /** Entities already hit, so a piercing shot hits each only once. */
    private final Set<Integer> hitEntities = new HashSet<>();

    public CustomProjectile(EntityType<? extends CustomProjectile> type, Level level) {
        super(type, level);
    }

    private static EntityType<CustomProjectile> register() {
        EntityType<CustomProjectile> type = EntityType.Builder.<CustomProjectile>m_20704_(CustomProjectile::new, MobCategory.MISC)
                .m_20699_(0.25F, 0.25F).m_20712_("palladium:custom_projectile");
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("palladium", "custom_projectile"), type);
        return type;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_ && this.f_19797_ > this.lifetime) {
            this.m_146870_();
            return;
        }
        // No drag: it keeps the speed it was shot with, and only Gravity bends it.
        this.flyAndHit(this.gravity, 1.0D);
    }

    @Override
    protected boolean m_5603_(Entity target) {
        return super.m_5603_(target) && !this.hitEntities.contains(target.m_19879_());
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        // The client's copy only shows the flight; the server does the hit.
        if (this.m_9236_().f_46443_) {
            return;
        }
        Entity target = hit.m_82443_();
        this.hitEntities.add(target.m_19879_());
        ResourceKey<DamageType> type = ResourceKey.m_135785_(Registries.f_268580_, ResourceLocation.parse(this.damageType));
        target.m_6469_(this.m_269291_().source(type, this, this.m_19749_()), this.damage);
        this.explode(hit.m_82450_());
        this.runCommand(this.commandOnEntityHit, hit.m_82450_());
        if (this.dieOnEntityHit) {
            this.m_146870_();
        }
    }

    @Override
    protected void m_8060_(BlockHitResult hit) {
        if (this.m_9236_().f_46443_) {
            return;
        }
        this.explode(hit.m_82450_());
        this.runCommand(this.commandOnBlockHit, hit.m_82450_());
        if (this.dieOnBlockHit) {
            this.m_146870_();
        } else {
            // It stays where it hit until its lifetime ends, rather than hitting the block again each tick.
            this.m_20256_(Vec3.f_82478_);
        }
    }

    /** Runs a hit command as this projectile at the hit point, as a function would: level 2, no output. */
    private void runCommand(String command, Vec3 at) {
        if (!command.isEmpty() && this.m_20194_() != null) {
            this.m_20194_().m_129892_().m_230957_(this.m_20203_().m_81348_(at).m_81325_(2).m_81324_(), command);
        }
    }

    /**
     * A plain explosion when ExplosionRadius is set: living entities within the radius are hurt
     * (more the closer they are) and, with DESTROY, the blocks within it are broken. Forge's
     * explosion events are posted as for any explosion.
     */
    private void explode(Vec3 at) {
        float radius = this.explosionRadius;
        if (radius <= 0.0F) {
            return;
        }
        Level level = this.m_9236_();
        List<BlockPos> blocks = new ArrayList<>();
        if ("DESTROY".equals(this.explosionBlockInteraction)) {
            int r = (int) Math.ceil(radius);
            BlockPos center = BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
            for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-r, -r, -r), center.m_7918_(r, r, r))) {
                if (!level.m_8055_(pos).m_60795_() && Vec3.m_82512_(pos).m_82554_(at) <= radius) {
                    blocks.add(pos.m_7949_());
                }
            }
        }
        Explosion explosion = new Explosion(level, this, at.f_82479_, at.f_82480_, at.f_82481_, radius, blocks);
        if (ForgeEventFactory.onExplosionStart(level, explosion)) {
            return;
        }
        List<Entity> caught = level.m_6249_(this, new AABB(at, at).m_82400_(radius),
                e -> e instanceof LivingEntity && e.m_20191_().m_193101_(at) <= radius * radius);
        ForgeEventFactory.onExplosionDetonate(level, explosion, caught, radius * 2.0D);
        for (BlockPos pos : explosion.m_46081_()) {
            level.m_7740_(pos, true, this, 512);
        }
        for (Entity e : caught) {
            float closeness = (float) (1.0D - Math.sqrt(e.m_20191_().m_193101_(at)) / radius);
            e.m_6469_(this.m_269291_().explosion(this, this.m_19749_()), 1.0F + closeness * 7.0F * radius);
            if (this.explosionCausesFire) {
                e.m_20254_(5);
            }
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("Damage", this.damage);
        tag.m_128405_("Lifetime", this.lifetime);
        tag.m_128350_("Gravity", this.gravity);
        tag.m_128359_("DamageType", this.damageType);
        tag.m_128379_("DieOnEntityHit", this.dieOnEntityHit);
        tag.m_128379_("DieOnBlockHit", this.dieOnBlockHit);
        tag.m_128350_("ExplosionRadius", this.explosionRadius);
        tag.m_128379_("ExplosionCausesFire", this.explosionCausesFire);
        tag.m_128359_("ExplosionBlockInteraction", this.explosionBlockInteraction);
        tag.m_128359_("CommandOnEntityHit", this.commandOnEntityHit);
        tag.m_128359_("CommandOnBlockHit", this.commandOnBlockHit);
    }

    /** Keys the tag leaves out keep their current value. */
    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.damage = tag.m_128441_("Damage") ? tag.m_128457_("Damage") : this.damage;
        this.lifetime = tag.m_128441_("Lifetime") ? tag.m_128451_("Lifetime") : this.lifetime;
        this.gravity = tag.m_128441_("Gravity") ? tag.m_128457_("Gravity") : this.gravity;
        this.damageType = tag.m_128441_("DamageType") ? tag.m_128461_("DamageType") : this.damageType;
        this.dieOnEntityHit = tag.m_128441_("DieOnEntityHit") ? tag.m_128471_("DieOnEntityHit") : this.dieOnEntityHit;
        this.dieOnBlockHit = tag.m_128441_("DieOnBlockHit") ? tag.m_128471_("DieOnBlockHit") : this.dieOnBlockHit;
        this.explosionRadius = tag.m_128441_("ExplosionRadius") ? tag.m_128457_("ExplosionRadius") : this.explosionRadius;
        this.explosionCausesFire = tag.m_128441_("ExplosionCausesFire") ? tag.m_128471_("ExplosionCausesFire") : this.explosionCausesFire;
        this.explosionBlockInteraction = tag.m_128441_("ExplosionBlockInteraction")
                ? tag.m_128461_("ExplosionBlockInteraction") : this.explosionBlockInteraction;
        this.commandOnEntityHit = tag.m_128441_("CommandOnEntityHit") ? tag.m_128461_("CommandOnEntityHit") : this.commandOnEntityHit;
        this.commandOnBlockHit = tag.m_128441_("CommandOnBlockHit") ? tag.m_128461_("CommandOnBlockHit") : this.commandOnBlockHit;
    }
}
