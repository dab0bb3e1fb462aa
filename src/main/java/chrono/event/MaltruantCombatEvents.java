/*
 * Three Forge event handlers route faction and effect decisions through MaltruantFactionHelper.
 * Attack events are cancelled outright for friendly fire. Hurt events first let the boss dodge a
 * moving direct attacker, then apply debuffs and an impact for chronosapien damage that did not
 * come from a chronosapien projectile. Projectile impacts decide whether to skip the hit entity
 * and which extra effects to run; that is why the hurt handler skips those projectiles, so a hit
 * does not get its effects twice. Effect work runs only on a ServerLevel whose f_46443_ is false.
 */
package chrono.event;

import chrono.entity.MaltruantEntity;
import chrono.entity.TimeBeastEntity;
import chrono.entity.util.MaltruantFactionHelper;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Global faction/combat event handlers for Maltruant: friendly-fire cancellation,
 * dodging and chronosapien hit effects, resolving the true attacker separately
 * from the projectile's shooter.
 */
@Mod.EventBusSubscriber(modid = "chrono", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MaltruantCombatEvents {

    /**
     * All members are static event handlers, so no instance is ever needed.
     */
    private MaltruantCombatEvents() {
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();

        // Uses the resolved attacker instead of the raw source entity, so the shooter, not its
        // projectile, is judged for friendly fire.
        Entity attacker = MaltruantFactionHelper.resolveTrueAttacker(source);

        if (MaltruantFactionHelper.isFriendlyFire(attacker, target)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();

        // Fast-moving direct attackers can be dodged by the boss
        Entity direct = event.getSource().m_7640_();
        if (target instanceof MaltruantEntity boss && direct != null) {
            // No dodge is tried when the m_82556_ of the direct entity's m_20184_ is 0.02 or less;
            // && ensures tryDodgeFromEvent runs only past that threshold, and a successful dodge
            // cancels the whole hurt.
            if (direct.m_20184_().m_82556_() > 0.02D && boss.tryDodgeFromEvent(direct)) {
                event.setCanceled(true);
                return;
            }
        }

        // The dodge above runs on either side; debuffs and impact effects need a server level.
        if (!(target.m_9236_() instanceof ServerLevel serverLevel) || target.m_9236_().f_46443_) {
            return;
        }

        if (!MaltruantFactionHelper.isChronosapienDamage(event.getSource())) {
            return;
        }

        // Chronosapien projectiles already got their debuffs and impact in onProjectileImpact.
        if (direct != null && MaltruantFactionHelper.isChronosapienProjectile(direct)) {
            return;
        }

        MaltruantFactionHelper.applyChronosapienDebuffs(target);
        Entity attacker = event.getSource().m_7639_();

        // Prefer the direct entity as impact source, falling back to the attacker.
        Entity impactSource = direct != null ? direct : attacker;
        // The impact is centred on the m_82399_ of the target's m_20191_, with false for the
        // explosive flag.
        MaltruantFactionHelper.playChronosapienImpact(serverLevel, target.m_20191_().m_82399_(), false, impactSource, attacker);
    }

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        // The whole handler is server-only; client-side impacts keep default behaviour.
        if (projectile.m_9236_().f_46443_ || !(projectile.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        HitResult hitResult = event.getRayTraceResult();
        if (hitResult instanceof EntityHitResult entityHitResult) {
            Entity hitEntity = entityHitResult.m_82443_();

            // Projectiles pass through Maltruant while it is phasing.
            if (hitEntity instanceof MaltruantEntity boss && boss.isPhasing()) {
                event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
                return;
            }

            // SKIP_ENTITY lets friendly projectiles pass their allies instead of being consumed.
            if (MaltruantFactionHelper.isFriendlyFire(projectile, hitEntity)) {
                event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
                return;
            }

            if (hitEntity instanceof LivingEntity living && MaltruantFactionHelper.isChronosapienProjectile(projectile)) {
                // Hand-shot projectiles get the explosive impact variant and ash around the target
                // below.
                boolean explosiveImpact = MaltruantFactionHelper.isMaltruantHandShotProjectile(projectile);

                boolean isTimeBeastShot = projectile.m_19749_() instanceof TimeBeastEntity;
                if (isTimeBeastShot) {
                    // Time Beast shots skip the normal hit and deal beam damage directly.
                    event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
                    // The damage type is looked up under the chrono_machina namespace; the 2.0
                    // damage is credited to the projectile's m_19749_, not to the projectile.
                    ResourceKey<DamageType> beamTypeKey = ResourceKey.m_135785_(
                            Registries.f_268580_,
                            ResourceLocation.fromNamespaceAndPath("chrono_machina", "chronosapien_beam")
                    );
                    DamageSource beamDamageSource = new DamageSource(
                            serverLevel.m_9598_().m_175515_(Registries.f_268580_).m_246971_(beamTypeKey),
                            projectile.m_19749_()
                    );
                    living.m_6469_(beamDamageSource, 2.0F);
                }

                MaltruantFactionHelper.applyChronosapienDebuffs(living);

                // Time Beast beam hit effects
                MaltruantFactionHelper.applyTimeBeastHitEffects(projectile, living);

                // m_188501_ below 0.05f is a 5% roll, drawn fresh for each check.
                if (MaltruantFactionHelper.isMaltruantDoubleBeamProjectile(projectile)
                        && serverLevel.f_46441_.m_188501_() < 0.05f) {
                    MaltruantFactionHelper.applyDetransform(living);
                }

                // Time Beast beam: 5% detransform chance (mirrors Maltruant Double Beam behavior)
                if (isTimeBeastShot && serverLevel.f_46441_.m_188501_() < 0.05f) {
                    MaltruantFactionHelper.applyDetransform(living);
                }

                MaltruantFactionHelper.playChronosapienImpact(serverLevel, entityHitResult.m_82450_(), explosiveImpact, projectile, projectile.m_19749_());
                if (explosiveImpact) {
                    MaltruantFactionHelper.replaceBlocksWithAsh(serverLevel, living.m_20183_(), 1, 0.45f);
                }
            }
            return;
        }

        // Block hits always play the impact; only non-Time-Beast chronosapien shots turn blocks to
        // ash at the hit position.
        if (hitResult instanceof BlockHitResult blockHitResult) {
            if (MaltruantFactionHelper.isChronosapienProjectile(projectile)) {
                boolean explosiveImpact = MaltruantFactionHelper.isMaltruantHandShotProjectile(projectile);
                boolean isTimeBeastShot = projectile.m_19749_() instanceof TimeBeastEntity;
                MaltruantFactionHelper.playChronosapienImpact(serverLevel, blockHitResult.m_82450_(), explosiveImpact, projectile, projectile.m_19749_());
                // Time Beast beams leave blocks intact
                if (!isTimeBeastShot) {
                    MaltruantFactionHelper.replaceBlocksWithAsh(serverLevel, blockHitResult.m_82425_(), 1, 0.45f);
                }
            }
        }
    }
}
