// Part of the stand-in host: a plain replacement for Minecraft's ResourceLocationArgument, written from the mod's calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.resources.ResourceLocation;

/** A "namespace:path" id; no namespace means "minecraft". */
public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    public static ResourceLocationArgument m_106984_() {
        return new ResourceLocationArgument();
    }

    public static ResourceLocation m_107011_(CommandContext<?> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }

    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isAllowed(reader.peek())) reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        // Stricter than Minecraft, which accepts an empty id and an empty path after the colon.
        if (text.isEmpty() || text.indexOf(':') != text.lastIndexOf(':') || text.endsWith(":")) {
            reader.setCursor(start);
            throw CommandSyntaxException.error("Invalid ID", reader);
        }
        return text.contains(":") ? ResourceLocation.parse(text) : ResourceLocation.withDefaultNamespace(text);
    }

    private static boolean isAllowed(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }
}
