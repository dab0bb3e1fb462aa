/*
 * Server-side Forge event handlers for Chronosapien player powers, the Maltruant fragment hunt and
 * its summoning ritual, single-freeze glow outlines, and an ore highlighter. Player hooks for
 * hurt, tick, death, clicks and block changes adjust tags, attributes and packets. Per-level
 * fragment state lives in KeySavedData and is pushed to every client through sync after each
 * change. Work that must happen later is queued in static lists whose entries each carry their
 * ServerLevel, and onLevelTick drains only the entries of the level being ticked. A destroyed
 * Maltruant empties these queues, wipes the fragment slots and queues regeneration, which the same
 * tick handler then carries out in staggered steps.
 */
package chrono.event;

import chrono.block.BlockRegistry;
import chrono.compat.PalladiumIntegration;
import chrono.entity.EntityRegistry;
import chrono.entity.MaltruantEntity;
import chrono.network.ChronoNetwork;
import chrono.network.packet.CameraShakePacket;
import chrono.network.packet.ExoSkullCollapsePacket;
import chrono.network.packet.HurtSoundSyncPacket;
import chrono.network.packet.SyncKeyPositionsPacket;
import chrono.particle.ParticleRegistry;
import chrono.sound.SoundsRegistry;
import chrono.time.TimeClockIntegration;
import chrono.time.TimeManager;
import chrono.world.KeySavedData;
import chrono.world.KeyWorldManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "chrono", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ServerEvents {
    private static final int FRAGMENT_BATTLE_COOLDOWN_TICKS = 1800; // 90 segundos
    /**
     * Offering timing: items float for 18 ticks, then glide for 60, and the summon follows 8 ticks
     * later, so Maltruant appears 86 ticks after the ritual layout is completed.
     */
    private static final int MALTRUANT_OFFERING_WAIT_TICKS = 18;
    private static final int MALTRUANT_OFFERING_MOVE_TICKS = 60;
    private static final int MALTRUANT_SUMMON_BUFFER_TICKS = 8;
    /**
     * Each summon pulse sends a 7-tick camera shake every 5 ticks, so consecutive shakes overlap
     * by 2 ticks. A rock sound plays every 8 ticks, and both reach only players within 48 blocks
     * of the centre.
     */
    private static final int MALTRUANT_SUMMON_SHAKE_INTERVAL_TICKS = 5;
    private static final int MALTRUANT_SUMMON_SHAKE_DURATION_TICKS = 7;
    private static final int MALTRUANT_SUMMON_SOUND_INTERVAL_TICKS = 8;
    private static final double MALTRUANT_SUMMON_EFFECT_RANGE = 48.0;
    /**
     * Tickrate repair runs every 10 level ticks and skips players until their f_19797_ reaches 80.
     * It scans 48 blocks around each remaining player and stops after 160 repairs in one pass.
     */
    private static final int STALE_TICKRATE_REPAIR_INTERVAL = 10;
    private static final int STALE_TICKRATE_REPAIR_PLAYER_WARMUP_TICKS = 80;
    private static final double STALE_TICKRATE_REPAIR_RADIUS = 48.0;
    private static final int STALE_TICKRATE_REPAIR_LIMIT = 160;
    /**
     * Name of the scoreboard team whose white colour tints the glow outline; the three keys after
     * it are persistent-NBT entries holding the outline's on flag and the team and glow state to
     * restore.
     */
    private static final String SINGLE_FREEZE_OUTLINE_TEAM = "chrono_single_freeze_white";
    private static final String SINGLE_FREEZE_OUTLINE_ACTIVE_KEY = "ChronoSingleFreezeOutlineActive";
    private static final String SINGLE_FREEZE_OUTLINE_PREV_TEAM_KEY = "ChronoSingleFreezeOutlinePrevTeam";
    private static final String SINGLE_FREEZE_OUTLINE_PREV_GLOW_KEY = "ChronoSingleFreezeOutlinePrevGlow";
    /**
     * Remaining stun ticks per player UUID; onHurt sets 30 and onPlayerTick counts down and
     * removes the Clockwork_Stuned tag when the count runs out.
     */
    private static final Map<UUID, Integer> stunedTimer = new HashMap<>();

    /**
     * Sprint fatigue timeline counted in chronoRunTicks: speed falls from tick 100 to 200 of
     * sprinting, a hard stop lasts the next 60 ticks, then a 60-tick recovery follows, so a full
     * cycle ends at tick 320.
     */
    private static final int CHRONO_RUN_SLOWDOWN_START_TICKS = 100; // 5s
    private static final int CHRONO_RUN_MAX_TICKS = 200; // 10s
    private static final int CHRONO_RUN_DEBUFF_DURATION = 60; // 3s at max
    /**
     * Upgrade forms are stripped when a hit would leave the player with fewer than this many
     * health points.
     */
    private static final float CHRONOSAPIEN_UPGRADE_CANCEL_HEALTH = 4.0f;

    /**
     * One fixed UUID so every fatigue or recovery modifier replaces the previous one instead of
     * stacking on the speed attribute.
     */
    private static final UUID CHRONO_FATIGUE_MOD_UUID = UUID.fromString("a1b2c3d4-e5f6-4a5b-8c9d-0e1f2a3b4c5d");
    /**
     * Per-player sprint counter for Chronosapiens; an absent entry means zero and no fatigue
     * modifier in place.
     */
    private static final Map<UUID, Integer> chronoRunTicks = new HashMap<>();

    /**
     * Handles damage to server players. With a Chronosapien power, fire, lava, hot-floor and
     * drowning damage are cancelled, and fall damage with f_19789_ of 5 or more is cancelled and
     * turned into a ground slam. It then strips an upgrade form that is about to drop below 4
     * health, sends the hurt-sound sync packet, and stuns players in a Clockwork form when hit by
     * damage whose id contains "emp" or by a direct entity at about eye height.
     */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        DamageSource source = event.getSource();
        LivingEntity victim = event.getEntity();
        // Looked up once because the power check is needed both for the immunities and for the
        // hurt sound further down.
        boolean isChronosapien = isChronosapienPlayer(player);

        if (isChronosapien) {
            String msgId = source.type().msgId();
            // Matched by damage-type message id, so any damage type that shares one of these ids
            // is blocked as well.
            if ("inFire".equals(msgId) || "onFire".equals(msgId) || "lava".equals(msgId) || "hotFloor".equals(msgId)) {
                event.setCanceled(true);
                return;
            }

            // Cancelling here makes the slam replace the fall damage; when the slam finds no
            // ground it returns early, yet the damage stays cancelled.
            if ("fall".equals(msgId) && event.getAmount() > 0.0F && player.f_19789_ >= 5.0F) {
                event.setCanceled(true);
                triggerChronosapienGroundSlam((ServerLevel) player.level(), player);
                return;
            }

            if ("drown".equals(msgId)) {
                // Underwater breathing forever for Chronosapien.
                event.setCanceled(true);
                return;
            }
        }

        // Runs without cancelling the event: the hit still lands, but the upgrade is removed
        // first. Example: 5 health taking 2 damage leaves 3, which is below 4, so the cleanup
        // runs.
        if (isChronosapienUpgradeForm(player) && event.getAmount() > 0.0F && player.getHealth() - event.getAmount() < CHRONOSAPIEN_UPGRADE_CANCEL_HEALTH) {
            cleanupChronosapienUpgradeOnDeath(player);
        }

        // The packet flag tells the client which hurt sound to use; Chronosapiens also get a
        // server-side sound at pitch 0.9 to 1.2. Cancelled hits send nothing.
        if (isChronosapien && !event.isCanceled()) {
            ChronoNetwork.sendToPlayer(new HurtSoundSyncPacket(true), player);
            player.level().playSound(
                    null,
                    player.getX(), player.getY(), player.getZ(),
                    SoundsRegistry.MALTRUANT_HURT.get(),
                    SoundSource.PLAYERS,
                    0.65F,
                    0.9F + player.level().random.nextFloat() * 0.3F
            );
        } else if (!isChronosapien && !event.isCanceled()) {
            ChronoNetwork.sendToPlayer(new HurtSoundSyncPacket(false), player);
        }

        // The id is lowercased, so "emp" matches in any casing and inside any longer id that
        // contains those letters.
        String damageId = source.getMsgId().toLowerCase();
        if (damageId.contains("emp")) {

            if (player.getTags().contains("Clockwork_Activate") || player.getTags().contains("Clockwork_Technobubble")) {

                ChronoNetwork.sendToPlayer(new CameraShakePacket(30, 2.0F), player);
                player.addTag("Clockwork_Stuned");
                // The timer restarts at 30 on every such hit, so repeated hits lengthen the stun
                // rather than stacking it.
                stunedTimer.put(player.getUUID(), 30);

            }

        }

        // The direct entity is whatever touched the player; for a projectile that is the
        // projectile itself rather than its shooter.
        Entity projectile = source.getDirectEntity();
        if (projectile != null) {

            // Offset is the hitter's Y minus the player's eye Y, and -0.1 to 0.2 accepts only hits
            // at about head height. Example: eye at 65.62 and hitter Y 65.70 give 0.08, which
            // counts.
            double offset = projectile.getY() - player.getEyeY();
            if (offset >= -0.1 && offset <= 0.2) {

                if (victim.getTags().contains("Maltruant")) {

                    float CurrentHealth = victim.getHealth();
                    victim.setHealth(Math.max(0.0F, CurrentHealth - 20.0F));

                }

                // Head-height hits stun only in a Clockwork form, using the same 30-tick timer and
                // shake as the emp case plus a stun sound.
                if (player.getTags().contains("Clockwork_Activate") || player.getTags().contains("Clockwork_Technobubble")) {

                    player.level().playSound(
                            null,
                            player.getX(),
                            player.getY(),
                            player.getZ(),
                            SoundsRegistry.STUNED.get(),
                            SoundSource.PLAYERS,
                            0.75F,
                            1.0F
                    );

                    ChronoNetwork.sendToPlayer(new CameraShakePacket(30, 2.0F), player);
                    player.addTag("Clockwork_Stuned");
                    stunedTimer.put(player.getUUID(), 30);

                }

            }

        }

    }

    /**
     * Cancels any attack in which the target or the attacking entity is frozen according to
     * TimeClockIntegration, so frozen entities neither take nor deal hits.
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        Entity entity = event.getEntity();
        Entity attacker = event.getSource().getEntity();

        if (TimeClockIntegration.isEntityFrozen(entity)) {
            event.setCanceled(true);
            return;
        }

        // Damage with no entity source, such as environmental damage, skips the attacker check.
        if (attacker != null && TimeClockIntegration.isEntityFrozen(attacker)) {
            event.setCanceled(true);
        }
    }

    /**
     * Runs every living tick on the server: frozen mobs drop their target, and the single-freeze
     * outline is switched on or off to match the entity's individual-freeze state. The outline
     * update returns at once when nothing changed, so calling it every tick costs little.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide || !(entity.level() instanceof ServerLevel level)) {
            return;
        }

        if (TimeClockIntegration.isEntityFrozen(entity) && entity instanceof Mob mob) {
            mob.setTarget(null);
        }

        boolean shouldOutline = TimeClockIntegration.isEntityIndividuallyFrozen(entity);
        updateSingleFreezeOutline(entity, level, shouldOutline);
    }

    /**
     * A server player who dies in an upgrade form goes through the same cleanup that onHurt uses
     * for near-death hits.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        if (!isChronosapienUpgradeForm(player)) return;

        cleanupChronosapienUpgradeOnDeath(player);
    }

    /**
     * Either tag counts as an upgrade form.
     */
    private static boolean isChronosapienUpgradeForm(ServerPlayer player) {
        return player.getTags().contains("Clock_Upgrade")
                || player.getTags().contains("Clockwork_SelfUpgrade");
    }

    /**
     * Chronosapien status comes from powers checked through PalladiumIntegration rather than from
     * tags; either the base power or the upgrade power is enough.
     */
    private static boolean isChronosapienPlayer(ServerPlayer player) {
        return PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien")
                || PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien_upgrade");
    }

    /**
     * Reverts a player from an upgrade form. The commands run in order: time effects are reset
     * first, then the powers and scale are swapped and the player leaves any team. After that the
     * MasterControl tag is restored if flagged, every ability tag is removed, and the player's
     * stun and sprint counters are dropped.
     */
    private static void cleanupChronosapienUpgradeOnDeath(ServerPlayer player) {
        // Reset time abilities and fall back to the base Chronosapien power.
        runAsPlayer(player, "timeclock whitelist clear");
        runAsPlayer(player, "timeclock pauseTime false");
        // The selector @e reaches every entity, not only this player.
        runAsPlayer(player, "setTickrate entity @e 20");
        runAsPlayer(player, "chrono setGray 1");
        // Each entity tagged FreezeTime runs the restore function as itself, before the powers are
        // swapped below.
        runAsPlayer(player, "execute as @e[tag=FreezeTime] run function chrono_machina:restore_single_freeze_target");
        // Clear upgrade-only Palladium powers.
        runAsPlayer(player, "superpower remove chrono_machina:chronosapien_upgrade @s");
        runAsPlayer(player, "superpower remove chrono_machina:chronosapien_solo_skills @s");
        // Keep/apply capstone Chronosapien state only.
        runAsPlayer(player, "superpower add chrono_machina:chronosapien @s");
        // Reset upgrade scales.
        runAsPlayer(player, "scale set pehkui:third_person 1 @s");
        // Leaves whatever team the player is on, including the outline team.
        runAsPlayer(player, "team leave @s");

        // Restore the MasterControl tag when flagged for restore.
        if (player.getTags().contains("MCrestore")) {
            player.addTag("AlienEvo.MasterControl");
            player.removeTag("MCrestore");
        }

        // Clear all Chrono Master1 active tags.
        player.removeTag("Clock_Upgrade");
        player.removeTag("Clockwork_Technobubble");
        player.removeTag("Clockwork_SelfUpgrade");
        player.removeTag("Clockwork.stop");
        player.removeTag("Clockwork_Stuned");
        player.removeTag("Rotate_Key");
        player.removeTag("rewind_time_now");
        player.removeTag("rewind_time_timer");
        player.removeTag("slow_time_now");
        player.removeTag("accelerate_time_now");

        // Dropping these entries means the next tick starts with no stun countdown and no fatigue
        // phase; the stun tag itself was removed above.
        stunedTimer.remove(player.getUUID());
        chronoRunTicks.remove(player.getUUID());
    }

    private static void runAsPlayer(ServerPlayer player, String command) {
        // Commands run at the player's position with permission level 4, and output is
        // suppressed.
        player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack().withSuppressedOutput().withPermission(4), command);
    }

    /**
     * Passes the dying entity's UUID and drop list to TimeManager.recordDeathDrops, except for
     * entities tagged as altar offerings, Maltruant or time_beast, whose drops are not recorded.
     */
    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // 1. If it's part of an altar sacrifice or a guardian type, we don't complicate the normal death
        if (event.getEntity().getTags().contains("chrono_altar_offering") ||
                event.getEntity().getTags().contains("Maltruant") ||
                event.getEntity().getTags().contains("time_beast")) {
            return;
        }

        // 2. We delegate the recording of the loot to the centralized manager.
        TimeManager.get().recordDeathDrops(
                event.getEntity().getUUID(),
                event.getDrops()
        );
    }

    /**
     * A guardian spawn waiting for its tick. It keeps the player's UUID rather than the player, so
     * the player is looked up again when the task fires.
     */
    private static class DelayedSpawnTask {
        final long executeAtTick;
        final ServerLevel level;
        final UUID playerId;
        DelayedSpawnTask(long executeAtTick, ServerLevel level, UUID playerId) {
            this.executeAtTick = executeAtTick;
            this.level = level;
            this.playerId = playerId;
        }
    }

    /**
     * Shared by all levels; handleDelayedSpawns acts only on entries whose level is the one being
     * ticked.
     */
    private static final List<DelayedSpawnTask> pendingTasks = new ArrayList<>();

    /**
     * Guardians and their portals are placed this far along X from the player: Subdora at +8 and
     * ExoSkull at -8.
     */
    private static final double GUARDIAN_OFFSET = 8.0;

    /**
     * Server end-of-tick work for each player: ore highlight refresh, stun countdown, Chronosapien
     * air and food upkeep, and the sprint fatigue cycle. Once every 20 f_19797_ ticks it also runs
     * the fragment proximity check that can start a guardian battle.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (!(event.side.isServer() && event.phase == TickEvent.Phase.END)) return;

        ServerPlayer player = (ServerPlayer) event.player;
        UUID uuid = player.getUUID();

        // With the detector tag the scan runs every tick with no cooldown.
        if (player.getTags().contains("Clockwork.has_detact")) {
            handleOreDetection(player, 0);
        }

        // Compass-based ore highlight auto-clear (4 seconds = 80 ticks)
        if (!player.getTags().contains("Clockwork.has_detact")) {
            // The compass stores a game time here, and zero means no compass highlight is active.
            // While the stored time is under 80 ticks old the scan keeps refreshing. At 80 ticks
            // this player's own and unowned highlights within 64 blocks are removed and the key is
            // reset. Example: a value set at 1000 is cleared on the first tick at or after 1080.
            long compassHighlightTick = player.getPersistentData().getLong("chrono_machina:compass_ore_highlight_tick");
            if (compassHighlightTick > 0) {
                long currentTick = player.serverLevel().getGameTime();
                if (currentTick - compassHighlightTick >= 80) {
                    player.getPersistentData().putLong("chrono_machina:compass_ore_highlight_tick", 0);
                    for (Display.BlockDisplay entity : player.serverLevel().getEntitiesOfClass(
                            Display.BlockDisplay.class, player.getBoundingBox().inflate(64),
                            e -> e.getTags().contains("ore_detector_highlight")
                                    && (!e.getPersistentData().contains("OreHighlightOwner")
                                        || player.getUUID().equals(e.getPersistentData().getUUID("OreHighlightOwner"))))) {
                        entity.discard();
                    }
                } else {
                    handleOreDetection(player, 0);
                }
            }
        }


        // The stored value counts 30 down to 0 and the tag is removed on the following tick, so a
        // stun lasts 31 player ticks.
        if (stunedTimer.containsKey(uuid)) {
            int timeLeft = stunedTimer.get(uuid);

            if (timeLeft > 0) {
                stunedTimer.put(uuid, timeLeft - 1);
            } else {
                player.removeTag("Clockwork_Stuned");
                stunedTimer.remove(uuid);
            }
        }

        boolean isChronosapien = isChronosapienPlayer(player);

        // Keep Chronosapien oxygen full (including any perk/effect drain cases).
        if (isChronosapien && player.getAirSupply() < player.getMaxAirSupply()) {
            player.setAirSupply(player.getMaxAirSupply());

            // Clear forced swimming pose once oxygen is restored.
            if (!player.canBreatheUnderwater()) {
                player.setForcedPose(null);
            }
        }

        // Keep Chronosapien hunger maxed out.
        if (isChronosapien && player.getFoodData().getFoodLevel() < 20) {
            player.getFoodData().setFoodLevel(20);
            player.getFoodData().setSaturation(20.0F);
        }

        // Losing the power while a counter exists removes the modifier and the slowness once.
        // Map.remove returns null when nothing was stored, so later ticks do nothing here.
        if (!isChronosapien) {
            if (chronoRunTicks.remove(uuid) != null) {
                AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
                if (speedAttr != null) speedAttr.removeModifier(CHRONO_FATIGUE_MOD_UUID);
                player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            }
        } else {
            // These form tags and any active freeze or pause suspend fatigue: the counter and
            // modifier are dropped, so sprinting afterwards starts again from zero.
            boolean isExemptForm = player.getTags().contains("Clockwork_10k")
                    || player.getTags().contains("Clockwork_Upgrade")
                    || player.getTags().contains("Clockwork_Ultimate");
            boolean isTimeAbility = TimeClockIntegration.isEntityFrozen(player)
                    || TimeClockIntegration.isPausetimeActive(player.level());

            if (isExemptForm || isTimeAbility) {
                if (chronoRunTicks.remove(uuid) != null) {
                    AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
                    if (speedAttr != null) speedAttr.removeModifier(CHRONO_FATIGUE_MOD_UUID);
                    player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                }
            } else {
                // Phase one, below 200: each tick of sprinting on the ground adds one, and from
                // 100 on the speed modifier is rebuilt. Stopping at any point before 200 clears
                // the counter and modifier, so fatigue never carries over a pause.
                int ticks = chronoRunTicks.getOrDefault(uuid, 0);

                if (ticks < CHRONO_RUN_MAX_TICKS) {
                    boolean isMoving = player.isSprinting();
                    boolean onGround = player.onGround();

                    if (isMoving && onGround && !player.isSpectator()) {
                        ticks++;
                        chronoRunTicks.put(uuid, ticks);

                        if (ticks >= CHRONO_RUN_SLOWDOWN_START_TICKS) {
                            // Progress runs from 0 to 1 across ticks 100 to 200, and speed falls
                            // linearly to 5 percent. Example: tick 150 gives progress 0.5,
                            // multiplier 0.525 and a MULTIPLY_TOTAL amount of -0.475.
                            float progress = (float)(ticks - CHRONO_RUN_SLOWDOWN_START_TICKS) / (CHRONO_RUN_MAX_TICKS - CHRONO_RUN_SLOWDOWN_START_TICKS);

                            double multiplier = 1.0 - (progress * 0.95);

                            AttributeModifier mod = new AttributeModifier(
                                    CHRONO_FATIGUE_MOD_UUID,
                                    "Chronosapien Run Fatigue",
                                    multiplier - 1.0,
                                    AttributeModifier.Operation.MULTIPLY_TOTAL
                            );

                            AttributeInstance attr = player.getAttribute(Attributes.MOVEMENT_SPEED);
                            if (attr != null) {
                                // The old modifier is removed by its UUID first, because adding a
                                // modifier whose UUID is already present throws.
                                attr.removeModifier(CHRONO_FATIGUE_MOD_UUID);
                                attr.addTransientModifier(mod);
                            }
                        }
                    } else {
                        if (ticks > 0) {
                            AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
                            if (speedAttr != null) speedAttr.removeModifier(CHRONO_FATIGUE_MOD_UUID);

                            player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);

                            chronoRunTicks.remove(uuid);
                        }
                    }

                } else if (ticks < CHRONO_RUN_MAX_TICKS + CHRONO_RUN_DEBUFF_DURATION) {
                    ticks++;
                    chronoRunTicks.put(uuid, ticks);

                    player.setDeltaMovement(0, player.getDeltaMovement().y, 0);
                    player.f_19864_ = true;
                    player.setSprinting(false);

                    AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
                    if (speedAttr != null) speedAttr.removeModifier(CHRONO_FATIGUE_MOD_UUID);

                    player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 4, false, false));

                } else {
                    // Phase three, ticks 260 to 320: speed climbs back up from 5 percent. The
                    // counter is raised before progress is computed, so the first recovery tick
                    // already uses 1/60. Example: tick 290 gives progress 0.5 and multiplier
                    // 0.525. At 320 the else branch drops the modifier and the counter.
                    int recoveryStart = CHRONO_RUN_MAX_TICKS + CHRONO_RUN_DEBUFF_DURATION;
                    int recoveryDuration = 60;

                    if (ticks < recoveryStart + recoveryDuration) {
                        ticks++;
                        chronoRunTicks.put(uuid, ticks);

                        float progress = (float)(ticks - recoveryStart) / recoveryDuration;

                        double multiplier = 0.05 + (progress * 0.95);

                        AttributeModifier mod = new AttributeModifier(
                                CHRONO_FATIGUE_MOD_UUID,
                                "Chronosapien Recovery",
                                multiplier - 1.0,
                                AttributeModifier.Operation.MULTIPLY_TOTAL
                        );

                        AttributeInstance attr = player.getAttribute(Attributes.MOVEMENT_SPEED);
                        if (attr != null) {
                            attr.removeModifier(CHRONO_FATIGUE_MOD_UUID);
                            attr.addTransientModifier(mod);
                        }

                        // Removes the slowness left from phase two, which could otherwise run for
                        // up to 30 more ticks.
                        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);

                    } else {
                        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
                        if (speedAttr != null) speedAttr.removeModifier(CHRONO_FATIGUE_MOD_UUID);

                        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                        chronoRunTicks.remove(uuid);
                    }
                }
            }
        }

        // Only the fragment check below needs the ServerLevel.
        if (!(player.level() instanceof ServerLevel level)) return;

        // Runs once every 20 f_19797_ ticks per player, and only when at least 600 game ticks have
        // passed since the last battle started in this level.
        if (player.f_19797_ % 20 == 0) {
            KeySavedData data = KeySavedData.get(level);
            long currentTime = level.getGameTime();

            if (currentTime - data.getLastTriggerTime() >= 600L) {

                if (isPlayerOnSurface(player)) {

                    boolean triggered = false;
                    // Checking proximity to fragments
                    for (int i = 0; i < 5; i++) {
                        BlockPos targetPos = data.getSlot(i);
                        if (targetPos != null && !data.isSlotTriggered(i)) {
                            double distSq = player.distanceToSqr(targetPos.getX() + 0.5, targetPos.getY(), targetPos.getZ() + 0.5);
                            if (distSq < 256.0) { // Within 16 blocks
                                data.setSlotTriggered(i, true);
                                triggered = true;
                            }
                        }
                    }

                    if (triggered) {
                        startFragmentBattle(player, level, data);
                    }
                }
            }
        }
    }

    /**
     * True when the player's Y is no more than 10 below the top of the MOTION_BLOCKING_NO_LEAVES
     * heightmap at their column. Example: a top of 70 accepts any Y of 60 or more.
     */
    private static boolean isPlayerOnSurface(ServerPlayer player) {
        BlockPos playerPos = player.blockPosition();
        // Consider "surface" only if the player is close to the ground level or higher
        int topY = player.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, playerPos).getY();
        return player.getY() >= (topY - 10);
    }

    /**
     * Starts a guardian battle. The trigger time is recorded first, so the 600-tick cooldown
     * applies even when no guardian is missing. It then checks for a live Subdora and ExoSkull
     * within 32 blocks and opens a portal on the side of each missing one. A single delayed task
     * spawns the guardians 30 ticks later.
     */
    private static void startFragmentBattle(ServerPlayer player, ServerLevel level, KeySavedData data) {
        data.setLastTriggerTime(level.getGameTime());

        boolean missingSubdora = !hasNearbyGuardian(level, player, EntityRegistry.SUBDORA.get());
        boolean missingExoSkull = !hasNearbyGuardian(level, player, EntityRegistry.EXO_SKULL.get());

        // Dropping older tasks for this player keeps at most one queued spawn per player and
        // level.
        pendingTasks.removeIf(task -> task.level == level && task.playerId.equals(player.getUUID()));

        // Both guardians are already near, so only the triggered flags set by the caller are saved
        // and synced.
        if (!missingSubdora && !missingExoSkull) {

            data.setDirty();
            sync(level);
            return;
        }

        // Portals appear at once, but spawnGuardians checks again when the task fires, so a
        // guardian that arrives in the meantime is not doubled.
        if (missingSubdora) {
            createPortalAt(level, player.getX() + GUARDIAN_OFFSET, player.getY(), player.getZ());
        }
        if (missingExoSkull) {
            createPortalAt(level, player.getX() - GUARDIAN_OFFSET, player.getY(), player.getZ());
        }

        // Long delay (1.5s = 30 ticks) for the effect to be noticed
        pendingTasks.add(new DelayedSpawnTask(level.getGameTime() + 30, level, player.getUUID()));

        // Sound at the player's position
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundsRegistry.SHAKE_ROCK.get(), SoundSource.HOSTILE, 1.0f, 1.0f);

        data.setDirty();
        sync(level);
    }

    // INTERACCIÓN VACÍA (CLIC DERECHO AL AIRE - Para detección de minerales)
    @SubscribeEvent
    public static void onPlayerRightClick(PlayerInteractEvent.RightClickEmpty event) {
        // Only players tagged Clockwork_SelfUpgrade get this scan, which has no cooldown, along
        // with a bass note at pitch 1.5.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.getTags().contains("Clockwork_SelfUpgrade")) return;
        handleOreDetection(player, 0);
        player.level().playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                net.minecraft.sounds.SoundEvents.NOTE_BLOCK_BASS.value(),
                net.minecraft.sounds.SoundSource.PLAYERS,
                0.5f,
                1.5f
        );
    }

    // INTERACCIÓN CON BLOQUE (CLIC DERECHO AL BLOQUE)
    @SubscribeEvent
    public static void onBlockRightClick(PlayerInteractEvent.RightClickBlock event) {
        // Right-clicking a fragment block collects it only when its position equals the slot
        // stored for its type, so copies placed elsewhere are ignored. The slot is marked
        // triggered and cleared, the block item goes to the inventory or drops at the player if
        // the inventory is full, and the block becomes air. The event is cancelled so the block's
        // own interaction does not run as well.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.serverLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        KeySavedData data = KeySavedData.get(level);

        // -1 means the block is not a fragment; 0 to 4 match the KeySavedData slots for PartI,
        // PartII, Key, Gear and Hex.
        int slotIndex = -1;

        if (state.is(BlockRegistry.MALTRUANT_PARTI_BLOCK.get())) slotIndex = 0;
        else if (state.is(BlockRegistry.MALTRUANT_PARTII_BLOCK.get())) slotIndex = 1;
        else if (state.is(BlockRegistry.MALTRUANT_KEY_BLOCK.get())) slotIndex = 2;
        else if (state.is(BlockRegistry.MALTRUANT_GEAR_BLOCK.get())) slotIndex = 3;
        else if (state.is(BlockRegistry.MALTRUANT_HEX_BLOCK.get())) slotIndex = 4;

        if (slotIndex != -1 && pos.equals(data.getSlot(slotIndex))) {
            data.setSlotTriggered(slotIndex, true);
            data.setSlot(slotIndex, null);

            // Built from the block state read before the block is set to air below.
            ItemStack fragmentItem = new ItemStack(state.getBlock().asItem());
            if (!player.getInventory().add(fragmentItem)) {
                player.spawnAtLocation(fragmentItem);
            }

            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            level.playSound(null, pos, net.minecraft.sounds.SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.8f, 1.0f);

            data.setDirty();
            sync(level);

            event.setCanceled(true);
        }
    }

    /**
     * Calls TimeClockIntegration.repairStaleEntityTickrate every 10 game ticks on players past
     * their warm-up and on live entities within 48 blocks of them. The UUID set stops an entity
     * near two players from being repaired twice. The pass stops after 160 repairs in total across
     * all players.
     */
    private static void repairStaleTickrateEntities(ServerLevel level) {
        if (!TimeClockIntegration.isTickrateApiPresent()) {
            return;
        }

        if (level.getGameTime() % STALE_TICKRATE_REPAIR_INTERVAL != 0) {
            return;
        }

        Set<UUID> repairedEntities = new HashSet<>();
        int repairsProcessed = 0;

        for (ServerPlayer player : level.players()) {
            // A player whose f_19797_ is still under 80 is skipped, and so are the entities around
            // them unless another player's box covers them.
            if (player.f_19797_ < STALE_TICKRATE_REPAIR_PLAYER_WARMUP_TICKS) {
                continue;
            }

            if (repairedEntities.add(player.getUUID())) {
                TimeClockIntegration.repairStaleEntityTickrate(player);
                repairsProcessed++;

                if (repairsProcessed >= STALE_TICKRATE_REPAIR_LIMIT) {
                    return;
                }
            }

            AABB repairBox = player.getBoundingBox().inflate(STALE_TICKRATE_REPAIR_RADIUS);
            // getEntities leaves out the entity passed as its first argument, and the player was
            // already handled above.
            for (Entity entity : level.getEntities(player, repairBox, Entity::isAlive)) {
                if (!repairedEntities.add(entity.getUUID())) {
                    continue;
                }

                TimeClockIntegration.repairStaleEntityTickrate(entity);
                repairsProcessed++;

                if (repairsProcessed >= STALE_TICKRATE_REPAIR_LIMIT) {
                    return;
                }
            }
        }
    }

    /**
     * Fires the due guardian spawns for this level. A due task is removed whether or not it spawns
     * anything, so a player who died, logged out or changed level loses the spawn instead of
     * getting it later.
     */
    private static void handleDelayedSpawns(ServerLevel level) {
        long currentTime = level.getGameTime();
        Iterator<DelayedSpawnTask> iterator = pendingTasks.iterator();

        while (iterator.hasNext()) {
            DelayedSpawnTask task = iterator.next();
            if (task.level == level && currentTime >= task.executeAtTick) {
                ServerPlayer player = level.getServer().getPlayerList().getPlayer(task.playerId);
                if (player != null && player.isAlive() && player.serverLevel() == level) {
                    spawnGuardians(player, level);
                }
                iterator.remove();
            }
        }
    }

    /**
     * Spawns only the guardians still missing within 32 blocks when the task fires.
     */
    private static void spawnGuardians(ServerPlayer player, ServerLevel level) {
        if (!hasNearbyGuardian(level, player, EntityRegistry.SUBDORA.get())) {
            createAndTarget(EntityRegistry.SUBDORA.get(), player, level, GUARDIAN_OFFSET);
        }
        if (!hasNearbyGuardian(level, player, EntityRegistry.EXO_SKULL.get())) {
            createAndTarget(EntityRegistry.EXO_SKULL.get(), player, level, -GUARDIAN_OFFSET);
        }
    }

    /**
     * Looks for a live, unremoved mob of exactly this type in the player's bounding box grown by
     * 32 blocks on every side.
     */
    private static boolean hasNearbyGuardian(ServerLevel level, ServerPlayer player, EntityType<?> type) {
        AABB guardianBox = player.getBoundingBox().inflate(32.0);
        return !level.getEntitiesOfClass(net.minecraft.world.entity.Mob.class, guardianBox,
                mob -> mob.isAlive() && !mob.isRemoved() && mob.getType() == type).isEmpty();
    }

    /**
     * create can return null, and in that case nothing is placed.
     */
    private static void createPortalAt(ServerLevel level, double x, double y, double z) {
        Entity portal = EntityRegistry.TIME_PORTAL.get().create(level);
        if (portal != null) {
            portal.moveTo(x, y, z, 0, 0);
            level.addFreshEntity(portal);
        }
    }

    /**
     * Places the mob at the player's Y with the X offset and yaw 0, aims it at the player and
     * makes it persistent. An entity type that does not create a Mob spawns nothing.
     */
    private static void createAndTarget(EntityType<?> type, ServerPlayer player, ServerLevel level, double xOffset) {
        Entity entity = type.create(level);
        if (entity instanceof net.minecraft.world.entity.Mob mob) {
            mob.moveTo(player.getX() + xOffset, player.getY(), player.getZ(), 0, 0);

            // SETEAR EL OBJETIVO COMO LA ENTIDAD DEL JUGADOR
            mob.setTarget(player);

            // Prevent despawning
            mob.setPersistenceRequired();

            level.addFreshEntity(mob);
        }
    }

    /**
     * Clears the freeze outline of every living entity leaving a server level, so team and glow
     * are restored when entities unload as well. When a non-clone Maltruant leaves with a removal
     * reason that destroys it, the fragment hunt restarts. Queued work for the level is dropped,
     * placed fragments are removed, all six slots and flags are reset, the altar turns to ash, and
     * every piece is queued to generate again.
     */
    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        if (event.getEntity() instanceof LivingEntity livingEntity) {
            updateSingleFreezeOutline(livingEntity, level, false);
        }

        if (event.getEntity().getType() == EntityRegistry.MALTRUANT.get()) {
            if (event.getEntity() instanceof MaltruantEntity maltruant && maltruant.isClone()) {
                return;
            }

            // The removal reason separates a real removal, such as death or discard, from other
            // leave cases. Only a real removal resets the world.
            Entity.RemovalReason removalReason = event.getEntity().getRemovalReason();
            if (removalReason != null && removalReason.shouldDestroy()) {
                // Runs first because it also empties ashTasks and activeSummonEffects for this
                // level; the ash work queued further down survives only because it is added
                // afterwards.
                clearLevelTaskState(level);

                KeySavedData data = KeySavedData.get(level);

                long currentTime = level.getGameTime();

                // 1. Destruction of the touched slots
                for (int i = 0; i < 5; i++) {
                    // Slot 0 holds the centre of a 3x3x3 cube, so the whole cube is cleared; the
                    // other slots are single blocks.
                    BlockPos oldPos = data.getSlot(i);
                    if (oldPos != null) {
                        if (i == 0) {
                            removePartIStructure(level, oldPos);
                        } else {
                            level.setBlock(oldPos, Blocks.AIR.defaultBlockState(), 3);
                        }
                    }
                }

                // Handle altar (slot 5)
                BlockPos oldAltarPos = data.getSlot(5);

                // 2. Data clearing (Reset)
                for (int i = 0; i <= 5; i++) {
                    data.setSlot(i, null);
                    if (i < 5) data.setSlotTriggered(i, false);
                }
                // With zero stored, the 600-tick cooldown counts as already spent for the next
                // proximity check.
                data.setLastTriggerTime(0L);

                // 3. Scheduling the regeneration of ALL fragments
                markGenerationComplete(data, GenTaskType.PART_I, false);
                markGenerationComplete(data, GenTaskType.PART_II, false);
                markGenerationComplete(data, GenTaskType.KEY, false);
                markGenerationComplete(data, GenTaskType.GEAR, false);
                markGenerationComplete(data, GenTaskType.HEX, false);
                markGenerationComplete(data, GenTaskType.ALTAR, false);

                if (oldAltarPos != null) {
                    replaceAltarWithAsh(level, oldAltarPos);
                }

                // Six tasks at 60-tick steps starting 60 ticks from now: PART_I at +60 through
                // ALTAR at +360.
                queuePendingGenerationTasks(level, data, currentTime, 60);

                // The true flag shows the message above the hotbar rather than in chat.
                for (ServerPlayer player : level.players()) {
                    player.displayClientMessage(
                            net.minecraft.network.chat.Component.literal(
                                    "§4 Maltruant's fragments are dissipating and reforming."
                            ),
                            true
                    );
                }

                data.setDirty();
                sync(level);
            }
        }
    }

    // --- LOGIN EVENT ---
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // On login, queues generation of every piece in the player's level that is neither
        // generated nor already queued, then syncs the slots to all clients. Because
        // hasScheduledGenTask skips queued types, repeated logins do not add duplicate tasks.
        if (event.getEntity() instanceof ServerPlayer player) {
            ServerLevel level = player.serverLevel();

            KeySavedData data = KeySavedData.get(level);
            queuePendingGenerationTasks(level, data, level.getGameTime(), 60);

            sync(level);
        }
    }

    /**
     * Creates the outline team in white on first use; an existing team is left as it is.
     */
    private static void ensureSingleFreezeOutlineTeam(ServerLevel level) {
        ServerScoreboard scoreboard = level.getScoreboard();
        PlayerTeam team = scoreboard.getPlayerTeam(SINGLE_FREEZE_OUTLINE_TEAM);
        if (team == null) {
            team = scoreboard.addPlayerTeam(SINGLE_FREEZE_OUTLINE_TEAM);
            team.setColor(ChatFormatting.WHITE);
        }
    }

    /**
     * Skips a null team and swallows IllegalStateException so a failed join never breaks the tick.
     */
    private static void safeAddPlayerToTeam(Scoreboard scoreboard, String scoreboardName, PlayerTeam team) {
        if (team == null) {
            return;
        }

        try {
            scoreboard.addPlayerToTeam(scoreboardName, team);
        } catch (IllegalStateException ignored) {
            // Ignore team assignment failures.
        }
    }

    /**
     * Same guard as above, for leaving a team.
     */
    private static void safeRemovePlayerFromTeam(Scoreboard scoreboard, String scoreboardName, PlayerTeam team) {
        if (team == null) {
            return;
        }

        try {
            scoreboard.removePlayerFromTeam(scoreboardName, team);
        } catch (IllegalStateException ignored) {
            // Team mapping may already be stale; glow flag will still be restored below.
        }
    }

    /**
     * Removes all three outline keys so the next freeze starts from a clean record.
     */
    private static void clearSingleFreezeOutlineState(CompoundTag persistentData) {
        persistentData.remove(SINGLE_FREEZE_OUTLINE_ACTIVE_KEY);
        persistentData.remove(SINGLE_FREEZE_OUTLINE_PREV_TEAM_KEY);
        persistentData.remove(SINGLE_FREEZE_OUTLINE_PREV_GLOW_KEY);
    }

    /**
     * Toggles the white glow outline for an individually frozen entity and keeps the on flag and
     * the state to restore in the entity's persistent data. Turning on records the previous team,
     * unless it is already the outline team, and the glow flag, then joins the outline team and
     * forces glow. Turning off leaves the outline team, then rejoins the recorded team only if the
     * entity is now teamless and that team still exists. It then restores the glow flag and clears
     * the keys.
     */
    private static void updateSingleFreezeOutline(LivingEntity entity, ServerLevel level, boolean shouldOutline) {
        CompoundTag persistentData = entity.getPersistentData();
        // getBoolean gives false for a missing key, so an entity that was never outlined counts as
        // off and nothing happens until it is frozen.
        boolean outlineActive = persistentData.getBoolean(SINGLE_FREEZE_OUTLINE_ACTIVE_KEY);
        if (outlineActive == shouldOutline) {
            return;
        }

        ServerScoreboard scoreboard = level.getScoreboard();
        PlayerTeam outlineTeam = scoreboard.getPlayerTeam(SINGLE_FREEZE_OUTLINE_TEAM);
        String scoreboardName = entity.getScoreboardName();

        if (shouldOutline) {
            ensureSingleFreezeOutlineTeam(level);
            // Fetched again because the lookup above ran before the team might have been created.
            outlineTeam = scoreboard.getPlayerTeam(SINGLE_FREEZE_OUTLINE_TEAM);

            PlayerTeam currentTeam = scoreboard.getPlayersTeam(scoreboardName);
            // A current team with the outline team's name is not recorded, so turning off never
            // rejoins the outline team.
            if (currentTeam != null && !SINGLE_FREEZE_OUTLINE_TEAM.equals(currentTeam.getName())) {
                persistentData.putString(SINGLE_FREEZE_OUTLINE_PREV_TEAM_KEY, currentTeam.getName());
            } else {
                persistentData.remove(SINGLE_FREEZE_OUTLINE_PREV_TEAM_KEY);
            }

            // Recorded before glow is forced on, so an entity that already glowed keeps glowing
            // after the outline ends.
            persistentData.putBoolean(SINGLE_FREEZE_OUTLINE_PREV_GLOW_KEY, entity.hasGlowingTag());
            if (outlineTeam != null && currentTeam != outlineTeam) {
                safeAddPlayerToTeam(scoreboard, scoreboardName, outlineTeam);
            }
            entity.setGlowingTag(true);
            persistentData.putBoolean(SINGLE_FREEZE_OUTLINE_ACTIVE_KEY, true);
            return;
        }

        PlayerTeam currentTeam = scoreboard.getPlayersTeam(scoreboardName);
        boolean wasOnOutlineTeam = currentTeam != null && SINGLE_FREEZE_OUTLINE_TEAM.equals(currentTeam.getName());
        if (outlineTeam != null && wasOnOutlineTeam) {
            safeRemovePlayerFromTeam(scoreboard, scoreboardName, outlineTeam);
            // Read again so the teamless check below sees the state after leaving.
            currentTeam = scoreboard.getPlayersTeam(scoreboardName);
        }

        // getString gives an empty string when no team was recorded, which skips the rejoin.
        String previousTeamName = persistentData.getString(SINGLE_FREEZE_OUTLINE_PREV_TEAM_KEY);
        // An entity that joined some other team while outlined stays on that team, and the
        // recorded team is not restored.
        if (currentTeam == null && !previousTeamName.isEmpty()) {
            PlayerTeam previousTeam = scoreboard.getPlayerTeam(previousTeamName);
            if (previousTeam != null) {
                safeAddPlayerToTeam(scoreboard, scoreboardName, previousTeam);
            }
        }

        entity.setGlowingTag(persistentData.getBoolean(SINGLE_FREEZE_OUTLINE_PREV_GLOW_KEY));
        clearSingleFreezeOutlineState(persistentData);
    }

    /**
     * Drops every queued task of this level from all static lists and clears
     * GrayBlockServerManager for it. Offerings are removed too, and their floating items are
     * discarded if still alive so none are left hovering.
     */
    private static void clearLevelTaskState(ServerLevel level) {
        pendingTasks.removeIf(task -> task.level == level);
        scheduledGenTasks.removeIf(task -> task.level == level);
        pendingCommands.removeIf(task -> task.level == level);
        ashTasks.removeIf(task -> task.level == level);
        activeSummonEffects.removeIf(task -> task.level == level);
        chrono.time.GrayBlockServerManager.clearLevel(level);

        activeOfferings.removeIf(task -> {
            if (task.level != level) {
                return false;
            }

            if (task.entity.isAlive()) {
                task.entity.discard();
            }
            return true;
        });
    }

    /**
     * Queues one task for each piece that is neither generated nor already queued, in enum order,
     * spaced 60 ticks apart from currentTime + initialDelay. Example: with only KEY and ALTAR
     * pending, a delay of 60 and time 1000, KEY runs at 1060 and ALTAR at 1120.
     */
    private static void queuePendingGenerationTasks(ServerLevel level, KeySavedData data, long currentTime, int initialDelay) {
        int delay = initialDelay;
        for (GenTaskType type : GenTaskType.values()) {
            if (!isGenerationComplete(data, type) && !hasScheduledGenTask(level, type)) {
                scheduledGenTasks.add(new ScheduledGenTask(currentTime + delay, type, level));
                delay += 60;
            }
        }
    }

    /**
     * A linear scan of the shared list that matches on both level and type.
     */
    private static boolean hasScheduledGenTask(ServerLevel level, GenTaskType type) {
        return scheduledGenTasks.stream().anyMatch(task -> task.level == level && task.type == type);
    }

    /**
     * One constant per fragment piece plus the altar; the declaration order sets the order used by
     * queuePendingGenerationTasks.
     */
    private enum GenTaskType {
        PART_I, PART_II, KEY, GEAR, HEX, ALTAR
    }

    /**
     * Maps each piece to its generated flag in KeySavedData.
     */
    private static boolean isGenerationComplete(KeySavedData data, GenTaskType type) {
        return switch (type) {
            case PART_I -> data.partiGen;
            case PART_II -> data.partiiGen;
            case KEY -> data.keyGen;
            case GEAR -> data.gearGen;
            case HEX -> data.hexGen;
            case ALTAR -> data.altarGen;
        };
    }

    /**
     * Sets the piece's flag and marks the data dirty so the change is saved.
     */
    private static void markGenerationComplete(KeySavedData data, GenTaskType type, boolean complete) {
        switch (type) {
            case PART_I -> data.partiGen = complete;
            case PART_II -> data.partiiGen = complete;
            case KEY -> data.keyGen = complete;
            case GEAR -> data.gearGen = complete;
            case HEX -> data.hexGen = complete;
            case ALTAR -> data.altarGen = complete;
        }
        data.setDirty();
    }

    /**
     * Places the key block at a random fragment position with flag 2, which sends it to clients
     * without neighbour updates, and stores the position in slot 2. It always reports success.
     */
    private static boolean generateKeyBlock(ServerLevel level, KeySavedData data) {
        BlockPos pos = randomFragmentPos();
        level.setBlock(pos, BlockRegistry.MALTRUANT_KEY_BLOCK.get().defaultBlockState(), 2);
        data.setSlot(2, pos);
        return true;
    }

    /**
     * Same as the key generator, for the hex block in slot 4.
     */
    private static boolean generateHexBlock(ServerLevel level, KeySavedData data) {
        BlockPos pos = randomFragmentPos();
        level.setBlock(pos, BlockRegistry.MALTRUANT_HEX_BLOCK.get().defaultBlockState(), 2);
        data.setSlot(4, pos);
        return true;
    }

    /**
     * Same as the key generator, for the gear block in slot 3.
     */
    private static boolean generateGearBlock(ServerLevel level, KeySavedData data) {
        BlockPos pos = randomFragmentPos();
        level.setBlock(pos, BlockRegistry.MALTRUANT_GEAR_BLOCK.get().defaultBlockState(), 2);
        data.setSlot(3, pos);
        return true;
    }

    /**
     * Same as the key generator, for the PartII block in slot 1.
     */
    private static boolean generatePartIIStructure(ServerLevel level, KeySavedData data) {
        BlockPos pos = randomFragmentPos();
        level.setBlock(pos, BlockRegistry.MALTRUANT_PARTII_BLOCK.get().defaultBlockState(), 2);
        data.setSlot(1, pos);
        return true;
    }

    /**
     * Builds a 3x3x3 cube around a random centre, with the PartI block in the middle and each of
     * the 26 blocks around it randomly obsidian or crying obsidian. Slot 0 stores the centre,
     * which removePartIStructure uses to clear the same cube.
     */
    private static boolean generatePartIStructure(ServerLevel level, KeySavedData data) {
        BlockPos center = randomFragmentPos();
        Random rand = new Random();
        for (int x = -1; x <= 1; x++)
            for (int y = -1; y <= 1; y++)
                for (int z = -1; z <= 1; z++) {
                    BlockPos current = center.offset(x, y, z);
                    if (x == 0 && y == 0 && z == 0)
                        level.setBlock(current, BlockRegistry.MALTRUANT_PARTI_BLOCK.get().defaultBlockState(), 2);
                    else
                        level.setBlock(current, rand.nextBoolean() ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.CRYING_OBSIDIAN.defaultBlockState(), 2);
                }
        data.setSlot(0, center);
        return true;
    }

    /**
     * Places a structure template centred on X/Z over a random fragment position with its lowest
     * layer at Y -48, keeping the template's entities. If the template is not found it returns
     * false without touching slot 5, so the altar stays incomplete and the next
     * queuePendingGenerationTasks call queues it again. Slot 5 holds the corner origin rather than
     * the centre. Example: a size of 9 on X and a random X of 2100 give origin X 2096.
     */
    public static boolean generateAltarStructure(ServerLevel level, KeySavedData data, String modId, String nbtPath) {
        StructureTemplateManager manager = level.getStructureManager();

        Optional<StructureTemplate> templateOpt = manager.get(ResourceLocation.fromNamespaceAndPath(modId, nbtPath));
        if (templateOpt.isEmpty()) return false;

        StructureTemplate template = templateOpt.get();

        BlockPos randomPos = randomFragmentPos();

        Vec3i size = template.getSize();
        BlockPos originPos = new BlockPos(
                randomPos.getX() - (size.getX() / 2),
                -48,
                randomPos.getZ() - (size.getZ() / 2)
        );

        StructurePlaceSettings settings = new StructurePlaceSettings()
                .setIgnoreEntities(false)
                .setFinalizeEntities(true);

        // The origin also serves as the pivot, and flag 3 updates neighbours and clients.
        template.placeInWorld(level, originPos, originPos, settings, level.getRandom(), 3);

        data.setSlot(5, originPos);

        return true;
    }

    /**
     * A block position together with the state it had when captured.
     */
    private record PosState(BlockPos pos, BlockState state) {
    }

    /**
     * One step of the ash cascade, covering entries from currentIndex on at executeAtTick. Being a
     * record it is never changed; the cascade advances by queuing a new task with a higher index.
     */
    private record AshReplacementTask(long executeAtTick, ServerLevel level,
                                      List<PosState> entries, int currentIndex) {
    }

    /**
     * Shared across levels; onLevelTick runs only the entries whose level is ticking.
     */
    private static final List<AshReplacementTask> ashTasks = new ArrayList<>();
    /**
     * The last quadrant picked by randomFragmentPos, shared by every level, and -1 before the
     * first call.
     */
    private static int lastQuadrant = -1;

    /**
     * Collects every non-empty block in the altar area, starting at origin and spanning the
     * template size on each axis, and turns it grey in a cascade spreading out from the centre.
     * Water found there is removed at once. The cascade starts next tick, and a weaker summon
     * effect with shake 0.28 and volume 0.35 runs alongside it. Nothing happens if the template is
     * missing.
     */
    private static void replaceAltarWithAsh(ServerLevel level, BlockPos origin) {
        StructureTemplateManager manager = level.getStructureManager();
        Optional<StructureTemplate> templateOpt = manager.get(ResourceLocation.fromNamespaceAndPath("chrono", "maltruant_altar"));
        templateOpt.ifPresent(template -> {
            Vec3i size = template.getSize();
            List<PosState> entries = new ArrayList<>();

            for (BlockPos target : BlockPos.betweenClosed(origin, origin.offset(size.getX(), size.getY(), size.getZ()))) {
                BlockState state = level.getBlockState(target);
                // Air is skipped, so only placed blocks go grey.
                if (level.isEmptyBlock(target)) continue;
                if (state.is(Blocks.WATER) || state.getFluidState().is(Fluids.WATER)) {
                    level.setBlock(target, Blocks.AIR.defaultBlockState(), 3);
                    continue;
                }
                // immutable is needed because betweenClosed reuses one mutable position across
                // iterations.
                entries.add(new PosState(target.immutable(), state));
            }

            Vec3 structureCenter = new Vec3(
                    origin.getX() + size.getX() / 2.0,
                    origin.getY() + size.getY() / 2.0,
                    origin.getZ() + size.getZ() / 2.0
            );
            // Nearest to the centre first, so the cascade begins in the middle and moves outward.
            entries.sort(Comparator.comparingDouble(e -> structureCenter.distanceToSqr(
                    e.pos.getX() + 0.5, e.pos.getY() + 0.5, e.pos.getZ() + 0.5)));

            ashTasks.add(new AshReplacementTask(level.getGameTime() + 1, level, entries, 0));

            long ashStartTick = level.getGameTime();
            // Roughly entries/12 + 1 steps, at least 5, plus 40 ticks. Example: 100 entries give
            // 100/12 = 8, plus 1 makes 9, plus 40 makes 49 ticks.
            int estimatedTicks = Math.max((entries.size() / 12) + 1, 5) + 40;
            activeSummonEffects.add(new MaltruantSummonEffect(
                    level,
                    structureCenter,
                    ashStartTick + estimatedTicks,
                    0.28f,
                    0.35f
            ));
        });
    }

    /**
     * Picks a point 2000 to 3999 blocks from the world origin on X/Z, at Y -48 to -17. The
     * quadrant always differs from the previous call because it advances by 1 to 3 modulo 4.
     * Example: a previous quadrant of 3 and a roll of 2 give (3 + 1 + 2) % 4 = 2. The angle is the
     * quadrant's multiple of 90 degrees plus up to 30 degrees either way.
     */
    private static BlockPos randomFragmentPos() {
        Random random = new Random();

        // With lastQuadrant at -1, the first call yields quadrant 0, 1 or 2.
        int quadrant = (lastQuadrant + 1 + random.nextInt(3)) % 4;
        lastQuadrant = quadrant;

        double baseAngle = (Math.PI / 2) * quadrant;
        double angleOffset = (random.nextDouble() - 0.5) * (Math.PI / 3);

        double angle = baseAngle + angleOffset;

        int distance = 2000 + random.nextInt(2000);
        // The cast truncates toward zero.
        int x = (int) (distance * Math.cos(angle));
        int z = (int) (distance * Math.sin(angle));

        int y = -48 + random.nextInt(32);

        return new BlockPos(x, y, z);
    }

    /**
     * Breaking a block at any stored fragment slot marks that slot triggered and clears it, then
     * saves and syncs; breaks elsewhere change nothing. Unlike the right-click path, no item is
     * handed to the player here.
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        KeySavedData data = KeySavedData.get(level);
        boolean changed = false;
        for (int i = 0; i < 5; i++) {
            if (pos.equals(data.getSlot(i))) {
                data.setSlotTriggered(i, true);
                data.setSlot(i, null);
                changed = true;
            }
        }
        if (changed) {
            data.setDirty();
            sync(level);
        }
    }

    /**
     * Sends every connected player the slot positions from KeyWorldManager.getSlotsAsList and the
     * five triggered flags, whichever level each player is in.
     */
    private static void sync(ServerLevel level) {
        KeySavedData data = KeySavedData.get(level);
        List<BlockPos> positions = KeyWorldManager.getSlotsAsList(level);
        boolean[] states = new boolean[5];
        // Flags exist only for the five fragment slots; the altar slot has none.
        for(int i=0; i<5; i++) states[i] = data.isSlotTriggered(i);

        ChronoNetwork.CHANNEL.send(
                PacketDistributor.ALL.noArg(),
                new SyncKeyPositionsPacket(positions, states)
        );
    }

    /**
     * When a player places any of the five fragment blocks, tests the five spots where PartII
     * would be if that block completed the ritual layout, and starts the ritual at the first spot
     * that matches.
     */
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || level.isClientSide()) return;

        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        BlockState placedState = event.getPlacedBlock();
        if (!placedState.is(BlockRegistry.MALTRUANT_PARTII_BLOCK.get()) &&
                !placedState.is(BlockRegistry.MALTRUANT_PARTI_BLOCK.get()) &&
                !placedState.is(BlockRegistry.MALTRUANT_KEY_BLOCK.get()) &&
                !placedState.is(BlockRegistry.MALTRUANT_GEAR_BLOCK.get()) &&
                !placedState.is(BlockRegistry.MALTRUANT_HEX_BLOCK.get())) {
            return;
        }

        BlockPos pos = event.getPos();
        // Each offset reverses one layout offset from checkAndTriggerMaltruantStructure. PartI
        // sits at PartII +4 Z, so a placed PartI puts PartII at -4 Z, and the key at (-5, 0, +4)
        // gives (+5, 0, -4). The two gear or hex spots at (-5, 0, 0) and (-5, 0, -1) give (+5, 0,
        // 0) and (+5, 0, +1).
        BlockPos[] potentialPartIIPoses = {
                pos,
                pos.offset(0, 0, -4),
                pos.offset(5, 0, -4),
                pos.offset(5, 0, 0),
                pos.offset(5, 0, 1)
        };

        // Returning on the first match keeps the same blocks from starting a second ritual; they
        // are air by then anyway.
        for (BlockPos p : potentialPartIIPoses) {
            if (checkAndTriggerMaltruantStructure(level, p, player)) {
                return;
            }
        }
    }

    /**
     * Generation of one piece, due at executeAtTick in the given level.
     */
    private record ScheduledGenTask(long executeAtTick, GenTaskType type, ServerLevel level) {
    }

    /**
     * A command run as the server at executeAtTick, positioned at x, y, z in the given level.
     */
    private record DelayedCommandTask(long executeAtTick, ServerLevel level, String command, double x, double y, double z) {
    }

    /**
     * An offering item heading for target: it floats for waitTicks, then glides for moveTicks.
     * Each tick a copy with one counter lowered takes its place.
     */
    private record ConvergingItem(ServerLevel level, ItemEntity entity, Vec3 target, int waitTicks, int moveTicks) {
    }

    /**
     * A repeating camera shake and rock sound around center that lasts until endTick.
     */
    private record MaltruantSummonEffect(ServerLevel level, Vec3 center, long endTick,
                                         float shakeStrength, float soundVolume) {
    }

    /**
     * Shared across levels, and each entry carries its level. They live only in memory, so queued
     * work is not saved with the world.
     */
    private static final List<ScheduledGenTask> scheduledGenTasks = new ArrayList<>();
    private static final List<DelayedCommandTask> pendingCommands = new ArrayList<>();
    private static final List<ConvergingItem> activeOfferings = new ArrayList<>();
    private static final List<MaltruantSummonEffect> activeSummonEffects = new ArrayList<>();

    /**
     * Sends a 7-tick camera shake of the given strength to each player within 48 blocks of center,
     * a squared distance of 2304, and plays the rock sound there when soundVolume is positive.
     * onLevelTick calls it with one of the two values zeroed so shake and sound can run on
     * separate intervals.
     */
    private static void triggerMaltruantSummonPulse(ServerLevel level, Vec3 center,
                                                    float shakeStrength, float soundVolume) {
        double maxDistanceSquared = MALTRUANT_SUMMON_EFFECT_RANGE * MALTRUANT_SUMMON_EFFECT_RANGE;

        for (ServerPlayer nearbyPlayer : level.players()) {
            if (nearbyPlayer.distanceToSqr(center.x, center.y, center.z) <= maxDistanceSquared) {
                ChronoNetwork.sendToPlayer(
                        new CameraShakePacket(MALTRUANT_SUMMON_SHAKE_DURATION_TICKS, shakeStrength),
                        nearbyPlayer
                );
            }
        }

        if (soundVolume > 0.0f) {
            level.playSound(
                    null,
                    center.x,
                    center.y,
                    center.z,
                    SoundsRegistry.SHAKE_ROCK.get(),
                    SoundSource.BLOCKS,
                    soundVolume,
                    1.0f
            );
        }
    }

    /**
     * Emits count red enchant sparks at the point, with the given spread and zero speed, for
     * nearby clients to see.
     */
    private static void spawnMaltruantEnchantBurst(ServerLevel level,
                                                   double x, double y, double z,
                                                   int count,
                                                   double xSpread, double ySpread, double zSpread) {
        level.sendParticles(
                ParticleRegistry.RED_ENCHANT_SPARK.get(),
                x, y, z,
                count,
                xSpread, ySpread, zSpread,
                0.0
        );
    }

    /**
     * Checks the ritual layout around a PartII block on one Y level: PartI at +4 Z, the key at -5
     * X +4 Z, and gear or hex at -5 X and at -5 X -1 Z, each of those two spots accepting either
     * block. On a match it fires a strong pulse and turns the five blocks into floating offerings
     * that gather above the summon point. It then schedules the summon command and a strong summon
     * effect that both end on the same tick.
     */
    private static boolean checkAndTriggerMaltruantStructure(ServerLevel level, BlockPos partIIPos, ServerPlayer player) {
        if (!level.getBlockState(partIIPos).is(BlockRegistry.MALTRUANT_PARTII_BLOCK.get())) return false;

        if (!level.getBlockState(partIIPos.offset(0, 0, 4)).is(BlockRegistry.MALTRUANT_PARTI_BLOCK.get())) return false;
        if (!level.getBlockState(partIIPos.offset(-5, 0, 4)).is(BlockRegistry.MALTRUANT_KEY_BLOCK.get())) return false;

        BlockState state1 = level.getBlockState(partIIPos.offset(-5, 0, 0));
        boolean isValid1 = state1.is(BlockRegistry.MALTRUANT_GEAR_BLOCK.get()) || state1.is(BlockRegistry.MALTRUANT_HEX_BLOCK.get());
        if (!isValid1) return false;

        BlockState state2 = level.getBlockState(partIIPos.offset(-5, 0, -1));
        boolean isValid2 = state2.is(BlockRegistry.MALTRUANT_GEAR_BLOCK.get()) || state2.is(BlockRegistry.MALTRUANT_HEX_BLOCK.get());
        if (!isValid2) return false;

        // The offerings gather 4 blocks above the summon point, which lies 2.5 blocks toward -X
        // and 6 toward -Z from PartII. Example: PartII at (100, 64, 200) gives a summon point of
        // (97.5, 64, 194) and a gathering point of (97.5, 68, 194).
        double convergeX = partIIPos.getX() - 2.5D;
        double convergeY = partIIPos.getY() + 4.0D;
        double convergeZ = partIIPos.getZ() - 6.0D;
        Vec3 convergePos = new Vec3(convergeX, convergeY, convergeZ);
        double targetX = partIIPos.getX() - 2.5D;
        double targetY = partIIPos.getY();
        double targetZ = partIIPos.getZ() - 6.0D;
        Vec3 summonCenter = new Vec3(targetX, targetY, targetZ);

        triggerMaltruantSummonPulse(level, summonCenter, 2.0f, 1.0f);

        BlockPos[] componentPos = {
                partIIPos,
                partIIPos.offset(0, 0, 4),
                partIIPos.offset(-5, 0, 4),
                partIIPos.offset(-5, 0, 0),
                partIIPos.offset(-5, 0, -1)
        };
        int waitTime = MALTRUANT_OFFERING_WAIT_TICKS;
        int moveTime = MALTRUANT_OFFERING_MOVE_TICKS;

        for (BlockPos pos : componentPos) {
            BlockState state = level.getBlockState(pos);
            // Read before the block is set to air at the end of this pass.
            ItemStack stack = new ItemStack(state.getBlock().asItem());

            ItemEntity item = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
            item.setNoGravity(true);
            item.setDeltaMovement(0, 0, 0);
            // 32767 is the pickup delay value that never counts down, so no player can take the
            // offering.
            item.setPickUpDelay(32767);
            item.setInvulnerable(true);
            item.addTag("chrono_altar_offering");

            level.addFreshEntity(item);
            activeOfferings.add(new ConvergingItem(level, item, convergePos, waitTime, moveTime));
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }

        // Locale.ROOT keeps a dot as the decimal separator, so the command parses whatever the
        // server's locale.
        String command = String.format(Locale.ROOT, "summon chrono:maltruant %.2f %.2f %.2f", targetX, targetY, targetZ);
        // Now plus 18 + 60 + 8, so 86 ticks from now; the summon effect ends on that same tick.
        long summonTick = level.getGameTime() + waitTime + moveTime + MALTRUANT_SUMMON_BUFFER_TICKS;
        activeSummonEffects.add(new MaltruantSummonEffect(
                level,
                summonCenter,
                summonTick,
                0.80f,
                0.85f
        ));
        pendingCommands.add(new DelayedCommandTask(
                summonTick,
                level,
                command,
                targetX,
                targetY,
                targetZ
        ));
        return true;
    }

    /**
     * Drives the queued work for the ticking level at the end of its tick, in this order: guardian
     * spawns, gray-block timers, ash cascade steps, summon pulses, due commands, generation tasks,
     * tickrate repair and offering movement.
     */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;

        long currentTime = level.getGameTime();
        Iterator<DelayedCommandTask> iterator = pendingCommands.iterator();
        handleDelayedSpawns(level);
        chrono.time.GrayBlockServerManager.tick(level);

        // Redstone-like cascading ash reveal
        if (!ashTasks.isEmpty()) {
            Iterator<AshReplacementTask> ashIterator = ashTasks.iterator();
            // New steps are collected separately and added after the loop, since adding to
            // ashTasks while iterating over it would throw ConcurrentModificationException.
            List<AshReplacementTask> nextSteps = new ArrayList<>();
            while (ashIterator.hasNext()) {
                AshReplacementTask task = ashIterator.next();
                if (task.level != level || currentTime < task.executeAtTick) continue;

                List<PosState> entryList = task.entries;
                int index = task.currentIndex;
                int batchSize = 12;
                // Up to 12 blocks per tick. Example: 100 entries take 9 steps starting at indices
                // 0, 12, up to 96, and the last step covers 4.
                int nextIndex = Math.min(index + batchSize, entryList.size());

                for (int i = index; i < nextIndex; i++) {
                    PosState entry = entryList.get(i);
                    BlockPos target = entry.pos();
                    BlockState originalState = entry.state();

                    // Delay: 20-50 ticks per block
                    int removeDelay = 20 + level.random.nextInt(31);
                    // Send the packet to nearby clients (PreLoaded + Gray)
                    chrono.network.ChronoNetwork.sendToNearbyPlayers(
                            new chrono.network.packet.GrayscaleBlockPacket(target, originalState, removeDelay),
                            level, target, 96.0
                    );

                    // Register server timer
                    chrono.time.GrayBlockServerManager.scheduleRemove(level, target, removeDelay);

                    // Server side PRECISE particles (only 30% to avoid saturation)
                    if (level.random.nextFloat() < 0.3f) {
                        level.sendParticles(ParticleTypes.ASH,
                                target.getX() + 0.5, target.getY() + 0.5, target.getZ() + 0.5,
                                3, 0.2, 0.2, 0.2, 0.02);
                    }
                }

                // Each task is removed after its step; an unfinished one continues as a new task
                // at the next tick from nextIndex.
                if (nextIndex < entryList.size()) {
                    nextSteps.add(new AshReplacementTask(currentTime + 1, level, entryList, nextIndex));
                }
                ashIterator.remove();
            }
            ashTasks.addAll(nextSteps);
        }

        // Visual Maltruant summon pulse
        if (!activeSummonEffects.isEmpty()) {
            Iterator<MaltruantSummonEffect> summonIterator = activeSummonEffects.iterator();
            while (summonIterator.hasNext()) {
                MaltruantSummonEffect summonEffect = summonIterator.next();
                if (summonEffect.level != level) continue;

                // An effect runs through endTick itself and is removed on the first tick after.
                if (currentTime > summonEffect.endTick) {
                    summonIterator.remove();
                    continue;
                }

                // Shake and sound use separate moduli of the game time, so on ticks divisible by
                // both 5 and 8, every 40 ticks, two calls run, one for each.
                if ((currentTime % MALTRUANT_SUMMON_SHAKE_INTERVAL_TICKS) == 0L) {
                    triggerMaltruantSummonPulse(level, summonEffect.center, summonEffect.shakeStrength, 0.0f);
                }

                if ((currentTime % MALTRUANT_SUMMON_SOUND_INTERVAL_TICKS) == 0L) {
                    triggerMaltruantSummonPulse(level, summonEffect.center, 0.0f, summonEffect.soundVolume);
                }
            }
        }

        while (iterator.hasNext()) {
            DelayedCommandTask task = iterator.next();
            // Commands run as the server at the stored position in this level with permission 4,
            // so selectors and relative coordinates resolve at the summon point.
            if (task.level == level && currentTime >= task.executeAtTick) {
                level.getServer().getCommands().performPrefixedCommand(
                        level.getServer().createCommandSourceStack().withPosition(new Vec3(task.x, task.y, task.z))
                            .withLevel(level).withPermission(4),
                        task.command
                );
                iterator.remove();
            }
        }

        Iterator<ScheduledGenTask> genIterator = scheduledGenTasks.iterator();
        while (genIterator.hasNext()) {
            ScheduledGenTask task = genIterator.next();
            // Each due generation task runs once and is removed even when its generator reports
            // failure.
            if (task.level == level && currentTime >= task.executeAtTick) {
                processGenTask(level, task.type);
                genIterator.remove();
            }
        }

        repairStaleTickrateEntities(level);

        if (!activeOfferings.isEmpty()) {
            List<ConvergingItem> nextBatch = new ArrayList<>();
            Iterator<ConvergingItem> itemIterator = activeOfferings.iterator();
            while (itemIterator.hasNext()) {
                ConvergingItem task = itemIterator.next();
                if (task.level != level) continue;
                ItemEntity item = task.entity;
                if (!item.isAlive()) { itemIterator.remove(); continue; }

                // While waiting, motion is a small sine bob of amplitude 0.02, shifted by entity
                // id so the five items bob out of step, with a 20 percent chance of a spark each
                // tick.
                if (task.waitTicks > 0) {
                    double floating = Math.sin((level.getGameTime() + item.getId()) * 0.2D) * 0.02D;
                    item.setDeltaMovement(0.0D, floating, 0.0D);
                    item.f_19812_ = true;
                    if (level.random.nextFloat() < 0.20f) {
                        spawnMaltruantEnchantBurst(
                                level,
                                item.getX(), item.getY(), item.getZ(),
                                1,
                                0.24, 0.24, 0.24
                        );
                    }
                    nextBatch.add(new ConvergingItem(level, item, task.target, task.waitTicks - 1, task.moveTicks));
                }
                else if (task.moveTicks > 0) {
                    Vec3 currentPos = item.position();
                    // Motion is the remaining distance divided by the remaining ticks, recomputed
                    // every tick. Example: 6 blocks away with 60 ticks left gives 0.1 per tick,
                    // and with 1 tick left the item covers the rest at once.
                    Vec3 motion = task.target.subtract(currentPos).scale(1.0 / task.moveTicks);
                    item.setDeltaMovement(motion);
                    item.f_19812_ = true;
                    spawnMaltruantEnchantBurst(
                            level,
                            item.getX(), item.getY(), item.getZ(),
                            2,
                            0.16, 0.16, 0.16
                    );
                    nextBatch.add(new ConvergingItem(level, item, task.target, 0, task.moveTicks - 1));
                }
                else {
                    // Once both counters reach zero the item is discarded, leaving one electric
                    // spark at the target.
                    item.discard();
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, task.target.x, task.target.y, task.target.z, 1, 0, 0, 0, 0);
                }
                // Every processed entry is removed; the ones still moving came back through
                // nextBatch as new records.
                itemIterator.remove();
            }
            activeOfferings.addAll(nextBatch);
        }
    }

    /**
     * Clears the 3x3x3 cube that generatePartIStructure builds around the stored centre.
     */
    private static void removePartIStructure(ServerLevel level, BlockPos center) {
        for (int x = -1; x <= 1; x++)
            for (int y = -1; y <= 1; y++)
                for (int z = -1; z <= 1; z++)
                    level.setBlock(center.offset(x, y, z), Blocks.AIR.defaultBlockState(), 3);
    }

    /**
     * Runs the generator for one piece, marks the piece complete only on success, and syncs
     * clients either way.
     */
    private static void processGenTask(ServerLevel level, GenTaskType type) {
        KeySavedData data = KeySavedData.get(level);
        boolean generated = switch (type) {
            case PART_I -> generatePartIStructure(level, data);
            case PART_II -> generatePartIIStructure(level, data);
            case KEY -> generateKeyBlock(level, data);
            case GEAR -> generateGearBlock(level, data);
            case HEX -> generateHexBlock(level, data);
            case ALTAR -> {
                yield generateAltarStructure(level, data, "chrono", "maltruant_altar");
            }
        };

        if (generated) {
            markGenerationComplete(data, type, true);
        }

        sync(level);
    }

    // --------------------------------------------------------------------------------
    // --- ORE SCANNER (BLOCK DISPLAYS ENGINE) ---
    // --------------------------------------------------------------------------------

    private static final Set<ResourceLocation> ORE_BLOCKS = new HashSet<>();

    static {
        // Vanilla ore block ids; the scanner compares each block's registry key against this set.
        String[] oreIds = {"minecraft:coal_ore", "minecraft:deepslate_coal_ore", "minecraft:iron_ore",
                "minecraft:deepslate_iron_ore", "minecraft:copper_ore", "minecraft:deepslate_copper_ore",
                "minecraft:gold_ore", "minecraft:deepslate_gold_ore", "minecraft:nether_gold_ore",
                "minecraft:redstone_ore", "minecraft:deepslate_redstone_ore", "minecraft:lapis_ore",
                "minecraft:deepslate_lapis_ore", "minecraft:diamond_ore", "minecraft:deepslate_diamond_ore",
                "minecraft:emerald_ore", "minecraft:deepslate_emerald_ore", "minecraft:nether_quartz_ore",
                "minecraft:ancient_debris"};
        for (String id : oreIds) {
            ORE_BLOCKS.add(ResourceLocation.parse(id));
        }
    }
    /**
     * The scan covers a sphere of radius 10, the one-argument overload waits 20 ticks between
     * scans, and stale highlights are cleared up to 26 blocks (24 + 2) from the player's box.
     */
    private static final int ORE_DETECT_RADIUS = 10;
    private static final int ORE_DETECT_COOLDOWN = 20;
    private static final int ORE_DETECT_MAX_HIGHLIGHT = 15;
    private static final double ORE_DETECT_PROXIMITY = 3.0;
    private static final double ORE_DETECT_VISIBILITY = 24.0;
    private static final String ORE_DETECT_COOLDOWN_KEY = "chrono_machina:ore_detect_cooldown";


    /**
     * Scans with the default 20-tick cooldown.
     */
    public static void handleOreDetection(ServerPlayer player) {
        handleOreDetection(player, ORE_DETECT_COOLDOWN);
    }

    /**
     * Scans a sphere of radius 10 around the player's block for listed ores and removes highlight
     * displays that no longer sit on a found ore. It then adds a glowing block display to each
     * found ore that has none. A cooldown of 0 or less runs on every call, but the time is still
     * stored, so a later call with a cooldown counts from the latest scan.
     */
    public static void handleOreDetection(ServerPlayer player, int cooldownTicks) {
        long currentTick = player.serverLevel().getGameTime();
        long lastTick = player.getPersistentData().getLong(ORE_DETECT_COOLDOWN_KEY);

        // Example: with a cooldown of 20, a last scan at 500 and now 515, 15 is under 20 and
        // nothing happens.
        if (cooldownTicks > 0 && currentTick - lastTick < cooldownTicks) return;
        player.getPersistentData().putLong(ORE_DETECT_COOLDOWN_KEY, currentTick);

        ServerLevel level = player.serverLevel();

        int px = player.getBlockX();
        int py = player.getBlockY();
        int pz = player.getBlockZ();

        Set<BlockPos> currentOrePositions = new HashSet<>();

        int radius = ORE_DETECT_RADIUS;
        int radiusSq = radius * radius;

        for (int x = -radius; x <= radius; x++) {
            int xSq = x * x;

            for (int y = -radius; y <= radius; y++) {
                int xySq = xSq + y * y;

                // Rows whose X and Y alone already exceed the radius are skipped before the Z
                // loop. Example: x 6 and y 8 give 36 + 64 = 100, equal to 100, so only z 0 fits.
                if (xySq > radiusSq) continue;

                for (int z = -radius; z <= radius; z++) {
                    int distSq = xySq + z * z;

                    if (distSq <= radiusSq) {
                        BlockPos pos = new BlockPos(px + x, py + y, pz + z);
                        BlockState state = level.getBlockState(pos);

                        // Air is skipped before the registry lookup.
                        if (state.isAir()) continue;

                        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());

                        if (ORE_BLOCKS.contains(blockId)) {
                            currentOrePositions.add(pos);
                        }
                    }
                }
            }
        }

        AABB searchBox = player.getBoundingBox().inflate(ORE_DETECT_VISIBILITY + 2.0);
        for (Display.BlockDisplay entity : level.getEntitiesOfClass(Display.BlockDisplay.class, searchBox, e -> e.getTags().contains("ore_detector_highlight"))) {
            // Displays sit at block centres, and flooring after a small nudge down maps each one
            // back to its block. Example: a display at (10.5, 64.5, -3.5) maps to (10, 64, -4).
            BlockPos highlightPos = new BlockPos(
                    (int) Math.floor(entity.getX() - 0.01),
                    (int) Math.floor(entity.getY() - 0.05),
                    (int) Math.floor(entity.getZ() - 0.01)
            );

            // Only highlights owned by this player or with no owner are removed, so another
            // player's highlights survive this scan.
            if (!currentOrePositions.contains(highlightPos)) {
                UUID owner = entity.getPersistentData().contains("OreHighlightOwner")
                        ? entity.getPersistentData().getUUID("OreHighlightOwner") : null;
                if (owner == null || owner.equals(player.getUUID())) {
                    entity.discard();
                }
            }
        }

        for (BlockPos pos : currentOrePositions) {

            AABB checkBox = new AABB(
                    pos.getX() + 0.4, pos.getY() + 0.4, pos.getZ() + 0.4,
                    pos.getX() + 0.6, pos.getY() + 0.6, pos.getZ() + 0.6
            );

            // A display within 0.1 of the block centre counts as an existing highlight. A new
            // display's position must therefore stay where this box and the flooring above agree.
            boolean alreadyHighlighted = !level.getEntitiesOfClass(Display.BlockDisplay.class, checkBox, e -> e.getTags().contains("ore_detector_highlight")).isEmpty();


            if (alreadyHighlighted) continue;

            BlockState state = level.getBlockState(pos);
            ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());

            CompoundTag nbt = new CompoundTag();

            nbt.putString("id", "minecraft:block_display");

            // The same position is applied again in the load callback below.
            nbt.putDouble("x", pos.getX() + 0.5);
            nbt.putDouble("y", pos.getY() + 0.5);
            nbt.putDouble("z", pos.getZ() + 0.5);

            nbt.putString("Tags", "[\"ore_detector_highlight\"]");

            CompoundTag blockStateTag = new CompoundTag();
            blockStateTag.putString("Name", blockId.toString());
            nbt.put("block_state", blockStateTag);

            CompoundTag brightness = new CompoundTag();
            brightness.putInt("block", 15);
            brightness.putInt("sky", 15);
            nbt.put("brightness", brightness);

            nbt.putInt("glow_color_override", -1);

            CompoundTag transformation = new CompoundTag();

            // Both rotations are the identity quaternion, written as x, y, z, w = 0, 0, 0, 1.
            ListTag leftRotation = new ListTag();
            leftRotation.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
            leftRotation.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
            leftRotation.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
            leftRotation.add(net.minecraft.nbt.FloatTag.valueOf(1.0f));
            transformation.put("left_rotation", leftRotation);

            ListTag rightRotation = new ListTag();
            rightRotation.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
            rightRotation.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
            rightRotation.add(net.minecraft.nbt.FloatTag.valueOf(0.0f));
            rightRotation.add(net.minecraft.nbt.FloatTag.valueOf(1.0f));
            transformation.put("right_rotation", rightRotation);

            ListTag translation = new ListTag();
            // A translation of -0.505 with a scale of 1.01 centres a cube 1.01 wide on the
            // entity's position, so it covers the ore block with 0.005 to spare on each face.
            translation.add(net.minecraft.nbt.FloatTag.valueOf(-0.505f));
            translation.add(net.minecraft.nbt.FloatTag.valueOf(-0.505f));
            translation.add(net.minecraft.nbt.FloatTag.valueOf(-0.505f));
            transformation.put("translation", translation);
            ListTag scale = new ListTag();
            scale.add(net.minecraft.nbt.FloatTag.valueOf(1.01f));
            scale.add(net.minecraft.nbt.FloatTag.valueOf(1.01f));
            scale.add(net.minecraft.nbt.FloatTag.valueOf(1.01f));
            transformation.put("scale", scale);

            nbt.put("transformation", transformation);

            // Builds the entity from the NBT; the callback only moves it to the block centre and
            // hands it back, and it is added to the level below.
            Entity entity = EntityType.loadEntityRecursive(nbt, level, e -> {

                e.moveTo(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, e.getYRot(), e.getXRot());
                return e;
            });

            if (entity != null) {
                // Tag, glow and owner are set directly on the loaded entity, and the removal
                // checks above and in onPlayerTick rely on them.
                entity.addTag("ore_detector_highlight");
                entity.setGlowingTag(true);
                entity.getPersistentData().putUUID("OreHighlightOwner", player.getUUID());
                level.addFreshEntity(entity);
            }
        }
    }

    /**
     * Turns a cancelled fall into an area slam. It finds ground within 6 blocks below the feet,
     * sends the collapse effect packet to players within its radius, plays a deep hurt sound and
     * throws block particles from the layer above the ground. It then damages and knocks back
     * living entities within 3 blocks horizontally and 1 vertically and shakes cameras within 14
     * blocks. With no ground found it does nothing.
     */
    private static void triggerChronosapienGroundSlam(ServerLevel level, Player player) {
        Vec3 samplePoint = player.position();
        // The 0.15 lift keeps a player sunk slightly into a block from skipping that block.
        // Example: Y 63.95 becomes 64.1, in cell 64, and the cell below is 63.
        BlockPos origin = BlockPos.containing(samplePoint.x, samplePoint.y + 0.15D, samplePoint.z).below();

        BlockPos groundCenter = null;
        for (int depth = 0; depth < 6; depth++) {
            BlockPos candidate = origin.below(depth);
            BlockState state = level.getBlockState(candidate);
            // Air and unbreakable blocks, whose destroy speed is negative, do not count as ground.
            if (!state.isAir() && state.getDestroySpeed(level, candidate) >= 0.0F) {
                groundCenter = candidate;
                break;
            }
        }

        if (groundCenter == null) {
            return;
        }

        // Moving faster than 0.01 blocks per tick horizontally, a squared speed of 1.0E-4, makes
        // the motion the effect direction; otherwise the look direction is used.
        Vec3 direction = player.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4D
                ? player.getDeltaMovement()
                : player.getLookAngle();

        ExoSkullCollapsePacket packet = new ExoSkullCollapsePacket(
                groundCenter,
                direction,
                ExoSkullCollapsePacket.CollapseEffectType.CHRONOSAPIEN_SLAM
        );
        double radiusSqr = ExoSkullCollapsePacket.CollapseEffectType.CHRONOSAPIEN_SLAM.broadcastRadiusSqr();
        for (ServerPlayer viewer : level.players()) {
            if (viewer.distanceToSqr(groundCenter.getX() + 0.5D, groundCenter.getY() + 0.5D, groundCenter.getZ() + 0.5D) <= radiusSqr) {
                ChronoNetwork.sendToPlayer(packet, viewer);
            }
        }

        level.playSound(
                null,
                player.blockPosition(),
                SoundsRegistry.MALTRUANT_HURT.get(),
                SoundSource.PLAYERS,
                1.0f,
                0.7f + level.random.nextFloat() * 0.3f
        );

        BlockPos particleCenter = groundCenter.above();

        List<BlockPos> solidPositions = new ArrayList<>();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos pos = particleCenter.offset(dx, 0, dz);
                BlockState s = level.getBlockState(pos);
                if (!s.isAir()) solidPositions.add(pos);
            }
        }

        // At most 16 bursts, each taking a random solid spot from the 5x5 layer, so the same spot
        // may be picked more than once.
        int particleBursts = Math.min(solidPositions.size(), 16);
        for (int i = 0; i < particleBursts; i++) {
            BlockPos p = solidPositions.get(level.random.nextInt(solidPositions.size()));
            BlockState ps = level.getBlockState(p);
            if (!ps.isAir()) {
                level.sendParticles(
                        new BlockParticleOption(ParticleTypes.BLOCK, ps),
                        p.getX() + 0.5, p.getY() + 0.15, p.getZ() + 0.5,
                        5,
                        0.35, 0.12, 0.35,
                        0.06
                );
            }
        }

        // Damage is f_19789_ minus one, capped at 40. Example: 12.5 gives 11.5. Since onHurt only
        // calls this at 5 or more, the damage is at least 4.
        float slamDamage = Math.min(player.f_19789_ - 1.0f, 40.0f);
        AABB slamBox = player.getBoundingBox().inflate(3.0D, 1.0D, 3.0D);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, slamBox, living -> living.isAlive() && living != player)) {
            target.hurt(level.damageSources().playerAttack(player), slamDamage);

            double kbX = target.getX() - player.getX();
            double kbZ = target.getZ() - player.getZ();
            // Knockback pushes away on X/Z at 0.6 and lifts by 0.55; a target straight above or
            // below the player has zero horizontal distance and gets no knockback.
            double kbDist = Math.sqrt(kbX * kbX + kbZ * kbZ);
            if (kbDist > 0.0D) {
                target.setDeltaMovement(kbX / kbDist * 0.6D, 0.55D, kbZ / kbDist * 0.6D);
                target.f_19864_ = true;
            }
        }

        // Light local shake for nearby players so the slam is noticeable.
        Vec3 shakeCenter = player.position().add(0.0D, player.getBbHeight() * 0.35D, 0.0D);
        // Squared distance of 14 blocks.
        double shakeRadiusSq = 14.0D * 14.0D;
        for (ServerPlayer viewer : level.players()) {
            if (viewer.distanceToSqr(shakeCenter.x, shakeCenter.y, shakeCenter.z) <= shakeRadiusSq) {
                ChronoNetwork.sendToPlayer(new CameraShakePacket(8, 0.8f), viewer);
            }
        }
    }
}
