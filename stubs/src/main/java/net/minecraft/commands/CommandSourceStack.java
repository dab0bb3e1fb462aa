// Part of the stand-in host: a plain replacement for Minecraft's CommandSourceStack, written from the mod's calls.
package net.minecraft.commands;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * Who runs a command and from where: the feedback receiver, position, rotation, level,
 * permission level, names, server and entity. The with* methods return changed copies.
 */
public class CommandSourceStack {
    /**
     * Both errors carry fixed English text, whereas Minecraft builds them from translatable
     * components.
     */
    private static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private static final SimpleCommandExceptionType ERROR_NOT_ENTITY =
            new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final boolean silent;
    @Nullable
    private final Entity entity;
    private final Vec2 rotation;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, @Nullable Entity entity) {
        this(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, false);
    }

    protected CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
                                 String textName, Component displayName, MinecraftServer server, @Nullable Entity entity,
                                 boolean silent) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public CommandSourceStack m_81348_(Vec3 position) {
        return this.worldPosition.equals(position) ? this : new CommandSourceStack(source, position, rotation, level,
                permissionLevel, textName, displayName, server, entity, silent);
    }

    public CommandSourceStack withPosition(Vec3 position) {
        return m_81348_(position);
    }

    public CommandSourceStack m_81324_() {
        return silent ? this : new CommandSourceStack(source, worldPosition, rotation, level, permissionLevel, textName,
                displayName, server, entity, true);
    }

    public CommandSourceStack withSuppressedOutput() {
        return m_81324_();
    }

    public CommandSourceStack m_81325_(int permissionLevel) {
        return permissionLevel == this.permissionLevel ? this : new CommandSourceStack(source, worldPosition, rotation, level,
                permissionLevel, textName, displayName, server, entity, silent);
    }

    public CommandSourceStack withPermission(int permissionLevel) {
        return m_81325_(permissionLevel);
    }

    /**
     * Only swaps the level and keeps the position unchanged. Minecraft's withLevel also rescales x
     * and z by the two dimensions' coordinate scale when the level changes.
     */
    public CommandSourceStack m_81327_(ServerLevel level) {
        return level == this.level ? this : new CommandSourceStack(source, worldPosition, rotation, level, permissionLevel,
                textName, displayName, server, entity, silent);
    }

    public CommandSourceStack withLevel(ServerLevel level) {
        return m_81327_(level);
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public Vec3 m_81371_() {
        return worldPosition;
    }

    public Vec2 m_81376_() {
        return rotation;
    }

    public ServerLevel m_81372_() {
        return level;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public String m_81357_() {
        return textName;
    }

    public Component m_81358_() {
        return displayName;
    }

    @Nullable
    public Entity m_81373_() {
        return entity;
    }

    public Entity m_81374_() throws CommandSyntaxException {
        if (entity == null) throw ERROR_NOT_ENTITY.create();
        return entity;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw ERROR_NOT_PLAYER.create();
    }

    @Nullable
    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    /** Sends a success message to the source unless output is suppressed. */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // The allowLogging flag is ignored here. When that flag is set and m_6102_ of the source
        // is true, Minecraft's version also broadcasts the message to operators, while this stub
        // only sends it to the source.
        if (source.m_6999_() && !silent) {
            source.m_213846_(message.get());
        }
    }

    /** Sends a failure message, in red, unless output is suppressed. */
    public void m_81352_(Component message) {
        if (source.m_7028_() && !silent) {
            source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
        }
    }
}
