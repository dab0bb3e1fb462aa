// Part of the stand-in host: a plain replacement for net.minecraft.server.level.ServerLevel, written from the mod's calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** The server's level: adds the server, players, saved data, particles and the level tick. */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final List<EntityEvent> entityEvents = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public RegistryAccess m_9598_() {
        return server.m_206579_();
    }

    @Override
    public ServerScoreboard m_6188_() {
        return server.m_129896_();
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public StructureTemplateManager m_215082_() {
        return server.m_236738_();
    }

    /** The server does no shading: every face is at full brightness. */
    @Override
    public float m_7717_(Direction direction, boolean shade) {
        return 1.0F;
    }

    public void m_8615_(long dayTime) {
        this.dayTime = dayTime;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        // A new list on each call, unlike Minecraft's live player list.
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entityList()) {
            if (e instanceof ServerPlayer p) {
                out.add(p);
            }
        }
        return out;
    }

    @Nullable
    public Entity m_8791_(UUID uuid) {
        return entityByUuid(uuid);
    }

    /** Adds a player who joins the level (the same path as any entity). */
    public void m_8834_(ServerPlayer player) {
        m_7967_(player);
    }

    /**
     * Particles are drawn by clients in Minecraft; here nothing is drawn. Returns the number of
     * players within 32 blocks, the ones Minecraft sends the particles to.
     */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer p : m_6907_()) {
            // Minecraft measures from the centre of the player's block position, not from its
            // exact position.
            if (p.m_20275_(x, y, z) < 32.0 * 32.0) {
                sent++;
            }
        }
        return sent;
    }

    /**
     * broadcastEntityEvent: the event goes to the clients that see the entity. When a player is
     * there it is kept until the client level takes it for its copy of the entity.
     */
    @Override
    public void m_7605_(Entity entity, byte event) {
        if (!m_6907_().isEmpty()) {
            entityEvents.add(new EntityEvent(entity.m_19879_(), event));
        }
    }

    /** The entity events sent since the last call, in the order they were sent. */
    public List<EntityEvent> takeEntityEvents() {
        List<EntityEvent> out = new ArrayList<>(entityEvents);
        entityEvents.clear();
        return out;
    }

    /** An entity event on its way to the client: the entity's id and the event. */
    public record EntityEvent(int entityId, byte event) {
    }

    /**
     * One level tick: game and day time advance (day time only while the daylight rule is on),
     * due scheduled block ticks run, every entity ticks, then the block-entity tickers run.
     */
    public void m_8793_(BooleanSupplier haveTime) {
        // No weather or random block ticks run here, unlike Minecraft's level tick.
        this.gameTime++;
        if (m_46469_().m_46207_(GameRules.f_46140_)) {
            this.dayTime++;
        }
        tickScheduledBlocks();
        tickEntities();
        tickBlockEntities();
    }

    // Mojang names, called from ServerEvents.java.
    public List<ServerPlayer> players() {
        return m_6907_();
    }

    public ServerScoreboard getScoreboard() {
        return m_6188_();
    }

    public StructureTemplateManager getStructureManager() {
        return m_215082_();
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        return m_8767_(particle, x, y, z, count, dx, dy, dz, speed);
    }

    @Override
    public String toString() {
        return "ServerLevel[" + m_46472_() + "]";
    }
}
