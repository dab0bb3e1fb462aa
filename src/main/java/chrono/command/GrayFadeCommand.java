/*
 * Starts a delayed grey dissolve from a command. Beginning at the given block, it walks the
 * positions BlockStructureHelper links to it. For each one that is not air, it tells nearby
 * clients to draw a grey copy and tells GrayBlockServerManager to replace the block after the
 * delay. Both sides get the same tick count, so the client copy and the server change line up.
 */
package chrono.command;

import chrono.network.ChronoNetwork;
import chrono.network.packet.GrayscaleBlockPacket;
import chrono.time.GrayBlockServerManager;
import chrono.util.BlockStructureHelper;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

// /chrono grayFade <pos> <delayTicks>: the delayed form of /chrono grayblock
public class GrayFadeCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("chrono")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("grayFade")
                                .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                        .then(Commands.m_82129_("delayTicks", IntegerArgumentType.integer(0))
                                                .executes(ctx -> {
                                                    BlockPos pos = BlockPosArgument.m_118242_(ctx, "pos");
                                                    // The argument's minimum of 0 means the delay is
                                                    // never negative, so GrayBlockEffect never takes its
                                                    // fade-out branch for blocks sent from here.
                                                    int delay = IntegerArgumentType.getInteger(ctx, "delayTicks");
                                                    ServerLevel level = ctx.getSource().m_81372_();
                                                    // The state at the start position only guides the
                                                    // connected search. Each target's own state is read
                                                    // again below, so in a structure of mixed blocks
                                                    // every grey copy keeps that block's own look.
                                                    BlockState state = level.m_8055_(pos);

                                                    for (BlockPos target : BlockStructureHelper.getConnectedPositions(pos, state)) {
                                                        BlockState ts = level.m_8055_(target);
                                                        // Air is skipped, so neither a packet nor a removal
                                                        // goes out for empty cells in the result.
                                                        if (ts.m_60795_())
                                                            continue;
                                                        // The same delay goes to the clients and to
                                                        // the server, so the grey copy lasts until
                                                        // the block really turns.
                                                        ChronoNetwork.sendToNearbyPlayers(
                                                                new GrayscaleBlockPacket(target, ts, delay), level, target, 96.0);
                                                        GrayBlockServerManager.scheduleRemove(level, target, delay);
                                                    }

                                                    ctx.getSource().m_288197_(
                                                            () -> Component.m_237113_("Gray fade at " + pos.m_123344_() + " in " + delay + " ticks"),
                                                            false);
                                                    // Brigadier counts 1 as one success, whatever number
                                                    // of blocks were scheduled, even none.
                                                    return 1;
                                                }))))
        );
    }
}
