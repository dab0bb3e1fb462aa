/*
 * Registers chrono selfUpgrade and chrono selfDowngrade for sources passing m_6761_(2), and only a
 * ServerPlayer source can use them. Each subcommand first checks the player's m_19880_ tags and
 * returns 0 when the gate fails. Upgrading adds tags, swaps superpowers, plays a sound, shrinks
 * the scale, sets an energy bar and copies Palladium properties between paired keys. Downgrading
 * resets the time-control state and the gray filter, swaps the powers back and clears the tags.
 * Every server command is sent as the player through runSilent.
 */
package chrono.command;

import chrono.compat.PalladiumIntegration;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class SelfUpgradeCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("chrono")
                        .requires(s -> s.m_6761_(2))

                        // =========================
                        // chrono selfUpgrade
                        // =========================
                        .then(Commands.m_82127_("selfUpgrade")
                                .executes(ctx -> {
                                    Entity sourceEntity = ctx.getSource().m_81373_();
                                    if (!(sourceEntity instanceof ServerPlayer player)) {
                                        return 0;
                                    }

                                    // The upgrade needs Clockwork_Activate and is refused while
                                    // Clockwork_10k is present.
                                    if (!player.m_19880_().contains("Clockwork_Activate") || player.m_19880_().contains("Clockwork_10k")) {
                                        return 0;
                                    }

                                    applySelfUpgrade(player);
                                    return 1;
                                })
                        )

                        // =========================
                        // chrono selfDowngrade
                        // =========================
                        .then(Commands.m_82127_("selfDowngrade")
                                .executes(ctx -> {
                                    Entity sourceEntity = ctx.getSource().m_81373_();
                                    if (!(sourceEntity instanceof ServerPlayer player)) {
                                        return 0;
                                    }

                                    // The downgrade runs when either of the two tags set by
                                    // applySelfUpgrade is present.
                                    if (!player.m_19880_().contains("Clock_Upgrade") && !player.m_19880_().contains("Clockwork_SelfUpgrade")) {
                                        return 0;
                                    }

                                    removeSelfUpgrade(player);
                                    return 1;
                                })
                        )
        );
    }

    // ================================
    // 开启自升级
    // ================================
    private static void applySelfUpgrade(ServerPlayer player) {
        // tags
        player.m_20049_("Clock_Upgrade");
        player.m_20049_("Clockwork_Technobubble");
        player.m_20049_("Clockwork_SelfUpgrade");

        // superpower
        runSilent(player, "superpower remove chrono_machina:chronosapien @s");
        // The base power is removed before the upgrade powers are added. removeSelfUpgrade removes
        // them and adds the base power back in the reverse order.
        runSilent(player, "superpower add chrono_machina:chronosapien_upgrade @s");
        runSilent(player, "superpower add chrono_machina:chronosapien_solo_skills @s");

        // audio / scale
        runSilent(player, "playsound chrono_machina:upgrade player @s ~ ~ ~ 0.7");
        // The 0.75 scale here is set back to 1 on downgrade.
        runSilent(player, "scale set pehkui:third_person 0.75 @s");
        runSilent(player, "energybar value set @s chrono_machina:chronosapien_upgrade chronosapien_meter 500");

        runSilent(player, "scale easing set palladium:ability pehkui:exponential_out @s");

        // ===============================
        // copy logic via PalladiumIntegration
        // ===============================
        String[] ownGlow = {
                "uniform_glow_color_1",
                "uniform_glow_color_2",
                "uniform_glow_color_3"
        };

        // The arrays pair by index: ownGlow[i] copies into targetGlow[i], so color_1 goes to
        // color_4.
        String[] targetGlow = {
                "uniform_glow_color_4",
                "uniform_glow_color_5",
                "uniform_glow_color_6"
        };

        // A null or empty value is skipped, which leaves the existing target property unchanged.
        for (int i = 0; i < ownGlow.length; i++) {
            String value = PalladiumIntegration.getPropertyString(player, ownGlow[i]);
            if (value != null && !value.isEmpty()) {
                PalladiumIntegration.setPropertyString(player, targetGlow[i], value);
            }
        }

        // ===============================
        // copy glow color pairs via PalladiumIntegration
        // ===============================
        String[][] glowPairs = {
                {"chronosapien_prototype_glowcolor_1_color_1", "chronosapien_prototype_glowcolor_1_color_4"},
                {"chronosapien_prototype_glowcolor_1_color_2", "chronosapien_prototype_glowcolor_1_color_5"},
                {"chronosapien_10k_glowcolor_1_color_1", "chronosapien_10k_glowcolor_1_color_4"},
                {"chronosapien_10k_glowcolor_1_color_2", "chronosapien_10k_glowcolor_1_color_5"},
                {"chronosapien_default_glowcolor_1_color_1", "chronosapien_default_glowcolor_1_color_4"},
                {"chronosapien_default_glowcolor_1_color_2", "chronosapien_default_glowcolor_1_color_5"}
        };

        // Each pair copies its first key into its second under the same empty-value rule.
        for (String[] pair : glowPairs) {
            String value = PalladiumIntegration.getPropertyString(player, pair[0]);
            if (value != null && !value.isEmpty()) {
                PalladiumIntegration.setPropertyString(player, pair[1], value);
            }
        }
    }

    // ================================
    // 关闭自升级
    // ================================
    private static void removeSelfUpgrade(ServerPlayer player) {
        // timeclock
        runSilent(player, "timeclock whitelist clear");
        runSilent(player, "timeclock pauseTime false");
        runSilent(player, "setTickrate entity @e 20");
        // This string goes back through the server dispatcher to GrayCommand's white form with
        // value 1. It targets this player, since runSilent builds the source from the player.
        runSilent(player, "chrono setGray 1");
        // Restoring the frozen targets happens here, before any of this player's tags are removed.
        runSilent(player, "execute as @e[tag=FreezeTime] run function chrono_machina:restore_single_freeze_target");

        // superpower
        runSilent(player, "superpower remove chrono_machina:chronosapien_upgrade @s");
        runSilent(player, "superpower remove chrono_machina:chronosapien_solo_skills @s");
        runSilent(player, "superpower add chrono_machina:chronosapien @s");

        // scale
        runSilent(player, "scale set pehkui:third_person 1 @s");

        // team
        runSilent(player, "team leave @s");
        
        // restore the AlienEvo master control tag
        if (player.m_19880_().contains("MCrestore")) {
            // The MCrestore marker is swapped back into the AlienEvo.MasterControl tag and then
            // cleared.
            player.m_20049_("AlienEvo.MasterControl");
            player.m_20137_("MCrestore");
        }

        // tags cleanup
        player.m_20137_("Clock_Upgrade");
        // Together with Clock_Upgrade, these removals clear both tags the selfDowngrade gate
        // checks, so a repeated selfDowngrade returns 0.
        player.m_20137_("Clockwork_Technobubble");
        player.m_20137_("Clockwork_SelfUpgrade");
        player.m_20137_("Clockwork.stop");
        player.m_20137_("Clockwork_Stuned");
        player.m_20137_("Rotate_Key");
        player.m_20137_("rewind_time_now");
        player.m_20137_("rewind_time_timer");
        player.m_20137_("slow_time_now");
        player.m_20137_("accelerate_time_now");
    }

    // ================================
    // run a command as the player without feedback
    // ================================
    private static void runSilent(ServerPlayer player, String command) {
        // Builds a source from the player's m_20203_ source, applies m_81324_ and m_81325_(2), and
        // passes it with the raw string to m_230957_. Nothing checks the result, so every later
        // call in a sequence runs even if an earlier command fails.
        player.f_8924_.m_129892_().m_230957_(player.m_20203_().m_81324_().m_81325_(2), command);
    }
}
