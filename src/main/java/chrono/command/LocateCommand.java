/*
 * Shows operators every slot KeySavedData keeps for the current level: one chat line per slot with
 * its position or "none" and a triggered mark, then a notice when no slot has a position.
 */
package chrono.command;

import chrono.world.KeySavedData;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

// /chrono locate
public class LocateCommand {

    /**
     * Slot order of KeySavedData; the altar has no triggered flag.
     */
    private static final String[] SLOT_NAMES = {"Part I", "Part II", "Key", "Gear", "Hex", "Altar"};

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("chrono")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("locate")
                                .executes(ctx -> {
                                    KeySavedData data = KeySavedData.get(ctx.getSource().m_81372_());
                                    int found = 0;
                                    // SLOT_NAMES decides how many slots are read, so its length
                                    // must match the slots KeySavedData stores; entry i names slot
                                    // i.
                                    for (int i = 0; i < SLOT_NAMES.length; i++) {
                                        BlockPos pos = data.getSlot(i);
                                        String line = SLOT_NAMES[i] + ": "
                                                + (pos == null ? "none" : pos.m_123344_())
                                                + (data.isSlotTriggered(i) ? " (triggered)" : "");
                                        if (pos != null) {
                                            found++;
                                        }
                                        // The line is rebuilt on each pass, so every supplier
                                        // captures its own slot's text.
                                        ctx.getSource().m_288197_(() -> Component.m_237113_(line), false);
                                    }
                                    if (found == 0) {
                                        ctx.getSource().m_288197_(() -> Component.m_237113_("No fragment has been generated in this level yet"), false);
                                    }
                                    // The result is the count of placed slots: with only Key and
                                    // Altar set it is 2. A result of 0 signals an empty level to
                                    // callers that store the command result.
                                    return found;
                                }))
        );
    }
}
