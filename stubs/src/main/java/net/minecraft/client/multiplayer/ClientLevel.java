// Part of the stand-in host: a plain replacement for Minecraft's ClientLevel, written from the mod's calls.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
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
 * server's level directly: blocks, block entities, entities, time and scoreboard are read from
 * it. A block the client sets itself (as the game does for client-only effects) is kept here on
 * top of the server's block until the server's block at that place changes, as a block update
 * from the server would overwrite it.
 */
public class ClientLevel extends Level implements BlockAndTintGetter {
    /** A box holding every place entities can be. */
    private static final AABB EVERYWHERE = new AABB(-3.0E7D, -2048.0D, -3.0E7D, 3.0E7D, 2048.0D, 3.0E7D);

    private final Level serverLevel;
    private final Map<BlockPos, ClientBlock> clientBlocks = new HashMap<>();

    /** A block set on the client, with the server's block it was set over. */
    private record ClientBlock(BlockState state, BlockState serverStateUnder) {
    }

    public ClientLevel(Level serverLevel) {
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

    @Override
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        return serverLevel.m_6249_(except, box, filter);
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        return serverLevel.m_6443_(type, box, filter);
    }

    /** entitiesForRendering: every entity of the level. */
    public Iterable<Entity> m_104735_() {
        return serverLevel.m_6249_(null, EVERYWHERE, entity -> true);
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
