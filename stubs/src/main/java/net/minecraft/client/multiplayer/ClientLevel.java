// Part of the stand-in host: a plain replacement for Minecraft's ClientLevel, written from the mod's calls.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

import org.jetbrains.annotations.Nullable;

/**
 * The client's view of the world. In the single-process stand-in it shows the integrated
 * server's level directly for blocks, block entities, players, time and scoreboard. A block the
 * client sets itself (as the game does for client-only effects) is kept here on top of the
 * server's block until the server's block at that place changes, as a block update from the
 * server would overwrite it. Every other entity the client has as its own copy, made and kept up
 * to date by {@link #syncEntities()} as the game's entity packets do, and ticked each client tick.
 */
public class ClientLevel extends Level implements BlockAndTintGetter {
    /** A box holding every place entities can be. */
    private static final AABB EVERYWHERE = new AABB(-3.0E7D, -2048.0D, -3.0E7D, 3.0E7D, 2048.0D, 3.0E7D);

    private final ServerLevel serverLevel;
    private final Map<BlockPos, ClientBlock> clientBlocks = new HashMap<>();
    /**
     * The copies by their server entity's id. A copy that removed itself stays here until its
     * server entity is gone, so it is not made again: the server sends an entity once.
     */
    private final Map<Integer, Entity> copies = new LinkedHashMap<>();

    /** A block set on the client, with the server's block it was set over. */
    private record ClientBlock(BlockState state, BlockState serverStateUnder) {
    }

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.m_46472_(), true);
        this.serverLevel = serverLevel;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockPos key = pos.m_7949_();
        BlockState serverState = serverLevel.m_8055_(key);
        ClientBlock clientBlock = clientBlocks.get(key);
        if (clientBlock == null) {
            return serverState;
        }
        if (clientBlock.serverStateUnder() != serverState) {
            // The server changed this block since: its state wins.
            clientBlocks.remove(key);
            return serverState;
        }
        return clientBlock.state();
    }

    /** setBlock on the client: changes only what this client sees. */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos)) {
            return false;
        }
        BlockPos key = pos.m_7949_();
        BlockState serverState = serverLevel.m_8055_(key);
        if (m_8055_(key) == state) {
            return false;
        }
        if (state == serverState) {
            clientBlocks.remove(key);
        } else {
            clientBlocks.put(key, new ClientBlock(state, serverState));
        }
        return true;
    }

    @Nullable
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return serverLevel.m_7702_(pos);
    }

    /** addFreshEntity: the client does not add entities of its own; they come from the server. */
    @Override
    public boolean m_7967_(Entity entity) {
        return false;
    }

    /**
     * Brings the copies up to date with the server's non-player entities, as the game's packets
     * do. The entity events the server sent come first: the game sends them at once and the rest
     * at the end of the server tick, so a copy made now has not seen its entity's events. A new
     * entity gets a copy made by its type, with its id, UUID, position and rotation (and a falling
     * block's block state), that joins this level and then gets the data values that differ from
     * their defaults. An older copy is moved to where its entity is and gets the values changed
     * since the last sync. Either way onSyncedDataUpdated is called for each value assigned. A
     * copy whose entity is gone is removed.
     */
    public void syncEntities() {
        for (ServerLevel.EntityEvent event : serverLevel.takeEntityEvents()) {
            Entity copy = copies.get(event.entityId());
            if (copy != null && !copy.m_213877_()) {
                copy.m_7822_(event.event());
            }
        }
        Set<Integer> present = new HashSet<>();
        for (Entity entity : serverLevel.m_6249_(null, EVERYWHERE, e -> !(e instanceof Player))) {
            int id = entity.m_19879_();
            present.add(id);
            Entity copy = copies.get(id);
            SynchedEntityData data = entity.m_20088_();
            List<SynchedEntityData.DataValue<?>> values;
            if (copy == null) {
                copy = entity.m_6095_().m_20615_(this);
                copy.m_20234_(id);
                copy.m_20084_(entity.m_20148_());
                copy.m_7678_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_146908_(), entity.m_146909_());
                copy.m_5618_(entity.m_6080_());
                if (entity instanceof FallingBlockEntity falling) {
                    ((FallingBlockEntity) copy).setBlockStateFromSpawn(falling.m_31980_());
                }
                copies.put(id, copy);
                super.m_7967_(copy);
                values = data.m_252804_();
                data.m_135378_();
            } else {
                // Beyond 8 blocks the game sends a teleport instead of a relative move.
                boolean teleport = copy.m_20238_(entity.m_20182_()) > 64.0D;
                copy.m_6453_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_146908_(), entity.m_146909_(), 3, teleport);
                values = data.m_135378_();
            }
            copy.m_5616_(entity.m_6080_());
            copy.m_20256_(entity.m_20184_());
            copy.m_6853_(entity.m_20096_());
            copyFieldsTheGameSyncs(entity, copy);
            if (values != null) {
                copy.m_20088_().m_135356_(values);
            }
        }
        for (Iterator<Map.Entry<Integer, Entity>> it = copies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Entity> e = it.next();
            if (!present.contains(e.getKey())) {
                e.getValue().m_146912_(Entity.RemovalReason.DISCARDED);
                it.remove();
            }
        }
    }

    /**
     * What the game's entity data and attribute packets carry but the stand-in keeps in plain
     * fields: the shared flags, name, pose, health and the attributes marked syncable.
     */
    private static void copyFieldsTheGameSyncs(Entity entity, Entity copy) {
        copy.m_146915_(entity.m_146886_());
        copy.m_6842_(entity.m_20145_());
        copy.m_20242_(entity.m_20068_());
        copy.m_20225_(entity.m_20067_());
        copy.m_6593_(entity.m_7770_());
        if (copy.m_20089_() != entity.m_20089_()) {
            copy.m_20124_(entity.m_20089_());
        }
        if (entity instanceof LivingEntity living && copy instanceof LivingEntity livingCopy) {
            for (Attribute attribute : living.m_21204_().attributes()) {
                if (attribute.m_22086_()) {
                    livingCopy.m_21051_(attribute).m_22102_(living.m_21051_(attribute));
                }
            }
            livingCopy.m_21153_(living.m_21223_());
        }
    }

    /** tickEntities: ticks every copy, as the game's client does each tick. */
    public void m_104804_() {
        tickEntities();
    }

    /** The copies whose box meets the given one, and the players as the server has them. */
    @Override
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = super.m_6249_(except, box, filter);
        out.addAll(serverLevel.m_6249_(except, box, e -> e instanceof Player && filter.test(e)));
        return out;
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = super.m_6443_(type, box, filter);
        out.addAll(serverLevel.m_6443_(type, box, e -> e instanceof Player && filter.test(e)));
        return out;
    }

    /** entitiesForRendering: every entity of the level. */
    public Iterable<Entity> m_104735_() {
        return m_6249_(null, EVERYWHERE, entity -> true);
    }

    @Override
    public List<? extends Player> m_6907_() {
        return serverLevel.m_6907_();
    }

    @Override
    public long m_46467_() {
        return serverLevel.m_46467_();
    }

    @Override
    public long m_46468_() {
        return serverLevel.m_46468_();
    }

    /** getServer: a client level has no server of its own. */
    @Nullable
    @Override
    public MinecraftServer m_7654_() {
        return null;
    }

    @Override
    public RegistryAccess m_9598_() {
        return serverLevel.m_9598_();
    }

    @Override
    public Scoreboard m_6188_() {
        return serverLevel.m_6188_();
    }

    /** getShade: the overworld's fixed face shading (top brightest, bottom darkest). */
    @Override
    public float m_7717_(Direction direction, boolean shade) {
        // Minecraft returns 0.9 here, and for up and down, in dimensions with constant ambient
        // light such as the Nether; this stub ignores the dimension.
        if (!shade) {
            return 1.0F;
        }
        return switch (direction) {
            case DOWN -> 0.5F;
            case UP -> 1.0F;
            case NORTH, SOUTH -> 0.8F;
            case WEST, EAST -> 0.6F;
        };
    }
}
