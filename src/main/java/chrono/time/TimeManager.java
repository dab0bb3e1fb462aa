/*
 * Keeps a rolling history of what happens around players and plays it back in reverse to rewind
 * the world. Every second server tick, onServerTick groups ready players into merged zones per
 * dimension and captures the entities inside them. It combines those with block, pickup, drop,
 * particle and projectile-launch records that event hooks have buffered since the last commit, and
 * pushes the result onto the front of the history as a TickSnapshot. startRewind creates a
 * RewindTask; while that task exists, onServerTick only advances it, consuming one snapshot per
 * tick from newest to oldest, and the recording hooks either do nothing or write into rewind-only
 * trackers. Death-drop, XP and launch trackers link drops and projectiles to the entity that made
 * them, so a rewind can delete or refund them.
 */
package chrono.time;

import chrono.block.BlockRegistry;
import chrono.network.ChronoNetwork;
import chrono.network.packet.GrayScalePacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public class TimeManager {
    /**
     * One shared instance holds all recording and rewind state for the whole server, across every
     * level, so only one rewind task exists at a time.
     */
    private static final TimeManager INSTANCE = new TimeManager();
    /**
     * Caps the number of stored snapshots. A snapshot is only committed on a recording tick that
     * captured something, so 200 snapshots can cover 400 or more server ticks. A rewind replays
     * one snapshot per tick.
     */
    private static final int MAX_HISTORY = 200;
    private static final double RECORD_RADIUS = 32.0;
    /**
     * Squared so that it can be compared with m_82557_ results without taking a root: 32 * 32 =
     * 1024.
     */
    private static final double RECORD_RADIUS_SQ = RECORD_RADIUS * RECORD_RADIUS;
    private static final double MERGE_DISTANCE_SQ = RECORD_RADIUS_SQ;
    /**
     * Players whose f_19797_ is below 80 are left out of every zone, so nothing is recorded around
     * them.
     */
    private static final int PLAYER_RECORD_WARMUP_TICKS = 80;
    /**
     * Only its parity is used; recording happens on the calls where it becomes even.
     */
    private int tickCounter = 0; // For reducing recording frequency


    public static TimeManager get() {
        return INSTANCE;
    }

    /**
     * This is the single mode switch. Every recording hook checks it, and onServerTick does
     * nothing but advance the task while it is true.
     */
    public boolean isRewinding() {
        return activeTask != null;
    }

    // Tracking state
    private final LinkedList<TickSnapshot> history = new LinkedList<>();
    /**
     * Holds the state a position had before its first change in the current recording interval.
     * saveBlockState keeps only the first entry per position.
     */
    private final Map<BlockPos, BlockState> blockBuffer = new ConcurrentHashMap<>();
    /**
     * These buffers collect event records between commits. clearBuffers empties them after every
     * recording tick, whether or not a snapshot was committed.
     */
    private final List<PickUpRecord> pickUpBuffer = new ArrayList<>();
    private final List<DropRecord> dropBuffer = new ArrayList<>();
    private final List<ParticleRecord> particleBuffer = new ArrayList<>();
    /**
     * Non-null for exactly as long as a rewind runs; onServerTick sets it back to null when the
     * task reports completion.
     */
    private RewindTask activeTask = null;
    /**
     * Keyed by the same positions as blockBuffer. An entry exists only where a block entity was
     * present when the position was first saved.
     */
    private final Map<BlockPos, CompoundTag> blockEntityBuffer = new ConcurrentHashMap<>();
    /**
     * Records the dimension of each saved position. handleBlocksOptimized uses it to skip
     * positions that belong to a different level.
     */
    private final Map<BlockPos, ResourceKey<Level>> blockDimensionBuffer = new ConcurrentHashMap<>();
    /**
     * UUIDs of entities that resurrectEntity spawned during the current rewind. clearBuffers
     * leaves this set alone; only startRewind clears it.
     */
    private final Set<UUID> rewindingSpawnedEntities = Collections.newSetFromMap(new ConcurrentHashMap<>());
    // Track UUIDs of items/XP that were created by death drops during recording (for protected cleanup)
    private final Map<UUID, Set<UUID>> deathDropTracker = new ConcurrentHashMap<>(); // entityUuid -> set of drop UUIDs during recording
    /**
     * Filled by recordDeathDrops and recordDeathXp outside a rewind. An entry is removed when
     * cleanupDeathDropsForEntity handles that entity.
     */
    private final Set<UUID> entitiesThatDiedDuringRecording = ConcurrentHashMap.newKeySet(); // Entities that died during recording
    /**
     * Drops reported while a rewind is running. The set is cleared at startRewind and merged with
     * deathDropTracker in consumeDeathDrops.
     */
    private final Map<UUID, Set<UUID>> rewindDeathDropTracker = new ConcurrentHashMap<>();
    /**
     * Items that each player drops while a rewind is running. restorePlayer removes them the next
     * time that player is restored.
     */
    private final Map<UUID, Set<UUID>> rewindPlayerDropsTracker = new ConcurrentHashMap<>();
    /**
     * Entities spawned from snapshot data. The cleanup passes skip anything in this set unless it
     * is a known death drop.
     */
    private final Set<UUID> resurrectedFromSnapshot = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Keyed by projectile UUID, so a second launch record for the same projectile within one
     * interval replaces the first.
     */
    private final Map<UUID, ProjectileLaunchRecord> projectileLaunchBuffer = new ConcurrentHashMap<>();
    /**
     * Launches made while a rewind is running. cleanupRewindPlayerProjectiles removes them per
     * shooter.
     */
    private final Map<UUID, ProjectileLaunchRecord> rewindProjectileLaunches = new ConcurrentHashMap<>();
    /**
     * Per-level zone cache, stamped with the level's game time. getMergedZones reuses it only
     * while that game time is unchanged.
     */
    private final Map<ServerLevel, CachedMergedZones> mergedZoneCache = new ConcurrentHashMap<>();
    /**
     * Death positions that are still waiting for their XP orbs, keyed by the UUID of the dead
     * entity. Each entry is valid for two game ticks.
     */
    private final Map<UUID, PendingExperienceDrop> pendingExperienceDrops = new ConcurrentHashMap<>();
    /**
     * When false, restorePlayer leaves the caster untouched, so the caster keeps their current
     * state while everything around them rewinds.
     */
    private boolean includeCasterInRewind;

    // ----------------------------------------------------------------
    // Frame Loop (Re-usable)
    // ----------------------------------------------------------------
    public void onServerTick(MinecraftServer server) {
        // CRITICAL: Must run even during TimeClock pause - rewind needs to continue!
        if (isRewinding()) {
            // tick returns true only on the call after the last frame has been applied. At that
            // point the caster, if still online, is sent a GrayScalePacket with all four values
            // set to 1.0, and m_20137_ is called with both rewind_time names.
            if (activeTask.tick(server)) {
                if (casterUuid != null) {
                    ServerPlayer caster = server.m_6846_().m_11259_(casterUuid);
                    if (caster != null) {
                        ChronoNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> caster),
                            new GrayScalePacket(1.0f, 1.0f, 1.0f, 1.0f));
                        caster.m_20137_("rewind_time_timer");
                        caster.m_20137_("rewind_time_now");
                    }
                }
                // Leaving rewind mode here lets recording resume on the next server tick.
                activeTask = null;
            }
            // No recording happens while a rewind runs, so the world being rewritten is never
            // captured. tickCounter does not advance either.
            return;
        }

        // Block recording while TimeClock pause is active
        // This only affects RECORDING, not rewinding
        if (TimeClockIntegration.isPausetimeActive(server)) {
            // This check comes after the rewind branch, so a pause stops recording but not a
            // running rewind. Returning here skips clearBuffers, so events buffered during the
            // pause are still pending.
            return;
        }

        // Block recording during tickrate pause
        if (TimeClockIntegration.isGamePausedByTickrate(server)) {
            return;
        }

        // Performance optimization: Only record every 2nd tick (10 Hz instead of 20 Hz)
        tickCounter++;
        // The first call makes the counter 1 and returns, so recording happens on the 2nd, 4th,
        // 6th call and so on. The buffers are not cleared on skipped calls, so events from the
        // skipped tick go into the next snapshot.
        if (tickCounter % 2 != 0) {
            return;
        }

        // Pre-compute all player zones for all dimensions ONCE
        Map<ServerLevel, List<PlayerZone>> dimensionZones = new HashMap<>();

        // Players are grouped by the level that m_284548_ returns, so zones from different
        // dimensions are never merged together.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!isPlayerReadyForRecording(player)) {
                continue;
            }
            ServerLevel level = player.m_284548_();
            Vec3 pos = player.m_20182_();
            dimensionZones.computeIfAbsent(level, k -> new ArrayList<>()).add(new PlayerZone(player.m_20148_(), pos));
        }

        // Pre-merge zones ONCE per dimension
        Map<ServerLevel, List<MergedZone>> mergedZones = new HashMap<>();
        for (Map.Entry<ServerLevel, List<PlayerZone>> entry : dimensionZones.entrySet()) {
            ServerLevel level = entry.getKey();
            // Refreshing the cache here lets recordBlockChange and recordBlockChanges reuse these
            // zones for the rest of this game time instead of rebuilding them.
            List<MergedZone> zones = entry.getValue().isEmpty() ? Collections.emptyList() : mergeZones(entry.getValue());
            mergedZoneCache.put(level, new CachedMergedZones(level.m_46467_(), zones));
            mergedZones.put(level, zones);
        }

        // Collect entity states ONCE for all dimensions
        Map<UUID, EntityState> entityStates = new HashMap<>();
        // Zones in the same level can have overlapping boxes. This set makes the first zone that
        // sees an item or orb the one whose state is kept.
        Set<UUID> recordedDrops = new HashSet<>(); // Track what we've already recorded

        for (Map.Entry<ServerLevel, List<MergedZone>> entry : mergedZones.entrySet()) {
            ServerLevel level = entry.getKey();
            List<MergedZone> zones = entry.getValue();

            for (MergedZone zone : zones) {
                // Players (lightweight check)
                for (UUID playerUuid : zone.playerUuids) {
                    // Each player is looked up again and must still be in this level. Players are
                    // recorded whenever they are in a zone, without any distance or health check.
                    ServerPlayer player = server.m_6846_().m_11259_(playerUuid);
                    if (player != null && player.m_284548_() == level) {
                        EntityState state = tryCreateEntityState(player);
                        if (state != null) {
                            entityStates.put(playerUuid, state);
                        }
                    }
                }

                // Other entities (including items and XP)
                AABB zoneArea = zone.getBoundingBox();
                // The box is the union of 64-block cubes around the centers. Players are left out
                // because they are handled above, and so is any entity whose m_19880_() collection
                // contains one of the three excluded names.
                List<Entity> entitiesInZone = level.m_6249_((Entity) null, zoneArea,
                    e -> !(e instanceof ServerPlayer) &&
                        !e.m_19880_().contains("chrono_altar_offering") &&
                        !e.m_19880_().contains("Maltruant") &&
                        !e.m_19880_().contains("time_beast")); // Exclude blacklisted entities

                for (Entity entity : entitiesInZone) {
                    if (entity == null || entity.m_213877_()) continue;

                    // For items and XP: only record if not already recorded from another zone
                    if (entity instanceof ItemEntity || entity instanceof ExperienceOrb) {
                        // Items and orbs are taken from the whole box, with no per-center distance
                        // check. Any item or orb inside the box corners is therefore recorded too.
                        if (!recordedDrops.contains(entity.m_20148_())) {
                            EntityState state = tryCreateEntityState(entity);
                            if (state != null) {
                                entityStates.put(entity.m_20148_(), state);
                                recordedDrops.add(entity.m_20148_());
                            }
                        }
                    } else {
                        // For other entities: double-check they're still in the zone and alive.
                        // Projectiles are recorded regardless of health.
                        if (isEntityInZone(entity, zone)
                                && (entity instanceof Projectile
                                || (entity instanceof LivingEntity le && le.m_21223_() > 0))) {
                            EntityState state = tryCreateEntityState(entity);
                            if (state != null) {
                                entityStates.putIfAbsent(entity.m_20148_(), state);
                            }
                        }
                    }
                }
            }
        }

        // Only commit the snapshot if anything was recorded this tick.
        if (!entityStates.isEmpty() || !blockBuffer.isEmpty() || !particleBuffer.isEmpty() || !projectileLaunchBuffer.isEmpty()) {
            // The newest snapshot goes to the front, and rewind takes from the front. The buffers
            // are copied because clearBuffers empties them; entityStates is local, so it is handed
            // over as is. The dayTime value comes from the server's m_129783_() level and is
            // written back with m_8615_ during rewind.
            history.addFirst(new TickSnapshot(
                    server.m_129783_().m_46468_(),
                    new HashMap<>(blockBuffer),
                    new HashMap<>(blockEntityBuffer),
                    new HashMap<>(blockDimensionBuffer),
                    new ArrayList<>(pickUpBuffer),
                    new ArrayList<>(dropBuffer),
                    new ArrayList<>(particleBuffer),
                    entityStates,
                    new ArrayList<>(projectileLaunchBuffer.values())
            ));
        }

        clearBuffers();
        // At most one snapshot is added per call, so removing one from the oldest end keeps the
        // history at 200 or fewer.
        if (history.size() > MAX_HISTORY) {
            history.removeLast();
        }
    }

    // ----------------------------------------------------------------
    // Recording Events
    // ----------------------------------------------------------------

    private static final class PlayerZone {
        public final UUID playerUuid;
        public final Vec3 center;

        PlayerZone(UUID playerUuid, Vec3 center) {
            this.playerUuid = playerUuid;
            this.center = center;
        }
    }

    /**
     * The gameTime stamp is what decides whether getMergedZones may reuse the zone list.
     */
    private static final class CachedMergedZones {
        public final long gameTime;
        public final List<MergedZone> zones;

        CachedMergedZones(long gameTime, List<MergedZone> zones) {
            this.gameTime = gameTime;
            this.zones = zones;
        }
    }

    private static final class PendingExperienceDrop {
        public final ServerLevel level;
        public final Vec3 pos;
        /**
         * The entry is still valid on the game tick equal to expiresAtTick and is dropped on the
         * tick after.
         */
        public final long expiresAtTick;

        PendingExperienceDrop(ServerLevel level, Vec3 pos, long expiresAtTick) {
            this.level = level;
            this.pos = pos;
            this.expiresAtTick = expiresAtTick;
        }
    }

    /**
     * Both lists grow together, so index i of centers belongs to the player at index i of
     * playerUuids. mergeZones always adds a first player, so centers is never empty.
     */
    private static class MergedZone {
        final List<UUID> playerUuids = new ArrayList<>();
        final List<Vec3> centers = new ArrayList<>();

        void addPlayer(PlayerZone zone) {
            playerUuids.add(zone.playerUuid);
            centers.add(zone.center);
        }

        /**
         * Builds the union of cubes with sides of 2 * RECORD_RADIUS. For centers at (0,64,0) and
         * (40,64,0), x runs from -32 to 72, y from 32 to 96 and z from -32 to 32.
         */
        AABB getBoundingBox() {
            double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;

            for (Vec3 center : centers) {
                minX = Math.min(minX, center.f_82479_ - RECORD_RADIUS);
                minY = Math.min(minY, center.f_82480_ - RECORD_RADIUS);
                minZ = Math.min(minZ, center.f_82481_ - RECORD_RADIUS);
                maxX = Math.max(maxX, center.f_82479_ + RECORD_RADIUS);
                maxY = Math.max(maxY, center.f_82480_ + RECORD_RADIUS);
                maxZ = Math.max(maxZ, center.f_82481_ + RECORD_RADIUS);
            }

            return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        }

        /**
         * Returns true when pos is within RECORD_RADIUS of any member center; a point exactly on
         * the boundary counts as near.
         */
        boolean isNear(Vec3 pos) {
            for (Vec3 center : centers) {
                if (center.m_82557_(pos) <= RECORD_RADIUS_SQ) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Groups players by chains of proximity: a player joins a group if they are within 32 blocks
     * of any member. With A at x=0, B at x=30 and C at x=60, C is 60 blocks from A but 30 from B,
     * so all three form one zone.
     */
    private List<MergedZone> mergeZones(List<PlayerZone> zones) {
        List<MergedZone> merged = new ArrayList<>();
        Set<UUID> assigned = new HashSet<>();

        for (PlayerZone zone : zones) {
            if (assigned.contains(zone.playerUuid)) continue;

            MergedZone mergedZone = new MergedZone();
            mergedZone.addPlayer(zone);
            assigned.add(zone.playerUuid);

            // Keep expanding the group until no new nearby centers are found.
            boolean foundMore;
            // The pass repeats because a player added late in a pass can bring in another player
            // who was checked earlier in the list and rejected at that time.
            do {
                foundMore = false;
                for (PlayerZone other : zones) {
                    if (assigned.contains(other.playerUuid)) continue;

                    if (mergedZone.isNear(other.center)) {
                        mergedZone.addPlayer(other);
                        assigned.add(other.playerUuid);
                        foundMore = true;
                    }
                }
            } while (foundMore);

            merged.add(mergedZone);
        }

        return merged;
    }

    /**
     * Uses the same inclusive per-center sphere test as MergedZone.isNear.
     */
    private boolean isEntityInZone(Entity entity, MergedZone zone) {
        Vec3 entityPos = entity.m_20182_();
        for (Vec3 center : zone.centers) {
            if (entityPos.m_82557_(center) <= RECORD_RADIUS_SQ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the per-interval buffers are emptied here; trackers, the zone cache and the history are
     * not touched.
     */
    private void clearBuffers() {
        blockBuffer.clear();
        blockEntityBuffer.clear();
        blockDimensionBuffer.clear();
        // Don't clear rewindingSpawnedEntities - they need to persist until rewind completes
        pickUpBuffer.clear();
        dropBuffer.clear();
        particleBuffer.clear();
        projectileLaunchBuffer.clear();
    }

    /**
     * Also returns false for null, so callers can pass lookups that failed.
     */
    private boolean isPlayerReadyForRecording(ServerPlayer player) {
        return player != null && player.f_19797_ >= PLAYER_RECORD_WARMUP_TICKS;
    }

    /**
     * Returns at once during a rewind, so the block writes the rewind makes are never recorded.
     * The zone list comes from the cache when the game time matches.
     */
    public void recordBlockChange(ServerLevel level, BlockPos pos, BlockState oldState) {
        if (isRewinding()) return;

        // Quick check: is this block anywhere near active zones?
        List<MergedZone> mergedZones = getMergedZones(level);
        if (mergedZones.isEmpty()) {
            // No players in this dimension, skip recording
            return;
        }

        // Fast check if the block is near ANY zone
        if (isNearAnyPlayer(mergedZones, pos)) {
            recordBlockChangeInternal(level, pos, oldState);
        }
    }
    /**
     * The state used as the old state is read from the level at call time, so the call must come
     * before the positions change. States where m_60795_() is true are not recorded.
     */
    public void recordBlockChanges(ServerLevel level, Collection<BlockPos> positions) {
        if (isRewinding() || positions.isEmpty()) {
            return;
        }

        List<MergedZone> mergedZones = getMergedZones(level);
        if (mergedZones.isEmpty()) {
            return;
        }

        for (BlockPos pos : positions) {
            BlockState oldState = level.m_8055_(pos);
            if (!oldState.m_60795_() && isNearAnyPlayer(mergedZones, pos)) {
                recordBlockChangeInternal(level, pos, oldState);
            }
        }
    }

    /**
     * The six neighbours are saved with their current states as well. Because saveBlockState keeps
     * only the first entry, a neighbour already saved earlier in the interval keeps its earlier
     * state.
     */
    private void recordBlockChangeInternal(ServerLevel level, BlockPos pos, BlockState oldState) {
        saveBlockState(level, pos, oldState);
        // Also save neighbors with current states
        for (Direction dir : Direction.values()) {
            BlockPos neighborPos = pos.m_121945_(dir);
            BlockState neighborState = level.m_8055_(neighborPos);
            if (!neighborState.m_60795_()) {
                saveBlockState(level, neighborPos, neighborState);
            }
        }
    }

    /**
     * The distance is measured from the block center. For example, position (10, 64, -3) becomes
     * (10.5, 64.5, -2.5).
     */
    private boolean isNearAnyPlayer(List<MergedZone> mergedZones, BlockPos pos) {
        // Convert BlockPos to Vec3 for distance calculation
        double px = pos.m_123341_() + 0.5;
        double py = pos.m_123342_() + 0.5;
        double pz = pos.m_123343_() + 0.5;
        Vec3 blockPos = new Vec3(px, py, pz);

        for (MergedZone zone : mergedZones) {
            if (zone.isNear(blockPos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * On a cache miss, the zones are rebuilt from this level's own ready players and cached under
     * this level's game time. A level with no ready players yields an empty list, and callers then
     * skip recording.
     */
    private List<MergedZone> getMergedZones(ServerLevel level) {
        long gameTime = level.m_46467_();
        CachedMergedZones cachedZones = mergedZoneCache.get(level);
        if (cachedZones != null && cachedZones.gameTime == gameTime) {
            return cachedZones.zones;
        }

        List<PlayerZone> zones = new ArrayList<>();
        for (ServerPlayer player : level.m_6907_()) {
            if (isPlayerReadyForRecording(player)) {
                zones.add(new PlayerZone(player.m_20148_(), player.m_20182_()));
            }
        }
        List<MergedZone> mergedZones = zones.isEmpty() ? Collections.emptyList() : mergeZones(zones);
        mergedZoneCache.put(level, new CachedMergedZones(gameTime, mergedZones));
        return mergedZones;
    }

    /**
     * Only the first save of a position in an interval is kept, so the snapshot holds the state
     * from before the first change. Positions in different dimensions share one key, so the first
     * dimension recorded at a position wins.
     */
    private void saveBlockState(ServerLevel level, BlockPos pos, BlockState state) {
        BlockPos immutablePos = pos.m_7949_();
        if (!blockBuffer.containsKey(immutablePos)) {
            blockBuffer.put(immutablePos, state);
            blockDimensionBuffer.put(immutablePos, level.m_46472_());
            BlockEntity be = level.m_7702_(immutablePos);
            if (be != null) {
                blockEntityBuffer.put(immutablePos, be.m_187480_());
            }
        }
    }

    public void recordPickUp(ServerPlayer player, ItemStack stack) {
        // Ignored during a rewind. handleInventorySyncOptimized later uses these records to take
        // the picked-up stack back from the player.
        if (!isRewinding()) pickUpBuffer.add(new PickUpRecord(player.m_20148_(), stack.m_41777_()));
    }

    public void recordDrop(ServerPlayer player, UUID itemUuid, ItemStack stack) {
        // During a rewind, drops are not replayed. They are remembered per player, so that
        // restorePlayer can remove the dropped items.
        if (isRewinding()) {
            Set<UUID> droppedItems = rewindPlayerDropsTracker.computeIfAbsent(player.m_20148_(), k -> ConcurrentHashMap.newKeySet());
            droppedItems.add(itemUuid);
            return;
        }

        dropBuffer.add(new DropRecord(player.m_20148_(), itemUuid, stack.m_41777_()));
    }

    public void recordParticle(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Don't record particles during rewind - they're created by the rewind process itself
        if (!isRewinding()) {
            // The rewind replays these records with handleParticlesOptimized; the return during
            // rewind keeps those replayed particles out of the buffer.
            particleBuffer.add(new ParticleRecord(type, x, y, z, count, dx, dy, dz, speed));
        }
    }
    public void recordProjectileLaunch(UUID shooterUUID, UUID projectileUUID, ItemStack itemStack, String entityType) {
        // Launches made while rewinding go to a separate map, so they never reach a snapshot and
        // can be removed per shooter by restorePlayer.
        if (isRewinding()) {
            rewindProjectileLaunches.put(projectileUUID, new ProjectileLaunchRecord(shooterUUID, projectileUUID, itemStack.m_41777_(), entityType));
            return;
        }


        projectileLaunchBuffer.put(projectileUUID, new ProjectileLaunchRecord(shooterUUID, projectileUUID, itemStack.m_41777_(), entityType));
    }
    public void removeProjectileTracking(UUID projectileUUID) {
        // This clears the entry from both pending maps. Snapshots that are already committed keep
        // their copy of the launch record.
        projectileLaunchBuffer.remove(projectileUUID);
        rewindProjectileLaunches.remove(projectileUUID);
    }



    /**
     * Record death drops for an entity so they can be properly tracked
     */
    public void recordDeathDrops(UUID entityUuid, Collection<ItemEntity> drops) {
        // A null or empty collection is ignored, so the entity is not marked as having died.
        if (drops == null || drops.isEmpty()) {
            return;
        }

        // The tracker is chosen by mode. Repeated calls for the same entity add to the same set
        // instead of replacing it.
        Set<UUID> dropUuids = isRewinding()
            ? rewindDeathDropTracker.computeIfAbsent(entityUuid, k -> ConcurrentHashMap.newKeySet())
            : deathDropTracker.computeIfAbsent(entityUuid, k -> ConcurrentHashMap.newKeySet());
        for (ItemEntity item : drops) {
            dropUuids.add(item.m_20148_());
        }

        // Only mark as "died during recording" if we're in recording mode, not rewinding
        if (!isRewinding()) {
            entitiesThatDiedDuringRecording.add(entityUuid);
        }
    }

    /**
     * Hook for XP orb spawn to link with preceding entity death record when possible.
     */
    public void recordDeathXp(UUID entityUuid, UUID xpOrbUuid) {
        if (isRewinding()) {
            return;
        }

        // Shares the death-drop set with item drops, so consumeDeathDrops returns orbs and items
        // together.
        Set<UUID> dropUuids = deathDropTracker.computeIfAbsent(entityUuid, k -> ConcurrentHashMap.newKeySet());
        dropUuids.add(xpOrbUuid);
        entitiesThatDiedDuringRecording.add(entityUuid);
    }

    public void queueDeathExperienceTracking(ServerLevel level, UUID entityUuid, Vec3 pos) {
        if (isRewinding()) {
            return;
        }

        // Each dead entity keeps one pending entry, replaced on a repeat call. For a death at game
        // time 1000, orbs that appear up to game time 1002 can still be matched.
        pendingExperienceDrops.put(entityUuid, new PendingExperienceDrop(level, pos, level.m_46467_() + 2L));
    }

    public void tryRecordDeathXpOrb(ServerLevel level, ExperienceOrb orb) {
        if (isRewinding()) {
            return;
        }

        // Picks the pending death in the same level that is closest to the orb, within 4 blocks
        // (16 squared). Because the comparison is <=, a tie goes to the entry iterated later.
        // Expired entries are pruned only while orbs are being matched.
        long currentTime = level.m_46467_();
        UUID matchedEntityUuid = null;
        double bestDistanceSq = 16.0D;
        Iterator<Map.Entry<UUID, PendingExperienceDrop>> iterator = pendingExperienceDrops.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingExperienceDrop> entry = iterator.next();
            PendingExperienceDrop pendingDrop = entry.getValue();
            if (pendingDrop.expiresAtTick < currentTime) {
                iterator.remove();
                continue;
            }

            if (pendingDrop.level != level) {
                continue;
            }

            double distanceSq = pendingDrop.pos.m_82557_(orb.m_20182_());
            if (distanceSq <= bestDistanceSq) {
                bestDistanceSq = distanceSq;
                matchedEntityUuid = entry.getKey();
            }
        }

        // A matched entry stays pending, so several orbs from one death can all link to it until
        // it expires.
        if (matchedEntityUuid != null) {
            recordDeathXp(matchedEntityUuid, orb.m_20148_());
        }
    }

    /**
     * Consume (and clear) the recorded death drops for an entity.
     */
    public Set<UUID> consumeDeathDrops(UUID entityUuid) {
        // Removes the entity's sets from both trackers and returns their union. When nothing was
        // recorded the result is an empty set, never null.
        Set<UUID> result = new HashSet<>();
        Set<UUID> recordingDrops = deathDropTracker.remove(entityUuid);
        if (recordingDrops != null) {
            result.addAll(recordingDrops);
        }

        Set<UUID> rewindDrops = rewindDeathDropTracker.remove(entityUuid);
        if (rewindDrops != null) {
            result.addAll(rewindDrops);
        }

        return result;
    }

    /**
     * Check if an entity died during recording
     */
    public boolean didEntityDieDuringRecording(UUID entityUuid) {
        return entitiesThatDiedDuringRecording.contains(entityUuid);
    }

    // ----------------------------------------------------------------
    // Rewind Engine (Async / Efficient)
    // ----------------------------------------------------------------

    public void startRewind(ServerLevel level, Vec3 center, int ticks, ServerPlayer caster) {
        // Passes false for includeCasterInRewind, so the caster keeps their present state.
        startRewind(level, center, ticks, caster, false);
    }

    public void startRewind(ServerLevel level, Vec3 center, int ticks, ServerPlayer caster, boolean includeCasterInRewind) {
        // Clear previous state
        rewindingSpawnedEntities.clear();
        rewindDeathDropTracker.clear();
        rewindPlayerDropsTracker.clear();
        resurrectedFromSnapshot.clear();
        rewindProjectileLaunches.clear();
        pendingExperienceDrops.clear();
        casterUuid = caster != null ? caster.m_20148_() : null;
        this.includeCasterInRewind = includeCasterInRewind;

        // Cap ticks to available history
        int effectiveTicks = Math.min(ticks, history.size());

        activeTask = new RewindTask(level, center, effectiveTicks);
    }
    /**
     * Null when there is no caster. Then no completion packet is sent, and restorePlayer restores
     * every player.
     */
    private UUID casterUuid;


    /**
     * Returns the live set, not a copy; additions by callers are seen by the cleanup passes in
     * RewindTask.
     */
    public Set<UUID> getRewindingSpawnedEntities() {
        return rewindingSpawnedEntities;
    }

    private EntityState tryCreateEntityState(Entity entity) {
        // Returns null for entities where m_213877_() is true, and also when building the state
        // throws a RuntimeException. Callers drop the entity from the snapshot in both cases.
        if (entity == null || entity.m_213877_()) {
            return null;
        }

        try {
            return new EntityState(entity);
        } catch (RuntimeException ignored) {
            return null;
        }
    }


    /**
     * Holds one recorded interval. Once built, the rewind only reads it, and it is discarded when
     * the rewind takes it from the history.
     */
    private static final class TickSnapshot {
        public final long dayTime;
        public final Map<BlockPos, BlockState> blocks;
        public final Map<BlockPos, CompoundTag> blockEntities;
        public final Map<BlockPos, ResourceKey<Level>> blockDimensions;
        public final List<PickUpRecord> pickups;
        public final List<DropRecord> drops;
        public final List<ParticleRecord> particles;
        public final Map<UUID, EntityState> entities;
        public final List<ProjectileLaunchRecord> projectiles;

        TickSnapshot(long dayTime,
                     Map<BlockPos, BlockState> blocks,
                     Map<BlockPos, CompoundTag> blockEntities,
                     Map<BlockPos, ResourceKey<Level>> blockDimensions,
                     List<PickUpRecord> pickups,
                     List<DropRecord> drops,
                     List<ParticleRecord> particles,
                     Map<UUID, EntityState> entities,
                     List<ProjectileLaunchRecord> projectiles) {
            this.dayTime = dayTime;
            this.blocks = blocks;
            this.blockEntities = blockEntities;
            this.blockDimensions = blockDimensions;
            this.pickups = pickups;
            this.drops = drops;
            this.particles = particles;
            this.entities = entities;
            this.projectiles = projectiles;
        }

    }

    private static final class PickUpRecord {
        public final UUID playerUUID;
        public final ItemStack stack;

        PickUpRecord(UUID playerUUID, ItemStack stack) {
            this.playerUUID = playerUUID;
            this.stack = stack;
        }

    }

    private static final class DropRecord {
        public final UUID playerUUID;
        public final UUID itemUuid;
        public final ItemStack stack;

        DropRecord(UUID playerUUID, UUID itemUuid, ItemStack stack) {
            this.playerUUID = playerUUID;
            this.itemUuid = itemUuid;
            this.stack = stack;
        }

    }

    private static final class ParticleRecord {
        public final ParticleOptions type;
        public final double x, y, z;
        public final int count;
        public final double dx, dy, dz, speed;

        ParticleRecord(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.z = z;
            this.count = count;
            this.dx = dx;
            this.dy = dy;
            this.dz = dz;
            this.speed = speed;
        }
    }
    public static final class ProjectileLaunchRecord {
        public final UUID shooterUUID;
        public final UUID projectileUUID;
        public final ItemStack itemStack;
        public final String entityType;

        public ProjectileLaunchRecord(UUID shooterUUID, UUID projectileUUID, ItemStack itemStack, String entityType) {
            this.shooterUUID = shooterUUID;
            this.projectileUUID = projectileUUID;
            this.itemStack = itemStack;
            this.entityType = entityType;
        }

    }


    // ================================================================
    // Entity state
    // ================================================================

    private static class EntityState {
        final Vec3 pos;
        final Vec3 deltaMovement;
        final float yRot, xRot;
        final float health;
        final CompoundTag fullNbt;
        final String entityTypeId;
        final ListTag effectsNbt;
        final ResourceKey<Level> dimension;

        //Rewind
        final boolean isItemOrXp;
        final boolean isProjectile;
        final UUID ownerUUID;  // For projectiles

        EntityState(Entity e) {
            this.pos = e.m_20182_();
            this.deltaMovement = e.m_20184_();
            this.yRot = e.m_146908_();
            this.xRot = e.m_146909_();
            // The id string of the entity type. Rewind classifies items, orbs and projectiles by
            // matching substrings of it and by the flags below.
            this.entityTypeId = EntityType.m_20613_(e.m_6095_()).toString();
            this.dimension = e.m_9236_().m_46472_();
            this.isItemOrXp = e instanceof ItemEntity || e instanceof ExperienceOrb;
            this.isProjectile = e instanceof Projectile;

            // Save full NBT. Rewind needs restored mobs to keep AI, equipment, attributes, TNT fuse, etc.
            CompoundTag tempNbt = e.m_20240_(new CompoundTag());
            tempNbt.m_128359_("id", this.entityTypeId);

            // Swell is set to zero and ignited to false, so a restored creeper does not come back
            // part-way through its fuse.
            if (e instanceof Creeper) {
                tempNbt.m_128376_("Swell", (short) 0);
                tempNbt.m_128379_("ignited", false);
            }

            if (e instanceof LivingEntity le) {
                // Health is floored at 1.0; for example, a recorded 0.4 becomes 1.0. The same
                // value is written into the tag, so loading the tag cannot set a lower health.
                this.health = Math.max(le.m_21223_(), 1.0f); // Ensure health is positive
                tempNbt.m_128350_("Health", this.health); // Overwrite health with guaranteed positive value
                tempNbt.m_128376_("DeathTime", (short) 0);
                // Effects are kept as a separate list so they can be re-applied after m_21219_
                // during rewind.
                ListTag effects = new ListTag();
                for (MobEffectInstance effect : ((LivingEntity) e).m_21220_()) {
                    effects.add(effect.m_19555_(new CompoundTag()));
                }
                this.effectsNbt = effects;
            } else {
                this.health = 1.0f;
                this.effectsNbt = new ListTag();
            }

            if (e instanceof ItemEntity) {
                ItemEntity item = (ItemEntity) e;
                // The saved tag gets Age 0 and PickupDelay 10 for items, whatever the values were
                // when recorded.
                tempNbt.m_128376_("Age", (short) 0);
                tempNbt.m_128376_("PickupDelay", (short) 10);
            }

            if (e instanceof ExperienceOrb) {
                tempNbt.m_128376_("Age", (short) 0);
            }

            if (e instanceof Projectile projectile) {
                Entity owner = projectile.m_19749_();
                // Stays null when the projectile has no resolvable owner at recording time.
                this.ownerUUID = owner != null ? owner.m_20148_() : null;
            } else {
                this.ownerUUID = null;
            }

            this.fullNbt = tempNbt;
        }
    }

    // ================================================================
    // Rewind Task - Processes 1 frame per tick
    // ================================================================

    private class RewindTask {
        private final ServerLevel level;
        private int remainingTicks;
        /**
         * Counts calls to tick; it is separate from the outer tickCounter, which drives recording.
         */
        private int tickCounter = 0;


        // Use UUIDs for tracking item/XP entities across frames (survive reloads)
        // Track items seen in ALL processed frames - if missing from current frame, delete immediately
        private final Set<UUID> itemsSeenInProcessedFrames = new HashSet<>();
        private final Set<UUID> xpSeenInProcessedFrames = new HashSet<>();
        private final Set<UUID> projectilesSeenInProcessedFrames = new HashSet<>();

        // Pre-collected lists of all item/XP UUIDs from ALL history frames (for efficient cleanup)
        // This allows us to find and delete items even if they weren't in the last frame
        private final Set<UUID> allHistoricalItemUuids = new HashSet<>();
        private final Set<UUID> allHistoricalXpUuids = new HashSet<>();
        private final Set<UUID> allHistoricalProjectileUuids = new HashSet<>();
        /**
         * Launch records of projectiles that were alive when their frame was applied.
         * cleanupProjectiles uses them to refund ammo when a later-applied, older frame no longer
         * contains the projectile.
         */
        private final Map<UUID, ProjectileLaunchRecord> processedLaunchRecords = new HashMap<>();

        public RewindTask(ServerLevel level, Vec3 center, int totalTicks) {
            this.level = level;
            // Capped again, because startRewind passes its count through unchanged and the history
            // may be smaller.
            this.remainingTicks = Math.min(totalTicks, TimeManager.this.history.size());

            // Pre-collect all item/XP UUIDs from ALL history frames for efficient cleanup
            for (TickSnapshot snapshot : TimeManager.this.history) {
                for (Map.Entry<UUID, EntityState> entry : snapshot.entities.entrySet()) {
                    EntityState state = entry.getValue();
                    if (state.isItemOrXp) {
                        // Items and orbs are told apart by substrings of the type id. The item
                        // check runs first, so an id containing both would count as an item.
                        if (state.entityTypeId.contains("item")) {
                            allHistoricalItemUuids.add(entry.getKey());
                        } else if (state.entityTypeId.contains("experience_orb")) {
                            allHistoricalXpUuids.add(entry.getKey());
                        }
                    } else if (state.isProjectile) {
                        allHistoricalProjectileUuids.add(entry.getKey());
                    }
                }
            }
        }

        public boolean tick(MinecraftServer server) {
            this.tickCounter++;

            // Completion is reported on the call after the last frame. With three frames, calls
            // one to three apply them and the fourth returns true.
            if (this.remainingTicks <= 0 || history.isEmpty()) return true;

            // Process 1 frame per tick
            TickSnapshot frame = history.pollFirst();
            if (frame == null) return false;

            level.m_8615_(frame.dayTime);

            // Collect UUIDs of items/XP that exist in THIS frame
            // We track by UUID because entity references may change across frames (reloads)
            Set<UUID> currentFrameItemUuids = new HashSet<>();
            Set<UUID> currentFrameXpUuids = new HashSet<>();
            Set<UUID> currentFrameProjectileUuids = new HashSet<>();
            // A copy is taken so the set-building loop works on a separate map from the snapshot's
            // own.
            Map<UUID, EntityState> entitiesCopy = new HashMap<>(frame.entities);

// Build current frame's UUID sets
            for (Map.Entry<UUID, EntityState> entry : entitiesCopy.entrySet()) {
                EntityState state = entry.getValue();
                if (state.isItemOrXp) {
                    if (state.entityTypeId.contains("item")) {
                        currentFrameItemUuids.add(entry.getKey());
                    } else if (state.entityTypeId.contains("experience_orb")) {
                        currentFrameXpUuids.add(entry.getKey());
                    }
                } else if (state.isProjectile) {
                    currentFrameProjectileUuids.add(entry.getKey());
                }
            }

// === CLEANUP ITEMS AND XP THAT SHOULDN'T EXIST ===
// Strategy: If an item/XP was seen in a previous frame but is not in current frame -> DELETE IT IMMEDIATELY

// Check for items to delete
            cleanupItemsAndXp(currentFrameItemUuids, currentFrameXpUuids);

// Check for projectiles to delete (shouldn't exist before their launch)
            cleanupProjectiles(currentFrameProjectileUuids, frame.projectiles, server);

// Update "seen" tracking - track all items/XP that exist in ANY processed frame
            itemsSeenInProcessedFrames.addAll(currentFrameItemUuids);
            xpSeenInProcessedFrames.addAll(currentFrameXpUuids);
            projectilesSeenInProcessedFrames.addAll(currentFrameProjectileUuids);

            // Entities come first, so restorePlayer and resurrection happen before the inventory
            // sync. Blocks come last, and clearItemsAtBlockPos spares anything resurrected from a
            // snapshot.
            handleEntitiesOptimized(frame, server);
            handleInventorySyncOptimized(frame, server);
            handleParticlesOptimized(frame);
            handleBlocksOptimized(frame);


            remainingTicks--;
            return false;
        }


        /**
         * The rule: an item or orb is removed once it has shown up in an earlier applied frame and
         * is missing from this one. Going backwards, being missing means it did not exist yet at
         * this earlier moment. Entities resurrected from a snapshot are removed here as well.
         */
        private void cleanupItemsAndXp(Set<UUID> currentFrameItemUuids, Set<UUID> currentFrameXpUuids) {
            // Method 1: Find items using pre-collected historical UUIDs (most efficient for reloaded items)
            // If an item UUID was seen in a previous frame but is NOT in current frame -> DELETE
            for (UUID uuid : allHistoricalItemUuids) {
                // Skip if this item exists in current frame
                if (currentFrameItemUuids.contains(uuid)) continue;

                // Skip if we haven't processed any frames with this item yet
                if (!itemsSeenInProcessedFrames.contains(uuid)) continue;

                // Item was seen before but not in current frame - it shouldn't exist anymore!
                Entity entity = level.m_8791_(uuid);
                if (entity instanceof ItemEntity && entity.m_6084_()) {
                    entity.m_146870_(); // Immediate removal
                }
            }

            // Method 2: Find items that were spawned during rewind but aren't in current frame
            for (UUID uuid : rewindingSpawnedEntities) {
                // Skip if in current frame
                if (currentFrameItemUuids.contains(uuid)) continue;

                // Check if this UUID is a item from history
                if (allHistoricalItemUuids.contains(uuid)) continue; // Already handled above

                // This is a rewind-spawned item not in current frame -> DELETE
                Entity entity = level.m_8791_(uuid);
                if (entity instanceof ItemEntity && entity.m_6084_() && !resurrectedFromSnapshot.contains(uuid)) {
                    entity.m_146870_();
                }
            }

            // Method 3: Similar cleanup for XP orbs
            for (UUID uuid : allHistoricalXpUuids) {
                if (currentFrameXpUuids.contains(uuid)) continue;
                if (!xpSeenInProcessedFrames.contains(uuid)) continue;

                Entity entity = level.m_8791_(uuid);
                if (entity instanceof ExperienceOrb && entity.m_6084_()) {
                    entity.m_146870_();
                }
            }

            for (UUID uuid : rewindingSpawnedEntities) {
                if (currentFrameXpUuids.contains(uuid)) continue;
                if (allHistoricalXpUuids.contains(uuid)) continue;

                Entity entity = level.m_8791_(uuid);
                if (entity instanceof ExperienceOrb && entity.m_6084_() && !resurrectedFromSnapshot.contains(uuid)) {
                    entity.m_146870_();
                }
            }
        }
        /**
         * Projectiles follow the same seen-then-missing rule as items, but removing one also tries
         * to refund its ammo. A record without a matching live projectile can be refunded too.
         */
        private void cleanupProjectiles(Set<UUID> currentFrameProjectileUuids,
                                        List<ProjectileLaunchRecord> frameProjectiles,
                                        MinecraftServer server) {
            Map<UUID, ProjectileLaunchRecord> frameProjectileMap = new HashMap<>();
            for (ProjectileLaunchRecord rec : frameProjectiles) {
                frameProjectileMap.put(rec.projectileUUID, rec);
            }

            // Delete projectiles that were seen before but not in current frame (and refund them)
            for (UUID uuid : allHistoricalProjectileUuids) {
                if (currentFrameProjectileUuids.contains(uuid)) continue;
                if (!projectilesSeenInProcessedFrames.contains(uuid)) continue;

                Entity entity = level.m_8791_(uuid);
                if (entity instanceof Projectile && entity.m_6084_()) {
                    // Refund ammo before deleting
                    ProjectileLaunchRecord launchRec = frameProjectileMap.getOrDefault(uuid, processedLaunchRecords.get(uuid));
                    if (launchRec != null) {
                        ServerPlayer shooter = server.m_6846_().m_11259_(launchRec.shooterUUID);
                        if (shooter != null) {
                            ItemStack itemToReturn = launchRec.itemStack;
                            // The stack is not returned when it is Items.f_42398_, m_41788_() is
                            // true and its name starts with "Projectile:". Tridents are never
                            // refunded on this path.
                            boolean isPlaceholder = itemToReturn.m_41720_() == Items.f_42398_
                                    && itemToReturn.m_41788_()
                                    && itemToReturn.m_41786_().getString().startsWith("Projectile:");

                            if (!isPlaceholder && !(entity instanceof ThrownTrident)) {
                                shooter.m_150109_().m_36054_(itemToReturn.m_41777_());
                                shooter.f_36096_.m_38946_();
                            }
                        }
                    }
                    entity.m_146870_();
                }
            }

            // Remove rewind-spawned projectiles not in current frame
            for (UUID uuid : rewindingSpawnedEntities) {
                if (currentFrameProjectileUuids.contains(uuid)) continue;
                if (allHistoricalProjectileUuids.contains(uuid)) continue;

                Entity entity = level.m_8791_(uuid);
                if (entity instanceof Projectile && entity.m_6084_() && !resurrectedFromSnapshot.contains(uuid)) {
                    entity.m_146870_();
                }
            }

            // Refund projectiles launched in this frame that no longer exist and were never seen in a processed frame
            for (ProjectileLaunchRecord rec : frameProjectiles) {
                UUID projUuid = rec.projectileUUID;
                Entity existingProj = level.m_8791_(projUuid);

                if (existingProj == null && !projectilesSeenInProcessedFrames.contains(projUuid)) {
                    ServerPlayer shooter = server.m_6846_().m_11259_(rec.shooterUUID);
                    if (shooter != null) {
                        ItemStack itemToReturn = rec.itemStack;
                        boolean isPlaceholder = itemToReturn.m_41720_() == Items.f_42398_
                                && itemToReturn.m_41788_()
                                && itemToReturn.m_41786_().getString().startsWith("Projectile:");

                        if (!isPlaceholder) {
                            shooter.m_150109_().m_36054_(itemToReturn.m_41777_());
                            shooter.f_36096_.m_38946_();
                        }
                    }
                }
            }
        }



        private void handleInventorySyncOptimized(TickSnapshot frame, MinecraftServer server) {
            // Copy ALL lists to prevent ConcurrentModificationException
            List<DropRecord> dropsCopy = new ArrayList<>(frame.drops);
            List<PickUpRecord> pickupsCopy = new ArrayList<>(frame.pickups);
            List<ProjectileLaunchRecord> projectilesCopy = new ArrayList<>(frame.projectiles);

            // Handle drops - remove the dropped item entity and give the stack back
            for (DropRecord record : dropsCopy) {
                ServerPlayer p = server.m_6846_().m_11259_(record.playerUUID);
                if (p == null) continue;

                // The stack is returned only while the dropped item entity still exists as an
                // ItemEntity. If it is already gone, nothing is returned.
                Entity droppedItem = level.m_8791_(record.itemUuid);
                if (droppedItem instanceof ItemEntity) {
                    droppedItem.m_146870_();
                    p.m_150109_().m_36054_(record.stack.m_41777_());
                }
            }

            // Handle pickups
            for (PickUpRecord record : pickupsCopy) {
                ServerPlayer p = server.m_6846_().m_11259_(record.playerUUID);
                if (p == null) continue;
                // A pickup in another dimension stays, as its item is not put back in this one.
                EntityState picker = frame.entities.get(record.playerUUID);
                // The pickup is skipped when the frame shows the player in another dimension. If
                // the player is missing from the frame's entities, the stack is taken back anyway.
                if (picker != null && !level.m_46472_().equals(picker.dimension)) continue;
                // Remove the item that was picked up
                deductFromInventory(p, record.stack);
            }

            // Handle projectiles
            for (ProjectileLaunchRecord record : projectilesCopy) {
                ServerPlayer shooter = server.m_6846_().m_11259_(record.shooterUUID);
                if (shooter == null) continue;

                Entity proj = level.m_8791_(record.projectileUUID);
                // The ammo of a live projectile, never a trident, was spent at launch. Its record
                // is kept so the ammo is refunded when an older frame removes the projectile. A
                // projectile refunded and removed in cleanupProjectiles is already gone.
                if (proj != null && proj.m_6084_() && !(proj instanceof ThrownTrident)) {
                    // Only the record is stored here; the refund happens in cleanupProjectiles
                    // once an older frame no longer contains the projectile.
                    processedLaunchRecords.put(record.projectileUUID, record);
                }
            }

            // Final sync for all players at the end of the tick processing
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                p.f_36096_.m_38946_();
            }
        }
        /**
         * Takes up to the remaining count from each matching slot, in slot order. For a target of
         * 20 with matching slots holding 5 and 64, it takes 5 and then 15. If fewer are present,
         * it removes what it finds and stops at the end of the inventory.
         */
        private void deductFromInventory(ServerPlayer player, ItemStack target) {
            int toRemove = target.m_41613_();
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack invStack = player.m_150109_().m_8020_(i);
                if (ItemStack.m_41656_(invStack, target)) {
                    int take = Math.min(invStack.m_41613_(), toRemove);
                    invStack.m_41774_(take);
                    toRemove -= take;
                    if (toRemove <= 0) break;
                }
            }
            player.f_36096_.m_38946_();
            player.f_36095_.m_6199_(player.m_150109_());
        }

        private void handleEntitiesOptimized(TickSnapshot frame, MinecraftServer server) {
            // Create defensive copy to prevent ConcurrentModificationException
            Map<UUID, EntityState> entitiesCopy = new HashMap<>(frame.entities);
            // This key set is a view of the copy, so the player lookups below use the same data as
            // the entity loop.
            Set<UUID> snapshotUuids = entitiesCopy.keySet();

            // 1. Handle Players (Restore state only, don't respawn if dead)
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                if (snapshotUuids.contains(player.m_20148_())) {
                    EntityState state = entitiesCopy.get(player.m_20148_());
                    restorePlayer(player, state);
                }
            }

            // 2. Handle Entities (Restore or Resurrect)
            int resurrectedCount = 0;
            // At most 50 resurrections happen per frame. Missing entities beyond that are not
            // spawned, unless a later-applied frame also contains them.
            int maxResurrectPerTick = 50;

            for (Map.Entry<UUID, EntityState> entry : entitiesCopy.entrySet()) {
                UUID uuid = entry.getKey();
                EntityState state = entry.getValue();

                if (state == null) continue;
                if (!level.m_46472_().equals(state.dimension)) continue;

                // Any UUID that belongs to an online player is skipped, because players are
                // handled above by restorePlayer.
                ServerPlayer playerCheck = server.m_6846_().m_11259_(uuid);
                if (playerCheck != null) continue;

                Entity existing = level.m_8791_(uuid);

                if (existing != null && !existing.m_213877_()) {
                    syncExistingEntity(existing, state);
                } else {
                    if (resurrectedCount < maxResurrectPerTick) {
                        resurrectEntity(uuid, state);
                        resurrectedCount++;
                    }
                }
            }
        }

        /**
         * Sync an existing entity to match the snapshot state (Teleport, Rotate, Health).
         */
        private void syncExistingEntity(Entity existing, EntityState state) {
            if (existing == null || existing.m_213877_() || state == null) return;

            // Strip position, rotation, UUID and motion; those are applied separately below
            CompoundTag loadTag = state.fullNbt.m_6426_();
            loadTag.m_128473_("Pos");
            loadTag.m_128473_("Rotation");
            loadTag.m_128473_("UUID");
            loadTag.m_128473_("Motion");

            try {
                if (existing instanceof LivingEntity le) {
                    // A dead living entity is revived first, and its death drops are cleared
                    // around the snapshot position, not around where it died.
                    boolean wasDead = le.m_21224_() || le.m_21223_() <= 0f;

                    // REVIVE if dead during replay (using selective deletion)
                    if (wasDead) {
                        le.revive();
                        cleanupDeathDropsForEntity(le.m_20148_(), state.pos);
                    }

                    le.f_20919_ = 0;
                    le.f_20916_ = 0;
                    // Health is set before the tag is loaded. The tag carries the same Health
                    // value, written by EntityState.
                    le.m_21153_(state.health);

                    existing.m_20258_(loadTag);

                    // Current effects are cleared first, so only the effects from the snapshot
                    // remain afterwards.
                    le.m_21219_();

                    // Effects (Now using the NEW Duration/Amplifier from the target state)
                    for (int i = 0; i < state.effectsNbt.size(); i++) {
                        CompoundTag tag = state.effectsNbt.m_128728_(i);
                        MobEffectInstance effect = MobEffectInstance.m_19560_(tag);
                        if (effect != null) {
                            le.m_7292_(effect); // Adds effect; overwrite if exists
                        }
                    }

                    // A creeper is also reset with m_32283_(-1), a null m_6710_ and
                    // m_21573_().m_26573_(), so its fuse and target state do not carry over from
                    // the present.
                    if (existing instanceof Creeper creeper) {
                        creeper.m_32283_(-1);
                        creeper.m_6710_(null);
                        creeper.m_21573_().m_26573_();
                    }

                } else if (existing instanceof ItemEntity item) {
                    existing.m_20258_(loadTag);
                    item.m_149678_(); // Reset pickup delay so it doesn't freeze in air
                } else if (existing instanceof ExperienceOrb) {
                    existing.m_20258_(loadTag);
                } else if (existing instanceof Projectile) {
                    existing.m_20258_(loadTag);
                } else {
                    existing.m_20258_(loadTag);
                }
            } catch (RuntimeException ignored) {
                return;
            }

            // Safety Check: if removed, stop here.
            if (existing.m_213877_()) {

                return;
            }

            // Standard Physics/Pos Alignment
            existing.m_20256_(state.deltaMovement);
            existing.m_6021_(state.pos.f_82479_, state.pos.f_82480_, state.pos.f_82481_);
            existing.m_146922_(state.yRot);
            existing.m_146926_(state.xRot);

            // Repair a stale tick rate unless the entity is individually frozen.
            if (!TimeClockIntegration.isEntityIndividuallyFrozen(existing)) {
                TimeClockIntegration.repairStaleEntityTickrate(existing);
            }
        }

        private void resurrectEntity(UUID uuid, EntityState state) {
            // An empty tag is skipped, because nothing could be rebuilt from it.
            if (state == null || state.fullNbt == null) return;
            if (state.fullNbt.m_128456_()) return;//safety check

            // Selectively remove death drops for this specific entity
            cleanupDeathDropsForEntity(uuid, state.pos);

            Entity resurrected;
            try {
                // Use EntityType.loadEntityRecursive to properly handle passengers
                resurrected = EntityType.m_20645_(state.fullNbt, level, e -> {
                    if (e == null) return null;

                    // 1. Keep the original UUID
                    e.m_20084_(uuid);

                    return e;
                });
            } catch (RuntimeException ignored) {
                // If loading throws, nothing is spawned and nothing is added to the tracking sets.
                return;
            }

            if (resurrected == null || resurrected.m_213877_()) return;

            // 2. Reset death state and restore health and effects
            if (resurrected instanceof LivingEntity le) {
                le.f_20919_ = 0;
                le.m_21153_(state.health);
                le.revive();
                le.m_21219_();

                // Apply effects
                for (int i = 0; i < state.effectsNbt.size(); i++) {
                    CompoundTag tag = state.effectsNbt.m_128728_(i);
                    MobEffectInstance effect = MobEffectInstance.m_19560_(tag);
                    if (effect != null) le.m_7292_(effect);
                }
            }

            if (resurrected instanceof ItemEntity item) {
                item.m_149678_();
            }
            // The UUID is added to both sets before the entity is spawned, so the item and orb
            // cleanup passes leave it alone.
            rewindingSpawnedEntities.add(resurrected.m_20148_());
            resurrectedFromSnapshot.add(resurrected.m_20148_());
            level.m_7967_(resurrected);

            // Repair a stale tick rate unless the entity is individually frozen.
            if (!TimeClockIntegration.isEntityIndividuallyFrozen(resurrected)) {
                TimeClockIntegration.repairStaleEntityTickrate(resurrected);
            }
        }

        /**
         * Selectively clean up death drops for a specific entity.
         * This deletes only the items/XP that were dropped when THIS entity died.
         */
        private void cleanupDeathDropsForEntity(UUID entityUuid, Vec3 pos) {
            // 1. First, try to remove known drops (combined from both recording and rewind)
            Set<UUID> deathDrops = TimeManager.this.consumeDeathDrops(entityUuid);
            AABB nearbyArea = new AABB(pos.f_82479_ - 2, pos.f_82480_ - 2, pos.f_82481_ - 2, pos.f_82479_ + 2, pos.f_82480_ + 2, pos.f_82481_ + 2);
            for (UUID dropUuid : deathDrops) {
                Entity drop = level.m_8791_(dropUuid);
                if (drop != null) {
                    resurrectedFromSnapshot.remove(drop.m_20148_());

                    drop.m_146870_();
                }
            }
            // 2. Additionally, remove item/XP drops near the entity's position,
            // keeping ones resurrected from a snapshot that aren't known death drops

            boolean diedDuringRecording = TimeManager.this.didEntityDieDuringRecording(entityUuid);
            boolean hasDrops = !deathDrops.isEmpty();

            // The sweep covers a box reaching 2 blocks in each direction from pos. It runs only
            // for entities that died while recording or that have known drops, and it spares
            // protected entities that are not known drops.
            if (diedDuringRecording || hasDrops) {
                for (ItemEntity item : level.m_45976_(ItemEntity.class, nearbyArea)) {
                    if (!deathDrops.contains(item.m_20148_()) && resurrectedFromSnapshot.contains(item.m_20148_())) {
                        continue;  // Resurrected from a snapshot, keep it
                    }
                    resurrectedFromSnapshot.remove(item.m_20148_());
                    item.m_146870_();
                }

                for (ExperienceOrb orb : level.m_45976_(ExperienceOrb.class, nearbyArea)) {
                    if (!deathDrops.contains(orb.m_20148_()) && resurrectedFromSnapshot.contains(orb.m_20148_())) {
                        continue;
                    }
                    resurrectedFromSnapshot.remove(orb.m_20148_());
                    orb.m_146870_();
                }

                // The flag is cleared, so a later call for this entity sweeps only if new drops
                // were recorded for it.
                if (diedDuringRecording) {
                    TimeManager.this.entitiesThatDiedDuringRecording.remove(entityUuid);
                }
            }
        }

        private void restorePlayer(ServerPlayer player, EntityState state) {
            // The caster is skipped unless includeCasterInRewind is set, and so is any player
            // whose recorded dimension is not this level.
            if (player.m_20148_().equals(casterUuid) && !includeCasterInRewind) {
                return;
            }
            if (!level.m_46472_().equals(state.dimension)) {
                return;
            }

            // 1. Check for death BEFORE healing
            boolean playerIsDead = player.f_20919_ > 0 || player.m_21224_() || player.m_21223_() <= 0;

            if (playerIsDead) {
                // Clean up death drops for this specific player
                cleanupDeathDropsForEntity(player.m_20148_(), player.m_20182_());
                player.m_21153_(state.health);

                player.f_20919_ = 0;
                player.revive();
            }

            // These two cleanups run every time the player is restored. They remove whatever the
            // player dropped or launched while the rewind was running.
            cleanupRewindPlayerDrops(player.m_20148_());
            cleanupRewindPlayerProjectiles(player.m_20148_());

            // 3. Apply the Snapshot State

            player.m_8999_(level, state.pos.f_82479_, state.pos.f_82480_, state.pos.f_82481_, player.m_146908_(), player.m_146909_());
            player.m_20256_(Vec3.f_82478_);

            // Reset fall distance
            player.f_19789_ = 0;
            player.m_21153_(state.health);
            player.f_20919_ = 0; // Already set but good to be explicit

            // Effects are cleared and then re-added from the snapshot, which leaves exactly the
            // recorded set.
            player.m_21219_();

            // Restore effects (overwrites tick if it existed)
            for (int i = 0; i < state.effectsNbt.size(); i++) {
                CompoundTag tag = state.effectsNbt.m_128728_(i);
                MobEffectInstance effect = MobEffectInstance.m_19560_(tag);
                if (effect != null) player.m_7292_(effect);
            }

            player.f_36096_.m_38946_();
            level.m_7726_().m_8445_(player, new ClientboundTeleportEntityPacket(player)); // Sync position to clients
        }

        private void cleanupRewindPlayerDrops(UUID playerUuid) {
            // The entry is removed from the tracker before its items are handled, so each set is
            // processed only once.
            Set<UUID> droppedItems = rewindPlayerDropsTracker.remove(playerUuid);
            if (droppedItems == null) return;

            for (UUID itemUuid : droppedItems) {
                Entity item = level.m_8791_(itemUuid);
                if (item != null) {
                    item.m_146870_();
                }
            }
        }
        private void cleanupRewindPlayerProjectiles(UUID playerUuid) {
            Iterator<Map.Entry<UUID, ProjectileLaunchRecord>> iterator = rewindProjectileLaunches.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<UUID, ProjectileLaunchRecord> entry = iterator.next();
                ProjectileLaunchRecord record = entry.getValue();

                // Records for this shooter are removed even when the projectile can no longer be
                // found.
                if (record.shooterUUID.equals(playerUuid)) {
                    Entity projectile = level.m_8791_(record.projectileUUID);
                    if (projectile != null) {
                        projectile.m_146870_();
                    }
                    iterator.remove();
                }
            }
        }




        /**
         * At most the first 20 records of a frame are replayed. Each count is capped at 3, and the
         * spread values are negated and halved; for example, a dx of 0.2 becomes -0.1.
         */
        private void handleParticlesOptimized(TickSnapshot frame) {
            int maxParticles = 20; // OPTIMIZATION: Limit particle spawning
            int count = 0;

            // Collect particles to process
            List<ParticleRecord> particlesCopy = new ArrayList<>(frame.particles);

            for (ParticleRecord p : particlesCopy) {
                if (count++ >= maxParticles) break;

                level.m_8767_(p.type, p.x, p.y, p.z,
                        Math.min(p.count, 3),
                        -p.dx * 0.5, -p.dy * 0.5, -p.dz * 0.5, p.speed);
            }
        }



        /**
         * Clears the items and orbs inside the block's own cell, except those resurrected from a
         * snapshot.
         */
        private void clearItemsAtBlockPos(BlockPos pos) {
            AABB box = new AABB(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                    pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
            for (ItemEntity item : level.m_45976_(ItemEntity.class, box)) {

                if (!resurrectedFromSnapshot.contains(item.m_20148_())) {
                    item.m_146870_();
                }
            }
            for (ExperienceOrb orb : level.m_45976_(ExperienceOrb.class, box)) {
                if (!resurrectedFromSnapshot.contains(orb.m_20148_())) {
                    orb.m_146870_();
                }
            }
        }

        /**
         * These five blocks are never rewritten by a rewind.
         */
        private boolean isMaltruantComponent(BlockState state) {
            Block block = state.m_60734_();
            return block == BlockRegistry.MALTRUANT_PARTI_BLOCK.get() ||
                    block == BlockRegistry.MALTRUANT_PARTII_BLOCK.get() ||
                    block == BlockRegistry.MALTRUANT_KEY_BLOCK.get() ||
                    block == BlockRegistry.MALTRUANT_GEAR_BLOCK.get() ||
                    block == BlockRegistry.MALTRUANT_HEX_BLOCK.get();
        }
        private void handleBlocksOptimized(TickSnapshot frame) {
            // Process blocks in batches to prevent lag spikes
            int processed = 0;
            // At most 100 changed blocks are applied per frame; unchanged positions do not count
            // toward the limit. Entries beyond the limit are lost, because the frame is already
            // gone from the history, and HashMap order decides which entries those are.
            int maxBlocks = 100; // OPTIMIZATION: Limit blocks processed per tick

            Map<BlockPos, BlockState> blocksCopy = new HashMap<>(frame.blocks);

            for (Map.Entry<BlockPos, BlockState> entry : blocksCopy.entrySet()) {
                if (processed >= maxBlocks) break;

                BlockPos pos = entry.getKey();
                BlockState state = entry.getValue();

                // Skip Maltruant components, and blocks recorded in another dimension
                if (isMaltruantComponent(state) || !level.m_46472_().equals(frame.blockDimensions.get(pos))) {
                    continue;
                }

                BlockState currentState = level.m_8055_(pos);

                // Only update if different
                if (currentState != state) {
                    level.m_7731_(pos, state, 2);
                    processed++;
                    clearItemsAtBlockPos(pos);

                    // Restore block entity data
                    CompoundTag beTag = frame.blockEntities.get(pos);
                    if (beTag != null) {
                        BlockEntity be = level.m_7702_(pos);
                        if (be != null) {
                            be.m_142466_(beTag);
                            be.m_6596_();
                        }
                    }
                }
            }
        }
    }
}
