// Part of the stand-in host: a plain replacement for net.minecraft.server.MinecraftServer, written from the mod's calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

/**
 * The (integrated) server: one overworld, the player list, the scoreboard, the command dispatcher
 * and the tick that drives the levels. Messages sent to the server itself are printed.
 */
public class MinecraftServer implements CommandSource {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final ServerScoreboard scoreboard;
    private final Commands commands;
    private final RegistryAccess registryAccess;
    private final StructureTemplateManager structureManager = new StructureTemplateManager();

    public MinecraftServer(Commands commands) {
        this.registryAccess = BuiltInRegistries.ACCESS;
        this.commands = commands;
        this.scoreboard = new ServerScoreboard(this);
        this.playerList = new PlayerList(this);
        // Only the overworld is created; Minecraft also creates the nether and the end.
        this.levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public Iterable<ServerLevel> m_129785_() {
        // A copy, unlike Minecraft, which returns a live view of its level map.
        return new ArrayList<>(levels.values());
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public ServerScoreboard m_129896_() {
        return scoreboard;
    }

    public Commands m_129892_() {
        return commands;
    }

    public RegistryAccess m_206579_() {
        return registryAccess;
    }

    public StructureTemplateManager m_236738_() {
        return structureManager;
    }

    /** A command source at the overworld's origin with permission level 4, answering as "Server". */
    public CommandSourceStack m_129893_() {
        ServerLevel overworld = m_129783_();
        // Minecraft places this source at the overworld's spawn position, not at the origin.
        return new CommandSourceStack(this, Vec3.f_82478_, Vec2.f_82462_, overworld, 4, "Server",
                Component.m_237113_("Server"), this, null);
    }

    /**
     * One server tick: ServerTickEvent START, then each level between its LevelTickEvent START and
     * END, then ServerTickEvent END.
     */
    public void m_5705_(BooleanSupplier haveTime) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, this));
        m_5703_(haveTime);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, this));
    }

    public void m_5703_(BooleanSupplier haveTime) {
        for (ServerLevel level : m_129785_()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level, haveTime));
            level.m_8793_(haveTime);
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level, haveTime));
        }
    }

    // CommandSource: what is said to the server is printed.
    @Override
    public void m_213846_(Component message) {
        System.out.println("[Server] " + message.getString());
    }

    @Override
    public boolean m_6999_() {
        return true;
    }

    @Override
    public boolean m_7028_() {
        return true;
    }

    @Override
    public boolean m_6102_() {
        return false;
    }

    // Mojang names, called from ServerEvents.java.
    public Commands getCommands() {
        return m_129892_();
    }

    public PlayerList getPlayerList() {
        return m_6846_();
    }

    public CommandSourceStack createCommandSourceStack() {
        return m_129893_();
    }
}
