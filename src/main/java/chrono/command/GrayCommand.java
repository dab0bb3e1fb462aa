/*
 * Handles chrono setGray <value> for sources passing m_6761_(2), sending one GrayScalePacket, with
 * a value in 0 to 1 plus an RGB tint, to the executing player only. There are three forms: no
 * colour means white, a Vec3 colour is clamped per channel, and auto reads the chrono_r, chrono_g
 * and chrono_b scoreboard objectives as percentages. The packet goes straight through
 * ChronoNetwork.CHANNEL with PacketDistributor.PLAYER. SelfUpgradeCommand reaches the white form
 * by running "chrono setGray 1".
 */
package chrono.command;

import chrono.network.ChronoNetwork;
import chrono.network.packet.GrayScalePacket;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.network.PacketDistributor;

public class GrayCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("chrono")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("setGray")

                                // =========================
                                // 默认白色
                                // =========================
                                .then(Commands.m_82129_("value", FloatArgumentType.floatArg(0f, 1f))
                                        .executes(context -> {
                                            // FloatArgumentType.floatArg(0f, 1f) rejects values
                                            // outside 0 to 1 while parsing, so val needs no
                                            // further clamping.
                                            float val = FloatArgumentType.getFloat(context, "value");
                                            ServerPlayer player = context.getSource().m_81375_();

                                            // This form always sends a tint of 1, 1, 1.
                                            ChronoNetwork.CHANNEL.send(
                                                    PacketDistributor.PLAYER.with(() -> player),
                                                    new GrayScalePacket(val, 1.0f, 1.0f, 1.0f)
                                            );
                                            return 1;
                                        })

                                        // =========================
                                        // 指定颜色
                                        // =========================
                                        .then(Commands.m_82129_("color", Vec3Argument.m_120847_(false))
                                                .executes(context -> {
                                                    float val = FloatArgumentType.getFloat(context, "value");
                                                    // Vec3Argument is reused as a three-number colour
                                                    // input, so its x, y and z act as red, green and
                                                    // blue.
                                                    var color = Vec3Argument.m_120844_(context, "color");
                                                    ServerPlayer player = context.getSource().m_81375_();

                                                    float r = (float) color.f_82479_;
                                                    float g = (float) color.f_82480_;
                                                    float b = (float) color.f_82481_;

                                                    // Example: the input (2, 0.5, -1) clamps to (1, 0.5,
                                                    // 0) before it is sent.
                                                    r = Mth.m_14036_(r, 0f, 1f);
                                                    g = Mth.m_14036_(g, 0f, 1f);
                                                    b = Mth.m_14036_(b, 0f, 1f);

                                                    ChronoNetwork.CHANNEL.send(
                                                            PacketDistributor.PLAYER.with(() -> player),
                                                            new GrayScalePacket(val, r, g, b)
                                                    );
                                                    return 1;
                                                })
                                        )

                                        // =========================
                                        // auto（scoreboard 颜色）
                                        // =========================
                                        .then(Commands.m_82127_("auto")
                                                .executes(context -> {
                                                    float val = FloatArgumentType.getFloat(context, "value");
                                                    ServerPlayer player = context.getSource().m_81375_();
                                                    Scoreboard scoreboard = player.m_36329_();

                                                    // Each score is read as a percentage: a score of 50
                                                    // gives 0.5. Unlike the explicit colour form,
                                                    // nothing clamps here, so a score of 150 is sent as
                                                    // 1.5.
                                                    float r = getScore(scoreboard, player, "chrono_r") / 100.0f;
                                                    float g = getScore(scoreboard, player, "chrono_g") / 100.0f;
                                                    float b = getScore(scoreboard, player, "chrono_b") / 100.0f;

                                                    ChronoNetwork.CHANNEL.send(
                                                            PacketDistributor.PLAYER.with(() -> player),
                                                            new GrayScalePacket(val, r, g, b)
                                                    );
                                                    return 1;
                                                }))
                                )
                        )
        );
    }

    /**
     * A missing objective returns 100, which makes that channel 1.0. Example: if only chrono_r
     * exists and holds 25, the tint is (0.25, 1, 1).
     */
    private static int getScore(Scoreboard scoreboard, ServerPlayer player, String objName) {
        Objective objective = scoreboard.m_83477_(objName);
        if (objective == null) return 100;
        return scoreboard.m_83471_(player.m_6302_(), objective).m_83400_();
    }
}
