/*
 * Gives operators a way to strip the Chrono debuffs from themselves: the command removes three
 * potion effects and one entity tag from the player who ran it, then reports success.
 */
package chrono.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;

// /chrono clearDebuffs
public class ClearDebuffsCommand {

    /**
     * Must be called with the server's dispatcher while commands are registered; it adds a
     * "clearDebuffs" branch under the shared "chrono" literal, open only at permission level 2 or
     * higher.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("chrono")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("clearDebuffs")
                                .executes(ctx -> {
                                    // Throws a command error when the source is not a player, such
                                    // as the console or a command block, so none of the removals
                                    // below run.
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    // The three effects applyChronosapienDebuffs gives, and the
                                    // stun tag of an EMP or head-shot hit.
                                    player.m_21195_(MobEffects.f_19597_);
                                    player.m_21195_(MobEffects.f_19599_);
                                    player.m_21195_(MobEffects.f_19613_);
                                    player.m_20137_("Clockwork_Stuned");
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Chrono debuffs cleared"), false);
                                    return 1;
                                }))
        );
    }
}
