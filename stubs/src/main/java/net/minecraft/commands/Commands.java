// Part of the stand-in host: a plain replacement for Minecraft's Commands, written from the mod's calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server's command dispatcher. Of the vanilla commands only "summon <entity> <pos>" is
 * served; everything else the mod registers itself, and any other line fails as unknown.
 */
public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);
    private static final SimpleCommandExceptionType ERROR_SUMMON_FAILED =
            new SimpleCommandExceptionType(new LiteralMessage("Unable to summon entity"));

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        registerSummon();
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return dispatcher;
    }

    /** Runs a typed line (a leading "/" is dropped); returns the command's result, 0 on failure. */
    public int m_230957_(CommandSourceStack source, String command) {
        if (command.startsWith("/")) command = command.substring(1);
        return m_242674_(dispatcher.parse(command, source), command);
    }

    public int performPrefixedCommand(CommandSourceStack source, String command) {
        return m_230957_(source, command);
    }

    /** Errors go back to the source as failure messages, as Minecraft reports them. */
    public int m_242674_(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                // As Minecraft shows it: up to ten characters before the error, the rest of the line, then the marker.
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                String before = (cursor > 10 ? "..." : "") + e.getInput().substring(Math.max(0, cursor - 10), cursor);
                source.m_81352_(Component.m_237113_(before + e.getInput().substring(cursor) + "<--[HERE]"));
            }
            return 0;
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", command, e);
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
            return 0;
        }
    }

    /** summon <entity> [<pos>]: makes the entity at the position (default: the source's) and adds it. */
    private void registerSummon() {
        // Unlike Minecraft, no nbt argument follows pos, and no check rejects a position outside
        // the spawnable bounds.
        dispatcher.register(m_82127_("summon")
                .requires(source -> source.m_6761_(2))
                .then(m_82129_("entity", ResourceLocationArgument.m_106984_())
                        .executes(context -> summon(context, context.getSource().m_81371_()))
                        .then(m_82129_("pos", Vec3Argument.m_120841_())
                                .executes(context -> summon(context, Vec3Argument.m_120844_(context, "pos"))))));
    }

    private static int summon(CommandContext<CommandSourceStack> context, Vec3 pos) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ResourceLocation id = ResourceLocationArgument.m_107011_(context, "entity");
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) {
            throw new SimpleCommandExceptionType(new LiteralMessage("Unknown entity: " + id)).create();
        }
        ServerLevel level = source.m_81372_();
        Entity entity = type.m_20615_(level);
        if (entity == null) throw ERROR_SUMMON_FAILED.create();
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, entity.m_146908_(), entity.m_146909_());
        if (entity instanceof Mob mob) {
            // Minecraft takes the difficulty at the entity's block, counting the chunk's inhabited
            // time and the moon phase; both count as zero here.
            DifficultyInstance difficulty = new DifficultyInstance(level.m_46791_(), level.m_46467_(), 0L, 0.0F);
            // Forge's spawn hook: a listener may cancel the spawn, e.g. to put another mob in its place.
            if (net.minecraftforge.event.ForgeEventFactory.onFinalizeSpawn(mob, level, difficulty, MobSpawnType.COMMAND, null, null).isSpawnCancelled()) {
                return 1;
            }
        }
        if (!level.m_7967_(entity)) throw ERROR_SUMMON_FAILED.create();
        // Minecraft names the entity by its display name here, not by the id.
        source.m_288197_(() -> Component.m_237110_("commands.summon.success", id.toString()), true);
        return 1;
    }

    /** Which environment the commands are built for. */
    public enum CommandSelection {
        ALL,
        DEDICATED,
        INTEGRATED
    }
}
