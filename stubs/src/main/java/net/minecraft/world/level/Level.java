// Part of the stand-in host: a plain replacement for net.minecraft.world.level.Level, written from the mod's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

/**
 * A level: a flat world kept as a map of the blocks that were set (unset positions are stone below
 * y=64 and air from y=64 up), the block entities and their tickers, the entities by UUID, and the
 * game and day time.
 */
public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> f_46428_ =
            ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation("overworld"));
    /** Below this height an unset position is stone, from it up air. */
    private static final int FLAT_SURFACE_Y = 64;

    public final boolean f_46443_;
    public final RandomSource f_46441_;
    // Mojang names of the two final fields above, read in ServerEvents.java.
    public final boolean isClientSide;
    public final RandomSource random;

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntityTicker<BlockEntity>> tickers = new LinkedHashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private final GameRules gameRules = new GameRules();
    /**
     * Always normal here, unlike Minecraft, which takes the difficulty from the level data and
     * lets it change.
     */
    private final Difficulty difficulty = Difficulty.NORMAL;
    protected long gameTime;
    protected long dayTime;
    @Nullable
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
        this.isClientSide = isClientSide;
        this.f_46441_ = RandomSource.m_216327_();
        this.random = this.f_46441_;
    }

    // ---- identity, server, registries ----

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    @Nullable
    public abstract MinecraftServer m_7654_();

    public abstract RegistryAccess m_9598_();

    public DamageSources m_269111_() {
        if (damageSources == null) {
            damageSources = new DamageSources(m_9598_());
        }
        return damageSources;
    }

    public abstract Scoreboard m_6188_();

    public GameRules m_46469_() {
        return gameRules;
    }

    @Override
    public Difficulty m_46791_() {
        return difficulty;
    }

    /** The local difficulty: the level's difficulty at the current day time. */
    public DifficultyInstance m_6436_(BlockPos pos) {
        // The position is ignored and inhabited time and moon brightness are fixed at 0 and 1,
        // where Minecraft reads both for a loaded chunk.
        return new DifficultyInstance(m_46791_(), m_46468_(), 0L, 1.0F);
    }

    // ---- time ----

    @Override
    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    // ---- blocks ----

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) {
            return state;
        }
        int y = pos.m_123342_();
        return y >= m_141937_() && y < FLAT_SURFACE_Y ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_();
    }

    @Nullable
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Stores the state, then (server side) runs the old block's onRemove and the new block's
     * onPlace, and keeps the block entity in line with the new block.
     */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos)) {
            return false;
        }
        BlockPos key = pos.m_7949_();
        BlockState old = m_8055_(key);
        if (old == state) {
            return false;
        }
        // Of the flags only 64 (moving) is read here; Minecraft also uses them for neighbour
        // updates and sending the change to clients, and neither happens here.
        boolean isMoving = (flags & 64) != 0;
        blocks.put(key, state);
        boolean sameBlock = old.m_60734_() == state.m_60734_();
        if (!f_46443_) {
            old.m_60753_(this, key, state, isMoving);
        }
        if (!sameBlock && blockEntities.containsKey(key)) {
            m_46747_(key);
        }
        if (!f_46443_) {
            state.m_60696_(this, key, old, isMoving);
        }
        // onPlace or onRemove may already have replaced the block.
        if (m_8055_(key) == state && state.m_60734_() instanceof EntityBlock entityBlock) {
            BlockEntity be = blockEntities.get(key);
            if (be == null) {
                be = entityBlock.m_142194_(key, state);
                if (be != null) {
                    m_151523_(be);
                }
            } else {
                be.m_155250_(state);
                updateTicker(be, entityBlock, state);
            }
        }
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    @Override
    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3 | (isMoving ? 64 : 0));
    }

    /** Replaces the block with air, dropping its item first when asked. */
    @Override
    public boolean m_7740_(BlockPos pos, boolean dropBlock, @Nullable Entity breaker, int recursionLeft) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) {
            return false;
        }
        if (dropBlock && !f_46443_) {
            // The block's own item drops here, where Minecraft drops the block's loot.
            Item item = state.m_60734_().m_5456_();
            ItemStack stack = new ItemStack(item);
            if (!stack.m_41619_()) {
                ItemEntity drop = new ItemEntity(this, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack);
                drop.m_32060_();
                m_7967_(drop);
            }
        }
        // Any fluid leaves water here, unlike Minecraft, which leaves the block of the fluid that
        // was there.
        return m_7731_(pos, state.m_60819_().m_76178_() ? Blocks.f_50016_.m_49966_() : Blocks.f_49990_.m_49966_(), 3);
    }

    /** Adds a block entity at its position, with its ticker when its block has one. */
    public void m_151523_(BlockEntity be) {
        BlockPos key = be.m_58899_();
        BlockEntity old = blockEntities.put(key, be);
        if (old != null && old != be) {
            old.m_7651_();
        }
        be.m_142339_(this);
        be.m_6339_();
        if (be.m_58900_().m_60734_() instanceof EntityBlock entityBlock) {
            updateTicker(be, entityBlock, be.m_58900_());
        }
        be.onLoad();
    }

    public void m_46747_(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        tickers.remove(pos);
        if (be != null) {
            be.m_7651_();
        }
    }

    @SuppressWarnings("unchecked")
    private void updateTicker(BlockEntity be, EntityBlock block, BlockState state) {
        BlockEntityTicker<BlockEntity> ticker = (BlockEntityTicker<BlockEntity>) block.m_142354_(this, state,
                (net.minecraft.world.level.block.entity.BlockEntityType<BlockEntity>) be.m_58903_());
        if (ticker == null) {
            tickers.remove(be.m_58899_());
        } else {
            tickers.put(be.m_58899_(), ticker);
        }
    }

    /** Block updates go to clients in Minecraft; the stand-in has one shared world, so nothing is sent. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.m_7949_(), block, gameTime + delay));
    }

    /** No block collision inside the box. */
    public boolean m_45772_(AABB box) {
        return m_45756_(null, box);
    }

    public boolean m_45756_(@Nullable Entity entity, AABB box) {
        // Only block shapes count here; Minecraft's noCollision also counts colliding entities and
        // the world border.
        for (BlockPos pos : BlockPos.m_121976_((int) Math.floor(box.f_82288_), (int) Math.floor(box.f_82289_),
                (int) Math.floor(box.f_82290_), (int) Math.floor(box.f_82291_), (int) Math.floor(box.f_82292_),
                (int) Math.floor(box.f_82293_))) {
            BlockState state = m_8055_(pos);
            if (state.m_60795_()) {
                continue;
            }
            VoxelShape shape = state.m_60812_(this, pos);
            for (AABB part : shape.m_83299_()) {
                if (part.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()).m_82381_(box)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Any fluid inside the box. */
    public boolean m_46855_(AABB box) {
        for (BlockPos pos : BlockPos.m_121976_((int) Math.floor(box.f_82288_), (int) Math.floor(box.f_82289_),
                (int) Math.floor(box.f_82290_), (int) Math.ceil(box.f_82291_) - 1, (int) Math.ceil(box.f_82292_) - 1,
                (int) Math.ceil(box.f_82293_) - 1)) {
            if (!m_8055_(pos).m_60819_().m_76178_()) {
                return true;
            }
        }
        return false;
    }

    // ---- entities ----

    /** Posts EntityJoinLevelEvent; unless cancelled the entity is added. */
    @Override
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entities.containsKey(entity.m_20148_())) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entities.put(entity.m_20148_(), entity);
        entity.onAddedToWorld();
        return true;
    }

    /** Takes out entities that were removed, posting EntityLeaveLevelEvent for each. */
    protected void removeRemovedEntities() {
        List<Entity> gone = new ArrayList<>();
        for (Iterator<Entity> it = entities.values().iterator(); it.hasNext(); ) {
            Entity e = it.next();
            if (e.m_213877_()) {
                it.remove();
                gone.add(e);
            }
        }
        for (Entity e : gone) {
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
            e.onRemovedFromWorld();
        }
    }

    /** The entities present (removed ones excluded), in the order they joined. */
    protected List<Entity> entityList() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (!e.m_213877_()) {
                out.add(e);
            }
        }
        return out;
    }

    @Nullable
    protected Entity entityByUuid(UUID uuid) {
        Entity e = entities.get(uuid);
        return e == null || e.m_213877_() ? null : e;
    }

    @Override
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entityList()) {
            // Parts of multipart entities are not listed, unlike Minecraft, which adds the parts
            // that touch the box.
            if (e != except && e.m_20191_().m_82381_(box) && filter.test(e)) {
                out.add(e);
            }
        }
        return out;
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entityList()) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(box)) {
                T t = type.cast(e);
                if (filter.test(t)) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    /** Sends an entity event to the clients; only the server level has clients to send to. */
    public void m_7605_(Entity entity, byte event) {
    }

    // ---- ticking ----

    /** Runs the scheduled block ticks that are due. */
    protected void tickScheduledBlocks() {
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<ScheduledTick> it = scheduledTicks.iterator(); it.hasNext(); ) {
            ScheduledTick t = it.next();
            if (t.dueTime <= gameTime) {
                it.remove();
                due.add(t);
            }
        }
        for (ScheduledTick t : due) {
            BlockState state = m_8055_(t.pos);
            if (state.m_60713_(t.block) && this instanceof net.minecraft.server.level.ServerLevel server) {
                state.m_222963_(server, t.pos, f_46441_);
            }
        }
    }

    /** Runs the ticker of every block entity that has one. */
    protected void tickBlockEntities() {
        for (Map.Entry<BlockPos, BlockEntityTicker<BlockEntity>> e : new ArrayList<>(tickers.entrySet())) {
            BlockEntity be = blockEntities.get(e.getKey());
            // A ticker dropped or replaced during this loop is not run.
            if (be != null && !be.m_58901_() && tickers.get(e.getKey()) == e.getValue()) {
                e.getValue().m_155252_(this, e.getKey(), be.m_58900_(), be);
            }
        }
    }

    /** Ticks every entity present; removed ones are taken out afterwards. */
    protected void tickEntities() {
        removeRemovedEntities();
        for (Entity e : entityList()) {
            if (!e.m_213877_()) {
                e.m_8119_();
            }
        }
        removeRemovedEntities();
    }

    // ---- sound and particles: no audio or drawing, the calls are accepted ----

    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void m_46796_(int type, BlockPos pos, int data) {
    }

    // Mojang names, called from ServerEvents.java.
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_5594_(player, pos, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        m_6263_(player, x, y, z, sound, source, volume, pitch);
    }

    @Nullable
    public MinecraftServer getServer() {
        return m_7654_();
    }

    public RandomSource getRandom() {
        return f_46441_;
    }

    public DamageSources damageSources() {
        return m_269111_();
    }

    @Override
    public void close() {
    }

    /** A block tick due at a game time. */
    private record ScheduledTick(BlockPos pos, Block block, long dueTime) {
    }
}
