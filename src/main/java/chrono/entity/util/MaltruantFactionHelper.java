/*
 * Decides who belongs to the Maltruant side, resolves projectiles to their owners for
 * friendly-fire checks, applies hit effects, tints and broadcasts impact pulses, and queues blocks
 * to be grayed out and removed. Impact calls go through a per-attacker, per-block,
 * per-explosive-flag cooldown kept in one static map, then pick a color by a fixed order of
 * checks, then send a packet to players within 64 blocks. Tint lookup tries tags, entity type,
 * Palladium string properties, scoreboard objectives and persistent data in turn. The
 * transformation helpers use two tags and a timer objective that are written by one method and
 * read back by the other.
 */
package chrono.entity.util;

import chrono.block.BlockRegistry;
import chrono.entity.ExoSkullEntity;
import chrono.entity.MaltruantEntity;
import chrono.entity.SubdoraEntity;
import chrono.entity.TimeBeastEntity;
import chrono.network.ChronoNetwork;
import chrono.network.packet.ChronoImpactPulsePacket;
import chrono.network.packet.GrayscaleBlockPacket;
import chrono.time.GrayBlockServerManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.registries.ForgeRegistries;
import net.threetag.palladium.util.property.EntityPropertyHandler;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

import org.jetbrains.annotations.Nullable;

public final class MaltruantFactionHelper {

    /**
     * Each tag is matched exactly against an entity's tag set, so case matters: "Exo_Skull" and
     * "exo_skull_friend" are separate tags, and neither matches a lowercase "exo_skull".
     */
    public static final String EXO_SKULL_FRIEND_TAG = "exo_skull_friend";
    public static final String SUBDORA_FRIEND_TAG = "subdora_friend";
    public static final String EXO_SKULL_ENTITY_TAG = "Exo_Skull";
    public static final String SUBDORA_ENTITY_TAG = "Subdora";
    public static final String MALTRUANT_ENTITY_TAG = "Maltruant";
    public static final String MALTRUANT_HAND_SHOT_PROJECTILE_TAG = "maltruant_hand_shot_projectile";
    public static final String MALTRUANT_SHOT_BEAM_PROJECTILE_TAG = "maltruant_shot_beam_projectile";
    public static final String MALTRUANT_DOUBLE_BEAM_PROJECTILE_TAG = "maltruant_double_beam_projectile";
    /**
     * A value in the 0..1 range; replaceBlocksWithAsh clamps any chance it is given into that
     * range before rolling against it.
     */
    public static final float ASH_REPLACE_CHANCE = 0.45F;
    /**
     * Effect durations are in ticks, so 60 is three seconds and 20 is one second at the normal 20
     * ticks per second.
     */
    private static final int TIME_DEBUFF_DURATION = 60;
    private static final int TIME_BEAST_WEAKNESS_DURATION = 20;
    /**
     * Strength passed to the target's knockback call in applyTimeBeastHitEffects; direction comes
     * from the positions, not from this value.
     */
    private static final float TIME_BEAST_HIT_KNOCKBACK = 0.35F;

    /**
     * Holds only static members, so the private constructor means no instance is ever made.
     */
    private MaltruantFactionHelper() {
    }

    /**
     * Returns true on any one of two checks: the entity is one of the four faction entity classes,
     * or its tag set contains one of eight exact tag strings. Null is never in the faction.
     */
    public static boolean isMaltruantFaction(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }

        if (entity instanceof MaltruantEntity || entity instanceof TimeBeastEntity || entity instanceof ExoSkullEntity
                || entity instanceof SubdoraEntity) {
            return true;
        }

        return entity.m_19880_().contains("Maltruant")
                || entity.m_19880_().contains("maltruant_friend")
                || entity.m_19880_().contains("maltruant_clone")
                || entity.m_19880_().contains("time_beast_friend")
                || entity.m_19880_().contains(EXO_SKULL_FRIEND_TAG)
                || entity.m_19880_().contains(SUBDORA_FRIEND_TAG)
                || entity.m_19880_().contains(EXO_SKULL_ENTITY_TAG)
                || entity.m_19880_().contains(SUBDORA_ENTITY_TAG);
    }

    /**
     * Projectiles are first replaced by their owner, so an arrow fired by a faction member at
     * another member counts as friendly fire. Both sides must resolve to non-null faction members.
     */
    public static boolean isFriendlyFire(@Nullable Entity attackerLike, @Nullable Entity target) {
        Entity attacker = resolveTrueAttacker(attackerLike);
        if (attacker == null || target == null) {
            return false;
        }
        // An entity hitting itself is not treated as friendly fire, so self-damage stays under the
        // caller's normal rules.
        if (attacker == target) {
            return false;
        }
        return isMaltruantFaction(attacker) && isMaltruantFaction(target);
    }

    /**
     * The source is resolved here and the entity overload resolves again; a second pass changes
     * nothing for an owner that is not itself a projectile.
     */
    public static boolean isFriendlyFire(@Nullable DamageSource source, @Nullable Entity target) {
        return isFriendlyFire(resolveTrueAttacker(source), target);
    }

    /**
     * Returns the first entity the damage source reports; when that is null, falls back to the
     * second one and then to that entity's projectile owner. A null source gives null.
     */
    @Nullable
    public static Entity resolveTrueAttacker(@Nullable DamageSource source) {
        if (source == null) {
            return null;
        }

        Entity attacker = source.m_7639_();
        if (attacker != null) {
            return attacker;
        }

        return resolveTrueAttacker(source.m_7640_());
    }

    /**
     * Only one step is taken: a projectile whose owner is itself a projectile gets that inner
     * projectile back, not its owner. Non-projectiles and ownerless projectiles are returned
     * unchanged, and null stays null.
     */
    @Nullable
    public static Entity resolveTrueAttacker(@Nullable Entity entity) {
        if (entity instanceof Projectile projectile && projectile.m_19749_() != null) {
            return projectile.m_19749_();
        }
        return entity;
    }

    /**
     * A target qualifies only if it exists, is alive, is not the source itself and is not a fellow
     * faction member. A null source cannot cause friendly fire, so any live target passes.
     */
    public static boolean canTarget(@Nullable LivingEntity source, @Nullable LivingEntity target) {
        return target != null
                && target.m_6084_()
                && target != source
                && !isFriendlyFire(source, target);
    }

    /**
     * Projectile checks are exact tag-set lookups; a tag such as "chronosapien_beam_freeze_red"
     * does not match "chronosapien_beam" here.
     */
    public static boolean isChronosapienProjectile(@Nullable Entity projectile) {
        return projectile != null
                && (projectile.m_19880_().contains("chronosapien_beam")
                || projectile.m_19880_().contains("maltruant_beam"));
    }

    public static boolean isExoSkullProjectile(@Nullable Entity projectile) {
        return projectile != null
                && projectile.m_19880_().contains("exo_skull_beam");
    }

    public static boolean isMaltruantHandShotProjectile(@Nullable Entity projectile) {
        return projectile != null
                && projectile.m_19880_().contains(MALTRUANT_HAND_SHOT_PROJECTILE_TAG);
    }

    public static boolean isMaltruantDoubleBeamProjectile(@Nullable Entity projectile) {
        return projectile != null
                && projectile.m_19880_().contains(MALTRUANT_DOUBLE_BEAM_PROJECTILE_TAG);
    }

    /**
     * Only works on players in a server level; other entities and client-side players are ignored.
     */
    public static void applyDetransform(@Nullable LivingEntity target) {
        if (!(target instanceof Player player)) {
            return;
        }
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Both flags are read before any tag is changed, so the swap below cannot affect the
        // transformation test.
        boolean hasTransformation = player.m_19880_().contains("AlienEvo.Transformation");
        boolean isClockworkActivate = player.m_19880_().contains("Clockwork_Activate");

        // Swaps the control tag for the "MCrestore" marker that checkAndRestoreMasterControl looks
        // for later; a player with "Clockwork_Activate" keeps the tag and gets no marker.
        if (player.m_19880_().contains("AlienEvo.MasterControl") && !isClockworkActivate) {
            player.m_19880_().remove("AlienEvo.MasterControl");
            player.m_19880_().add("MCrestore");
        }
        // Sets the player's "AlienEvo.Timer" score to 5999; if that objective is not on the server
        // scoreboard, nothing is written.
        if (hasTransformation && !isClockworkActivate) {
            ServerScoreboard scoreboard = serverLevel.m_7654_().m_129896_();
            Objective objective = scoreboard.m_83477_("AlienEvo.Timer");
            if (objective != null) {
                scoreboard.m_83471_(player.m_6302_(), objective).m_83402_(5999);
            }
        }
    }

    /**
     * Reverses applyDetransform for online players once they have the marker and no longer carry
     * the transformation tag.
     */
    public static void checkAndRestoreMasterControl(MinecraftServer server) {
        ServerScoreboard scoreboard = server.m_129896_();
        Objective timerObjective = scoreboard.m_83477_("AlienEvo.Timer");

        // The timer objective is looked up once before the loop; when it is absent, tags are still
        // restored but no score is written.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!player.m_19880_().contains("MCrestore")) {
                continue;
            }

            // Players still transformed keep the marker, so a later call retries them.
            if (player.m_19880_().contains("AlienEvo.Transformation")) {
                continue;
            }

            player.m_19880_().add("AlienEvo.MasterControl");
            player.m_19880_().remove("MCrestore");

            // A restored player's timer score is set to 10, unlike the 5999 written on
            // detransform.
            if (timerObjective != null) {
                scoreboard.m_83471_(player.m_6302_(), timerObjective).m_83402_(10);
            }
        }
    }

    /**
     * Adds three effects for 60 ticks each, at amplifiers 3, 2 and 1, with the same visibility
     * flags on all three.
     */
    public static void applyChronosapienDebuffs(LivingEntity target) {
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, TIME_DEBUFF_DURATION, 3, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, TIME_DEBUFF_DURATION, 2, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, TIME_DEBUFF_DURATION, 1, false, true, true));
    }

    /**
     * Works only when the resolved attacker is a TimeBeastEntity, so a projectile owned by a time
     * beast also counts.
     */
    public static void applyTimeBeastHitEffects(@Nullable Entity attackerLike, LivingEntity target) {
        Entity attacker = resolveTrueAttacker(attackerLike);
        if (!(attacker instanceof TimeBeastEntity timeBeast)) {
            return;
        }

        // Offset from the beast to the target on the horizontal plane; the vertical part is
        // ignored.
        Vec3 knockbackDir = target.m_20182_().m_82546_(timeBeast.m_20182_());
        double xRatio = knockbackDir.f_82479_;
        double zRatio = knockbackDir.f_82481_;
        // When the two are almost on top of each other (squared horizontal distance under 0.0001,
        // about 0.01 blocks apart), the beast's look vector supplies the direction so the push
        // still has one.
        if (xRatio * xRatio + zRatio * zRatio < 1.0E-4D) {
            Vec3 look = timeBeast.m_20154_();
            xRatio = look.f_82479_;
            zRatio = look.f_82481_;
        }

        // The offset is passed negated so the push follows the direction from the beast to the
        // target; the flag set next marks the target so its new motion reaches clients. A 20-tick
        // effect at amplifier 0 follows, the same effect given third by applyChronosapienDebuffs.
        target.m_147240_(TIME_BEAST_HIT_KNOCKBACK, -xRatio, -zRatio);
        target.f_19864_ = true;
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, TIME_BEAST_WEAKNESS_DURATION, 0, false, true, true));
    }

    /**
     * Same as the five-argument form with no attacker hint, so the owner comes from the impact
     * source.
     */
    public static void playChronosapienImpact(ServerLevel level, Vec3 impactPos, boolean explosive, @Nullable Entity impactSource) {
        playChronosapienImpact(level, impactPos, explosive, impactSource, null);
    }

    /**
     * The throttle runs first, so a repeated hit in the same block within the cooldown sends
     * nothing. Maltruant and time beast sources always get pure red; everyone else goes through
     * the full tint lookup.
     */
    public static void playChronosapienImpact(ServerLevel level, Vec3 impactPos, boolean explosive, @Nullable Entity impactSource, @Nullable Entity attackerHint) {
        if (shouldThrottleChronosapienImpact(level, impactPos, explosive, impactSource, attackerHint)) {
            return;
        }

        // The hint takes priority over the source's owner when given; the impact source itself is
        // also checked directly.
        if (isMaltruantOrTimeBeastSource(impactSource) || isMaltruantOrTimeBeastSource(attackerHint != null ? attackerHint : resolveTrueAttacker(impactSource))) {
            boolean renderSpherePulse = shouldRenderChronosapienImpactSphere(impactSource, attackerHint);
            playChronosapienImpact(level, impactPos, explosive, 1.0F, 0.0F, 0.0F, renderSpherePulse);
            return;
        }

        ImpactTint tint = resolveChronosapienImpactTint(impactSource, attackerHint);
        boolean renderSpherePulse = shouldRenderChronosapienImpactSphere(impactSource, attackerHint);
        playChronosapienImpact(level, impactPos, explosive, tint.red(), tint.green(), tint.blue(), renderSpherePulse);
    }

    /**
     * Recursive check that follows projectile owners as far as they chain. Unlike
     * isMaltruantFaction, the tag checks here use lowercase "maltruant" and "time_beast", and both
     * are exact tag matches.
     */
    private static boolean isMaltruantOrTimeBeastSource(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }

        if (entity instanceof MaltruantEntity || entity instanceof TimeBeastEntity) {
            return true;
        }

        if (entity.m_19880_().contains("maltruant") || entity.m_19880_().contains("time_beast")) {
            return true;
        }

        if (entity instanceof Projectile proj && proj.m_19749_() != null) {
            Entity owner = proj.m_19749_();
            return isMaltruantOrTimeBeastSource(owner);
        }

        return false;
    }

    /**
     * For callers with their own color: throttling and the sphere choice still depend on source
     * and hint, only the tint lookup is skipped.
     */
    public static void playChronosapienImpact(ServerLevel level, Vec3 impactPos, boolean explosive, float red, float green, float blue, @Nullable Entity impactSource, @Nullable Entity attackerHint) {
        if (shouldThrottleChronosapienImpact(level, impactPos, explosive, impactSource, attackerHint)) {
            return;
        }
        boolean renderSpherePulse = shouldRenderChronosapienImpactSphere(impactSource, attackerHint);
        playChronosapienImpact(level, impactPos, explosive, red, green, blue, renderSpherePulse);
    }

    /**
     * Like the form above, but the caller also decides whether the sphere pulse is drawn.
     */
    public static void playChronosapienImpact(ServerLevel level, Vec3 impactPos, boolean explosive, float red, float green, float blue, boolean renderSpherePulse, @Nullable Entity impactSource, @Nullable Entity attackerHint) {
        if (shouldThrottleChronosapienImpact(level, impactPos, explosive, impactSource, attackerHint)) {
            return;
        }
        playChronosapienImpact(level, impactPos, explosive, red, green, blue, renderSpherePulse);
    }

    /**
     * Has no throttle and always draws the sphere pulse, so repeated calls all send packets.
     */
    public static void playChronosapienImpact(ServerLevel level, Vec3 impactPos, boolean explosive, float red, float green, float blue) {
        playChronosapienImpact(level, impactPos, explosive, red, green, blue, true);
    }

    /**
     * One packet object is built and sent to every player in this level close enough to the
     * impact; players in other levels never receive it.
     */
    private static void playChronosapienImpact(ServerLevel level, Vec3 impactPos, boolean explosive, float red, float green, float blue, boolean renderSpherePulse) {
        ChronoImpactPulsePacket pulsePacket = new ChronoImpactPulsePacket(impactPos, explosive, red, green, blue, renderSpherePulse);
        // 64 block sync radius, squared
        double maxDistanceSqr = 4096.0D;
        // Squared distances are compared, so no square root is taken; a player exactly 64 blocks
        // away still gets the packet.
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20275_(impactPos.f_82479_, impactPos.f_82480_, impactPos.f_82481_) <= maxDistanceSqr) {
                ChronoNetwork.sendToPlayer(pulsePacket, player);
            }
        }
    }

    /**
     * Substring test on the damage source's id string, so any id containing "chronosapien_beam"
     * matches, including longer variants.
     */
    public static boolean isChronosapienDamage(@Nullable DamageSource source) {
        return source != null && source.m_19385_().contains("chronosapien_beam");
    }

    /**
     * The sphere is drawn when the source itself looks like a Maltruant shot, or when the owner
     * (hint first, else the source's owner) does.
     */
    private static boolean shouldRenderChronosapienImpactSphere(@Nullable Entity impactSource, @Nullable Entity attackerHint) {
        if (isMaltruantImpactSource(impactSource)) {
            return true;
        }

        Entity owner = attackerHint != null ? resolveTrueAttacker(attackerHint) : resolveTrueAttacker(impactSource);
        return isMaltruantImpactSource(owner);
    }

    /**
     * A mix of exact tags: one capitalized faction tag and four lowercase projectile tags. It does
     * not look through projectile owners; callers resolve the owner first.
     */
    private static boolean isMaltruantImpactSource(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }

        return entity instanceof MaltruantEntity
                || entity.m_19880_().contains("Maltruant")
                || entity.m_19880_().contains("maltruant_beam")
                || entity.m_19880_().contains(MALTRUANT_HAND_SHOT_PROJECTILE_TAG)
                || entity.m_19880_().contains(MALTRUANT_SHOT_BEAM_PROJECTILE_TAG)
                || entity.m_19880_().contains(MALTRUANT_DOUBLE_BEAM_PROJECTILE_TAG);
    }

    /**
     * Checks run in a fixed order and the first hit wins: freeze marker, time beast type or tag,
     * Maltruant source, Palladium glow properties, scoreboard color, persistent data, tag or type
     * text, then green.
     */
    private static ImpactTint resolveChronosapienImpactTint(@Nullable Entity impactSource, @Nullable Entity attackerHint) {
        // A freeze marker on either the source or the hint forces red before the owner is even
        // resolved.
        if (isChronosapienFreezeImpact(impactSource) || isChronosapienFreezeImpact(attackerHint)) {
            return CHRONOSAPIEN_IMPACT_RED;
        }

        // The owner is the resolved hint when one is given, otherwise the resolved source; both
        // may be null.
        Entity owner = attackerHint != null ? resolveTrueAttacker(attackerHint) : resolveTrueAttacker(impactSource);

        if (owner instanceof TimeBeastEntity
                || impactSource instanceof TimeBeastEntity) {
            return CHRONOSAPIEN_IMPACT_RED;
        }

        // Exact "time_beast" tag on owner or source; substring matches of that word are not picked
        // up here.
        if ((owner != null && owner.m_19880_().contains("time_beast"))
                || (impactSource != null && impactSource.m_19880_().contains("time_beast"))) {
            return CHRONOSAPIEN_IMPACT_RED;
        }

        if (isMaltruantImpactSource(impactSource) || isMaltruantImpactSource(owner)) {
            return CHRONOSAPIEN_IMPACT_RED;
        }

        // Owner properties win over the source's, so a projectile carrying its own color property
        // is overridden by its owner's.
        ImpactTint ownerGlowTint = resolveChronosapienGlowTint(owner);
        if (ownerGlowTint != null) {
            return ownerGlowTint;
        }

        // The source is only checked when it differs from the owner, which avoids repeating the
        // same lookup when the source was not a projectile.
        if (impactSource != owner) {
            ImpactTint sourceGlowTint = resolveChronosapienGlowTint(impactSource);
            if (sourceGlowTint != null) {
                return sourceGlowTint;
            }
        }

        // Scoreboard color applies only to players; non-player entities return null and fall
        // through.
        ImpactTint ownerSetGrayTint = resolveChronosapienSetGrayTint(owner);
        if (ownerSetGrayTint != null) {
            return ownerSetGrayTint;
        }

        if (impactSource != owner) {
            ImpactTint sourceSetGrayTint = resolveChronosapienSetGrayTint(impactSource);
            if (sourceSetGrayTint != null) {
                return sourceSetGrayTint;
            }
        }

        // Only the presence of the red key is checked; green and blue are then read as stored and
        // the three values are used without clamping.
        if (owner instanceof Player player) {
            CompoundTag data = player.getPersistentData();
            if (data.m_128441_("ChronoGlowColorR")) {
                float r = data.m_128457_("ChronoGlowColorR");
                float g = data.m_128457_("ChronoGlowColorG");
                float b = data.m_128457_("ChronoGlowColorB");
                return new ImpactTint(r, g, b);
            }
        }

        // Last lookup before the default: substring search over the owner's tag list and type id,
        // then the source's, both of which map only to red.
        ImpactTint ownerFallbackTint = resolveChronosapienImpactTintFromEntityText(owner);
        if (ownerFallbackTint != null) {
            return ownerFallbackTint;
        }

        if (impactSource != owner) {
            ImpactTint sourceFallbackTint = resolveChronosapienImpactTintFromEntityText(impactSource);
            if (sourceFallbackTint != null) {
                return sourceFallbackTint;
            }
        }

        // Reached when every check above finds nothing; the default green constant is used.
        return CHRONOSAPIEN_IMPACT_GREEN;
    }

    /**
     * Searches the tag set's string form first, so a substring inside any tag counts, then the
     * entity type id string; null when neither contains a red marker.
     */
    @Nullable
    private static ImpactTint resolveChronosapienImpactTintFromEntityText(@Nullable Entity entity) {
        if (entity == null) {
            return null;
        }

        ImpactTint tagTint = resolveChronosapienImpactTintFromText(entity.m_19880_().toString());
        if (tagTint != null) {
            return tagTint;
        }

        return resolveChronosapienImpactTintFromText(entity.m_20078_());
    }

    /**
     * True when either the tag set text or the type id contains a freeze marker, compared in
     * lowercase.
     */
    private static boolean isChronosapienFreezeImpact(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }
        if (containsChronosapienFreezeMarker(entity.m_19880_().toString())) {
            return true;
        }
        return containsChronosapienFreezeMarker(entity.m_20078_());
    }

    /**
     * Null or whitespace-only text never has a marker.
     */
    private static boolean containsChronosapienFreezeMarker(@Nullable String rawText) {
        if (rawText == null || rawText.isBlank()) {
            return false;
        }
        String text = rawText.toLowerCase(Locale.ROOT);
        return containsAny(text, "chronosapien_beam_freeze_red", "time_blast_stop");
    }

    /**
     * Lowercases the text and returns red for any listed fragment, otherwise null; it never
     * produces another color. Broad fragments such as "shot_beam" and "hand_shot" also match
     * longer names, e.g. a tag "big_shot_beam_x".
     */
    @Nullable
    private static ImpactTint resolveChronosapienImpactTintFromText(@Nullable String rawText) {
        if (rawText == null || rawText.isBlank()) {
            return null;
        }

        String text = rawText.toLowerCase(Locale.ROOT);
        if (containsAny(text,
                "maltruant_hand_shot_projectile",
                "maltruant_shot_beam_projectile",
                "maltruant_double_beam_projectile",
                "maltruant_beam",
                "red_time_beam",
                "shot_beam",
                "double_beam",
                "hand_shot",
                "#ff0000")) {
            return CHRONOSAPIEN_IMPACT_RED;
        }
        return null;
    }

    /**
     * Reads three scoreboard scores out of 100 and clamps each to 0..1; e.g. scores 75, 150 and -5
     * give red 0.75, green 1.0, blue 0.0. All three objectives must exist or null is returned; a
     * player with no score reads whatever the scoreboard returns for a new entry.
     */
    @Nullable
    private static ImpactTint resolveChronosapienSetGrayTint(@Nullable Entity entity) {
        if (!(entity instanceof Player player)) {
            return null;
        }

        Scoreboard scoreboard = player.m_36329_();
        Objective redObjective = scoreboard.m_83477_("chrono_r");
        Objective greenObjective = scoreboard.m_83477_("chrono_g");
        Objective blueObjective = scoreboard.m_83477_("chrono_b");
        if (redObjective == null || greenObjective == null || blueObjective == null) {
            return null;
        }

        float red = Mth.m_14036_(scoreboard.m_83471_(player.m_6302_(), redObjective).m_83400_() / 100.0F, 0.0F, 1.0F);
        float green = Mth.m_14036_(scoreboard.m_83471_(player.m_6302_(), greenObjective).m_83400_() / 100.0F, 0.0F, 1.0F);
        float blue = Mth.m_14036_(scoreboard.m_83471_(player.m_6302_(), blueObjective).m_83400_() / 100.0F, 0.0F, 1.0F);
        return new ImpactTint(red, green, blue);
    }

    /**
     * Exposed color lookup for other code: glow properties first, then the player scoreboard, as a
     * fresh three-element array; null when neither yields a color.
     */
    @Nullable
    public static float[] resolveChronosapienGlowColor(@Nullable Entity entity) {
        ImpactTint tint = resolveChronosapienGlowTint(entity);
        if (tint == null) {
            tint = resolveChronosapienSetGrayTint(entity);
        }
        if (tint == null) {
            return null;
        }
        return new float[]{tint.red(), tint.green(), tint.blue()};
    }

    /**
     * Null when the entity has no Palladium property handler, so entities outside that system give
     * no glow tint.
     */
    @Nullable
    private static ImpactTint resolveChronosapienGlowTint(@Nullable Entity entity) {
        if (entity == null) {
            return null;
        }

        EntityPropertyHandler handler = EntityPropertyHandler.getHandler(entity).orElse(null);
        if (handler == null) {
            return null;
        }

        // The two uniform glow properties are tried in the order given, and the first one holding
        // a valid hex color wins.
        ImpactTint beamTint = resolveTintFromStringProperty(handler, UNIFORM_GLOW_COLOR_1, UNIFORM_GLOW_COLOR_4);
        if (beamTint != null) {
            return beamTint;
        }

        return resolveChronosapienPaletteTint(handler);
    }

    /**
     * Reads the "uniform" property to pick one palette; unknown names or a palette with no valid
     * entry fall through to scanning all four palettes.
     */
    @Nullable
    private static ImpactTint resolveChronosapienPaletteTint(EntityPropertyHandler handler) {
        String uniform = getStringProperty(handler, UNIFORM);
        if (uniform != null) {
            // Matching is case-insensitive; within a palette the color properties are tried in the
            // order 4, 1, 5, 2, 3.
            ImpactTint tint = switch (uniform.toLowerCase(Locale.ROOT)) {
                case "default" -> resolveTintFromPropertyNames(
                        handler,
                        "chronosapien_default_glowcolor_1_color_4",
                        "chronosapien_default_glowcolor_1_color_1",
                        "chronosapien_default_glowcolor_1_color_5",
                        "chronosapien_default_glowcolor_1_color_2",
                        "chronosapien_default_glowcolor_1_color_3"
                );
                case "prototype" -> resolveTintFromPropertyNames(
                        handler,
                        "chronosapien_prototype_glowcolor_1_color_4",
                        "chronosapien_prototype_glowcolor_1_color_1",
                        "chronosapien_prototype_glowcolor_1_color_5",
                        "chronosapien_prototype_glowcolor_1_color_2",
                        "chronosapien_prototype_glowcolor_1_color_3"
                );
                case "10k" -> resolveTintFromPropertyNames(
                        handler,
                        "chronosapien_10k_glowcolor_1_color_4",
                        "chronosapien_10k_glowcolor_1_color_1",
                        "chronosapien_10k_glowcolor_1_color_5",
                        "chronosapien_10k_glowcolor_1_color_2",
                        "chronosapien_10k_glowcolor_1_color_3"
                );
                case "ov" -> resolveTintFromPropertyNames(
                        handler,
                        "chronosapien_ov_glowcolor_1_color_4",
                        "chronosapien_ov_glowcolor_1_color_1",
                        "chronosapien_ov_glowcolor_1_color_5",
                        "chronosapien_ov_glowcolor_1_color_2",
                        "chronosapien_ov_glowcolor_1_color_3"
                );
                default -> null;
            };
            if (tint != null) {
                return tint;
            }
        }

        // The fallback scan goes palette by palette, default, prototype, 10k, then ov, so an
        // earlier palette's valid color always beats a later one.
        return resolveTintFromPropertyNames(
                handler,
                "chronosapien_default_glowcolor_1_color_4",
                "chronosapien_default_glowcolor_1_color_1",
                "chronosapien_default_glowcolor_1_color_5",
                "chronosapien_default_glowcolor_1_color_2",
                "chronosapien_default_glowcolor_1_color_3",
                "chronosapien_prototype_glowcolor_1_color_4",
                "chronosapien_prototype_glowcolor_1_color_1",
                "chronosapien_prototype_glowcolor_1_color_5",
                "chronosapien_prototype_glowcolor_1_color_2",
                "chronosapien_prototype_glowcolor_1_color_3",
                "chronosapien_10k_glowcolor_1_color_4",
                "chronosapien_10k_glowcolor_1_color_1",
                "chronosapien_10k_glowcolor_1_color_5",
                "chronosapien_10k_glowcolor_1_color_2",
                "chronosapien_10k_glowcolor_1_color_3",
                "chronosapien_ov_glowcolor_1_color_4",
                "chronosapien_ov_glowcolor_1_color_1",
                "chronosapien_ov_glowcolor_1_color_5",
                "chronosapien_ov_glowcolor_1_color_2",
                "chronosapien_ov_glowcolor_1_color_3"
        );
    }

    /**
     * A new StringProperty is built per name only to carry the key; getStringProperty resolves the
     * registered property by that key.
     */
    @Nullable
    private static ImpactTint resolveTintFromPropertyNames(EntityPropertyHandler handler, String... propertyNames) {
        for (String propertyName : propertyNames) {
            ImpactTint tint = parseHexImpactTint(getStringProperty(handler, new StringProperty(propertyName)));
            if (tint != null) {
                return tint;
            }
        }
        return null;
    }

    /**
     * Same first-valid-wins scan as the name-based form, but over property objects.
     */
    @Nullable
    private static ImpactTint resolveTintFromStringProperty(EntityPropertyHandler handler, StringProperty... properties) {
        for (StringProperty property : properties) {
            String value = getStringProperty(handler, property);
            ImpactTint tint = parseHexImpactTint(value);
            if (tint != null) {
                return tint;
            }
        }
        return null;
    }

    /**
     * Returns the registered string value, or null when the handler has no property of that key,
     * has one that is not a StringProperty, or holds a blank value.
     */
    @Nullable
    private static String getStringProperty(EntityPropertyHandler handler, StringProperty property) {
        PalladiumProperty<?> existing = handler.getPropertyByName(property.getKey());
        if (!(existing instanceof StringProperty stringProperty)) {
            return null;
        }
        String value = handler.get(stringProperty);
        return value == null || value.isBlank() ? null : value;
    }

    /**
     * Parses an optional leading "#" plus exactly six hex digits into 0..1 channels. Example
     * "#80FF00": 0x80 is 128, 128/255 ≈ 0.502 red, 255/255 = 1.0 green, 0 blue.
     */
    @Nullable
    private static ImpactTint parseHexImpactTint(@Nullable String rawHex) {
        if (rawHex == null) {
            return null;
        }

        String hex = rawHex.trim();
        // "default" in any case is a placeholder value and gives no color, letting the caller try
        // the next property.
        if (hex.isEmpty() || "default".equalsIgnoreCase(hex)) {
            return null;
        }

        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        // Three-digit or eight-digit forms such as "#F00" or "#FF0000FF" are rejected rather than
        // expanded.
        if (hex.length() != 6) {
            return null;
        }

        // Non-hex characters throw, and the exception is turned into null so the scan moves on.
        try {
            int rgb = Integer.parseInt(hex, 16);
            float red = ((rgb >> 16) & 0xFF) / 255.0F;
            float green = ((rgb >> 8) & 0xFF) / 255.0F;
            float blue = (rgb & 0xFF) / 255.0F;
            return new ImpactTint(red, green, blue);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Returns true when the same attacker already hit the same block, in the same level and with
     * the same explosive flag, within the last 5 ticks. Each call that is not throttled records a
     * fresh deadline. Example: a hit at tick 100 stores 105, so a second hit at 103 is dropped and
     * one at 105 passes.
     */
    private static boolean shouldThrottleChronosapienImpact(ServerLevel level, Vec3 impactPos, boolean explosive,
                                                            @Nullable Entity impactSource, @Nullable Entity attackerHint) {
        long gameTime = level.m_46467_();
        // Pruning runs on every call, before the lookup, so stale keys never block a new hit.
        pruneChronosapienImpactCooldowns(gameTime);

        // The cooldown is keyed on the owner when known, so two projectiles from one shooter share
        // a cooldown.
        Entity owner = attackerHint != null ? resolveTrueAttacker(attackerHint) : resolveTrueAttacker(impactSource);
        Entity cooldownSource = owner != null ? owner : impactSource;
        if (cooldownSource == null) {
            return false;
        }

        // Positions are reduced to whole block coordinates, so hits anywhere inside one block
        // share a key.
        BlockPos impactBlock = BlockPos.m_274446_(impactPos);
        ImpactCooldownKey key = new ImpactCooldownKey(
                level.m_46472_().m_135782_(),
                cooldownSource.m_20148_(),
                impactBlock.m_123341_(),
                impactBlock.m_123342_(),
                impactBlock.m_123343_(),
                explosive
        );
        // The map stores the first tick on which the key may fire again.
        Long nextAllowedTick = CHRONOSAPIEN_IMPACT_COOLDOWNS.get(key);
        if (nextAllowedTick != null && gameTime < nextAllowedTick) {
            return true;
        }

        // Writing only on the allowed path means a burst of dropped hits does not extend the
        // cooldown.
        CHRONOSAPIEN_IMPACT_COOLDOWNS.put(key, gameTime + CHRONOSAPIEN_IMPACT_COOLDOWN_TICKS);
        return false;
    }

    /**
     * Removes entries whose deadline is more than 40 ticks in the past, e.g. a deadline of 105
     * goes at tick 146, which keeps the map from growing without bound.
     */
    private static void pruneChronosapienImpactCooldowns(long gameTime) {
        Iterator<Map.Entry<ImpactCooldownKey, Long>> iterator = CHRONOSAPIEN_IMPACT_COOLDOWNS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ImpactCooldownKey, Long> entry = iterator.next();
            if (entry.getValue() + CHRONOSAPIEN_IMPACT_COOLDOWN_GRACE_TICKS < gameTime) {
                iterator.remove();
            }
        }
    }

    /**
     * Every eligible block in the cube is processed, since the chance is 1.
     */
    public static void replaceBlocksWithAsh(ServerLevel level, BlockPos center, int radius) {
        replaceBlocksWithAsh(level, center, radius, 1.0F);
    }

    /**
     * Walks a cube of side 2 × radius + 1 around the center, so radius 2 checks 125 positions.
     * Each eligible block gets a grayscale packet for nearby players and a scheduled server
     * removal after the same delay; the block is not set to ash here.
     */
    public static void replaceBlocksWithAsh(ServerLevel level, BlockPos center, int radius, float replaceChance) {
        int replacedCount = 0;
        float clampedChance = Mth.m_14036_(replaceChance, 0.0F, 1.0F);

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos targetPos = center.m_7918_(dx, dy, dz);
                    BlockState targetState = level.m_8055_(targetPos);
                    // Protected blocks are skipped before the random roll, so they never use up a
                    // chance.
                    if (shouldPreserveAshTarget(level, targetState, targetPos, BlockRegistry.ASH_BLOCK.get())) {
                        continue;
                    }
                    // A chance of exactly 1 skips the roll entirely; lower chances keep a block
                    // only when the random float does not exceed the chance.
                    if (clampedChance < 1.0F && level.f_46441_.m_188501_() > clampedChance) {
                        continue;
                    }

                    // Delay is 20 to 50 ticks inclusive, and the packet and the server removal use
                    // the same value so the client fade and the removal line up.
                    int removeDelay = 20 + level.f_46441_.m_188503_(31);
                    ChronoNetwork.sendToNearbyPlayers(
                            new GrayscaleBlockPacket(targetPos, targetState, removeDelay),
                            level,
                            targetPos,
                            96.0D
                    );
                    GrayBlockServerManager.scheduleRemove(level, targetPos, removeDelay);

                    replacedCount++;
                }
            }
        }

        // One sound for the whole batch, louder with more blocks and capped: 10 blocks give 0.55 +
        // 0.40 = 0.95, 14 or more give 1.1. Pitch falls between 0.9 and 1.02.
        if (replacedCount > 0) {
            level.m_5594_(
                    null,
                    center,
                    SoundEvents.f_12334_,
                    SoundSource.HOSTILE,
                    Math.min(1.1F, 0.55F + (replacedCount * 0.04F)),
                    0.9F + (level.f_46441_.m_188501_() * 0.12F)
            );
        }
    }

    /**
     * True keeps the block. Air, ash, unbreakable (negative speed) or hard blocks (speed 5 or
     * more), either of two block tags, a per-block value of 1200 or more, and registry paths
     * containing a listed word are all kept.
     */
    private static boolean shouldPreserveAshTarget(Level level, BlockState state, BlockPos pos, Block ashBlock) {
        if (state.m_60795_() || state.m_60713_(ashBlock)) {
            return true;
        }

        // Destroy speed is read at this position, so position-dependent blocks are judged where
        // they stand.
        float destroySpeed = state.m_60800_(level, pos);
        if (destroySpeed < 0.0F || destroySpeed >= 5.0F) {
            return true;
        }

        if (state.m_204336_(BlockTags.f_13070_) || state.m_204336_(BlockTags.f_13069_)) {
            return true;
        }

        if (state.m_60734_().m_7325_() >= 1200.0F) {
            return true;
        }

        // An unregistered block has no key and, having passed every earlier check, is treated as
        // replaceable.
        ResourceLocation blockKey = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (blockKey == null) {
            return false;
        }

        String blockPath = blockKey.m_135815_().toLowerCase(Locale.ROOT);
        return containsAny(blockPath,
                "diamond",
                "netherite",
                "ancient_debris",
                "obsidian",
                "bedrock",
                "reinforced",
                "barrier",
                "respawn_anchor",
                "end_portal",
                "end_gateway",
                "portal_frame",
                "command_block",
                "structure_block",
                "jigsaw",
                "timeless",
                "temporal",
                "time_bomb",
                "maltruant_key",
                "maltruant_gear",
                "maltruant_hex",
                "maltruant_part"
        );
    }

    /**
     * Plain case-sensitive substring search; callers lowercase the text first and pass lowercase
     * needles.
     */
    private static boolean containsAny(String value, String... needles) {
        for (String needle : needles) {
            if (value.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Color channels in 0..1, as built by the hex parser, the scoreboard reader or the persistent
     * data values.
     */
    private record ImpactTint(float red, float green, float blue) {
    }

    /**
     * Property keys read through the entity's Palladium handler; the objects serve as lookup keys
     * into each handler.
     */
    private static final StringProperty UNIFORM = new StringProperty("uniform");
    private static final StringProperty UNIFORM_GLOW_COLOR_1 = new StringProperty("uniform_glow_color_1");
    private static final StringProperty UNIFORM_GLOW_COLOR_4 = new StringProperty("uniform_glow_color_4");
    /**
     * Fixed tints: green is the default when no other color is found, red marks freeze, time beast
     * and Maltruant impacts.
     */
    private static final ImpactTint CHRONOSAPIEN_IMPACT_GREEN = new ImpactTint(0.7529F, 1.0F, 0.0F);
    private static final ImpactTint CHRONOSAPIEN_IMPACT_RED = new ImpactTint(1.0F, 0.0F, 0.0F);

    /**
     * Equality covers every component, so two hits collide only when dimension, attacker UUID,
     * block coordinates and explosive flag all match.
     */
    private record ImpactCooldownKey(
            ResourceLocation dimension,
            UUID attackerId,
            int x,
            int y,
            int z,
            boolean explosive
    ) {
    }

    /**
     * The cooldown is 5 ticks; pruning waits a further 40 past a deadline before dropping its
     * entry.
     */
    private static final long CHRONOSAPIEN_IMPACT_COOLDOWN_TICKS = 5L;
    private static final long CHRONOSAPIEN_IMPACT_COOLDOWN_GRACE_TICKS = 40L;

    /**
     * Shared by every level and thread that calls the impact methods, holding one deadline per key
     * until pruned.
     */
    private static final Map<ImpactCooldownKey, Long> CHRONOSAPIEN_IMPACT_COOLDOWNS = new HashMap<>();
}
