// Part of the stand-in host: a plain replacement for Forge's Tags, written from the mod's calls.
package net.minecraftforge.common;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** Forge's shared "forge:" tags, with the vanilla members Forge's data gives them. */
public class Tags {
    private Tags() {
    }

    public static class Blocks {
        public static final TagKey<Block> BOOKSHELVES = tag("bookshelves", "minecraft:bookshelf");

        private static TagKey<Block> tag(String name, String... members) {
            TagKey<Block> key = TagKey.m_203882_(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("forge", name));
            // Forge reads tag members from data packs; here they are fixed in code.
            BuiltInRegistries.BLOCK.addToTag(key, List.of(members).stream().map(ResourceLocation::new).toList());
            return key;
        }
    }
}
