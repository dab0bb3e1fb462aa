/*
 * Handles chrono grayblock <pos> for sources passing m_6761_(2). It asks BlockStructureHelper for
 * every position logically connected to the block at pos, and for each one that is not m_60795_ it
 * sends a grayscale packet only to the executing player. It then replaces that block at once with
 * Blocks.f_50016_'s default state and reports the position back.
 */
package chrono.command;

import chrono.network.ChronoNetwork;
import chrono.network.packet.GrayscaleBlockPacket;
import chrono.util.BlockStructureHelper;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

// /chrono grayblock <pos>
public class GrayBlockCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("chrono")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("grayblock")
                                .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                        .executes(ctx -> {
                                            BlockPos pos = BlockPosArgument.m_118242_(ctx, "pos");
                                            ServerLevel level = ctx.getSource().m_81372_();
                                            // This state is read once, only to seed the structure
                                            // lookup.
                                            BlockState state = level.m_8055_(pos);

                                            ServerPlayer player = ctx.getSource().m_81375_();

                                            // 获取逻辑相连结构
                                            for (BlockPos target : BlockStructureHelper.getConnectedPositions(pos,
                                                    state)) {
                                                // Each connected position is read again, because the
                                                // structure can hold blocks in other states. The
                                                // packet is sent before the replacement so that it
                                                // still carries the original state ts.
                                                BlockState ts = level.m_8055_(target);
                                                if (ts.m_60795_())
                                                    continue;

                                                // 客户端特效：变灰
                                                ChronoNetwork.sendToPlayer(
                                                        new GrayscaleBlockPacket(target, ts), player);

                                                // 服务端逻辑：消失
                                                level.m_7731_(target, Blocks.f_50016_.m_49966_(), 19);
                                            }

                                            // The message is built lazily from pos.m_123344_, and
                                            // false is passed as the second argument.
                                            ctx.getSource().m_288197_(
                                                    () -> Component
                                                            .m_237113_("Gray block effect at " + pos.m_123344_()),
                                                    false);
                                            return 1;
                                        })))
        );
    }
}
