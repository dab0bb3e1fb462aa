// Part of the stand-in host: a plain replacement for Forge's RegisterCommandsEvent, written from the mod's calls.
package net.minecraftforge.event;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.eventbus.api.Event;

/**
 * Posted when the server's command tree is built, so mods add their commands. Forge's constructor
 * also takes the command selection and a CommandBuildContext; nothing here reads them, so the
 * stand-in takes only the dispatcher.
 */
public class RegisterCommandsEvent extends Event {
    private final CommandDispatcher<CommandSourceStack> dispatcher;

    public RegisterCommandsEvent(CommandDispatcher<CommandSourceStack> dispatcher) {
        this.dispatcher = dispatcher;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }
}
